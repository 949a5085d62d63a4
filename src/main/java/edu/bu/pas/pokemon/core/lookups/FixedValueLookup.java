/*
 * Ignores the battle, move and team indices, so every call gives the same number.
 */
package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;

/**
 * A constant.
 */
public class FixedValueLookup
    extends Lookup
{

    private final int value;

    public FixedValueLookup(int value)
    {
        this.value = value;
    }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        // The int widens to a double, e.g. 40 gives 40.0.
        return this.value;
    }

}
