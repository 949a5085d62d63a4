/*
 * Gives the current level of one team's active pokemon as a double, read from the battle on each
 * call.
 */
package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;

/**
 * The level of the active pokemon of the target's team.
 */
public class LevelLookup
    extends Lookup
{

    private final Target target;

    public LevelLookup(Target target)
    {
        this.target = target;
    }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        // Team choice matches the other lookups: CASTER maps to casterIdx, anything else to
        // opponentIdx.
        int teamIdx = Target.CASTER.equals(this.target) ? casterIdx : opponentIdx;
        return battle.getTeam(teamIdx).getActivePokemon().getLevel();
    }

}
