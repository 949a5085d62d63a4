/*
 * Picks one of two nested lookups by the active pokemon's height at call time, then passes the
 * same battle, move and indices on to it, so branches can nest.
 */
package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.Target;

/**
 * One of two lookups, chosen by whether the active pokemon of the target's team is at the given
 * height.
 */
public class IfPokemonHasHeightLookup
    extends Lookup
{

    private final Target target;
    private final Lookup ifTrue;
    private final Lookup ifFalse;
    private final Height height;

    public IfPokemonHasHeightLookup(Target target, Lookup ifTrue, Lookup ifFalse, Height height)
    {
        this.target = target;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        this.height = height;
    }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        int teamIdx = Target.CASTER.equals(this.target) ? casterIdx : opponentIdx;
        // The fixed height is the receiver of equals, so a null height from the pokemon falls to
        // ifFalse instead of throwing; only the chosen branch is evaluated.
        Lookup chosen = this.height.equals(battle.getTeam(teamIdx).getActivePokemon().getHeight()) ? this.ifTrue : this.ifFalse;
        return chosen.getValue(battle, move, casterIdx, opponentIdx);
    }

}
