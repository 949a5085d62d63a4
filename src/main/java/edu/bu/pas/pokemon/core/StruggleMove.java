/*
 * Builds Struggle as a move with one top-level callback, which nests a check against the opponent
 * around a group of three steps run in order: clearing the caster's damage record, damaging the
 * opponent, then damaging the caster by a value scaled from the caster's last damage dealt.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.callbacks.DoDamageCallback;
import edu.bu.pas.pokemon.core.callbacks.DoFixedDamageCallback;
import edu.bu.pas.pokemon.core.callbacks.MultiCallbackCallback;
import edu.bu.pas.pokemon.core.callbacks.ResetLastDamageDealtCallback;
import edu.bu.pas.pokemon.core.callbacks.StochasticIfMoveHitsCallback;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.core.lookups.LastDamageDealtLookup;
import edu.bu.pas.pokemon.core.lookups.ScaleValueLookup;

/**
 * The fail-safe move of a pokemon with nothing else to use: normal, physical, power 50, unlimited
 * PP, and its user takes half the damage it dealt as recoil.
 */
public class StruggleMove
    extends Move
{

    public StruggleMove()
    {
        // Accuracy 100, critical hit ratio 1, priority 0.
        super("Struggle", Type.NORMAL, Category.PHYSICAL, 50, 100, Integer.MAX_VALUE, 1, 0);
        // The damage record is cleared first, so the caster's damage step reads what this hit
        // dealt rather than an earlier turn's value.
        this.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
            new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
                                      new DoDamageCallback(Target.OPPONENT),
                                      new DoFixedDamageCallback(Target.CASTER,
                                                                new ScaleValueLookup(new LastDamageDealtLookup(Target.CASTER), 50, 50),
                                                                false,
                                                                true))));
    }

}
