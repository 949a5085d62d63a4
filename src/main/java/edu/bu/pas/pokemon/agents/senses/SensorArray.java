package edu.bu.pas.pokemon.agents.senses;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.linalg.Matrix;

/**
 * Produces the sensor values for a state and action all at once, packaged as a {@link Matrix}.
 */
public abstract class SensorArray
{
    
    public static class ExtraParams
    {

        public ExtraParams()
        {

        }

    }

    /**
     * Returns every sensor value for one state and action as a single matrix, so callers read
     * features together rather than one by one.
     */
    public abstract Matrix               getSensorValues(final Battle.BattleView state, final Move.MoveView action);

}
