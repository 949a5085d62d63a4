/*
 * Abstract reward model: each subclass is tagged at construction with a RewardType naming which
 * scoring method it is meant to be read through (state, state plus move, or state, move and next
 * state), and it reports fixed lower and upper bounds.
 */
package edu.bu.pas.pokemon.agents.rewards;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

public abstract class RewardFunction
{

    public enum RewardType
    {
        STATE,
        STATE_ACTION,
        STATE_ACTION_STATE;
    }

    private final RewardType type;

    public RewardFunction(RewardType type)
    {
        this.type = type;
    }

    public final RewardType getType() { return this.type; }

    public abstract double                      getLowerBound();
    public abstract double                      getUpperBound();
    public abstract double                      getStateReward(final Battle.BattleView state);
    public abstract double                      getStateActionReward(final Battle.BattleView state, final Move.MoveView action);
    public abstract double                      getStateActionStateReward(final Battle.BattleView state, final Move.MoveView action, final Battle.BattleView nextState);

    /**
     * Packs the two bound methods into one pair ordered (lower, upper).
     */
    public Pair<Double, Double>                 getBounds() { return new Pair<Double, Double>(this.getLowerBound(), this.getUpperBound()); }
}
