/*
 * Reads a live stat each time getValue runs, so the number reflects any stat changes the battle
 * has made since the lookup was built.
 */
package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;

/**
 * A current stat of the active pokemon of the target's team.
 */
public class CurrentStatLookup
    extends Lookup
{

    private final Target target;
    private final Stat   stat;

    public CurrentStatLookup(Target target, Stat stat)
    {
        this.target = target;
        this.stat = stat;
    }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        // Only Target.CASTER picks the caster's team; any other target, including null, picks the
        // opponent's team.
        int teamIdx = Target.CASTER.equals(this.target) ? casterIdx : opponentIdx;
        return battle.getTeam(teamIdx).getActivePokemon().getCurrentStat(this.stat);
    }

}
