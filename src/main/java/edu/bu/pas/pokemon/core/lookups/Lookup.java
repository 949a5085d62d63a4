package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;

/**
 * A number a callback reads from the battle when it runs, such as a level, a stat or a percent.
 */
public abstract class Lookup
{

    /**
     * The value for the given move, used by the team at casterIdx against the team at opponentIdx.
     */
    public abstract double getValue(Battle battle, Move move, int casterIdx, int opponentIdx);

}
