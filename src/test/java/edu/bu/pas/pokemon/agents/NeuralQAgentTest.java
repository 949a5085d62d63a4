/*
 * Checks how ReplayBuffer turns recorded battle transitions into a training Dataset for a small
 * NeuralQAgent. Features come from the agent's sensor array. Targets are the reward plus gamma
 * times the model's best score in the next state. The final sample ends the battle, and its target
 * is the reward alone. A second test fills a RANDOM-replacement buffer past its capacity, then
 * checks that toDataset throws when the stored samples have null states.
 */
package edu.bu.pas.pokemon.agents;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.RandomBattle;
import edu.bu.pas.pokemon.agents.rewards.RewardFunction;
import edu.bu.pas.pokemon.agents.senses.SensorArray;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Model;
import edu.bu.pas.pokemon.nn.layers.Dense;
import edu.bu.pas.pokemon.nn.layers.ReLU;
import edu.bu.pas.pokemon.nn.models.Sequential;
import edu.bu.pas.pokemon.training.data.Dataset;
import edu.bu.pas.pokemon.training.data.ReplacementType;
import edu.bu.pas.pokemon.training.data.ReplayBuffer;

import java.util.Map;
import java.util.Random;

import net.sourceforge.argparse4j.inf.Namespace;

import org.junit.jupiter.api.Test;

public class NeuralQAgentTest
{

    /**
     * The README's learning agent: two sensors, a small model, the best-scored move; its team has one pokemon.
     */
    private static class SmallAgent
        extends NeuralQAgent
    {

        public SmallAgent()
        {
            super();
            // The feature row has two columns: the current HP of team 1's active pokemon, and the
            // move's power. The power is 0 when the move has none, as status moves do. The two
            // columns must match the input width of the first Dense layer.
            this.setSensorArray(new SensorArray()
            {
                @Override
                public Matrix getSensorValues(BattleView state, MoveView action)
                {
                    Matrix x = Matrix.zeros(1, 2);
                    x.set(0, 0, state.getTeam1View().getActivePokemonView().getCurrentStat(Stat.HP));
                    x.set(0, 1, action.getPower() == null ? 0 : action.getPower());
                    return x;
                }
            });
        }

        @Override
        public Model initModel()
        {
            // The model maps each 2-column state-action row through 8 hidden units to a single
            // score, so each row of X yields one Q estimate.
            Sequential model = new Sequential();
            model.add(new Dense(2, 8));
            model.add(new ReLU());
            model.add(new Dense(8, 1));
            return model;
        }

        @Override
        public MoveView getMove(BattleView view) { return this.argmax(view); }

        /**
         * Always returning index 0 only works because this agent's team has a single pokemon.
         */
        @Override
        public Integer chooseNextPokemon(BattleView view) { return 0; }

        @Override
        public void afterGameEnds(BattleView view) {}

    }

    /**
     * The damage done to team 2's active pokemon.
     */
    private static double damage(BattleView state, BattleView nextState)
    {
        // This is positive when team 2's active pokemon lost HP between the two views. For
        // example, 120 HP before and 95 HP after give a reward of 25.
        return state.getTeam2View().getActivePokemonView().getCurrentStat(Stat.HP)
             - nextState.getTeam2View().getActivePokemonView().getCurrentStat(Stat.HP);
    }

    @Test
    public void replayBufferTargetsDiscountOnlyLiveNextStates() throws Exception
    {
        CoreRegistry registry = new CoreRegistry();
        int[] ivs = new int[]{15,15,15,15,15,15,1,1};
        int[] evs = new int[]{65535,65535,65535,65535,65535,65535,1,1};
        SmallAgent agent = new SmallAgent();
        agent.initialize(new Namespace(Map.of("inFile", "")));
        Battle battle = new Battle(
            new Team(new Pokemon[]{RandomBattle.getPokemon(registry, 150, new Move[]{registry.getMove("Tackle"), registry.getMove("Scratch")})}, agent),
            new Team(new Pokemon[]{registry.spawnPokemon(16, 70, ivs, evs, new Move[]{registry.getMove("Tackle")})}, null),
            new Random(4));

        ReplayBuffer buffer = new ReplayBuffer(ReplacementType.OLDEST, 100);
        while(!battle.isOver())
        {
            // The state is captured before the turn and the view after it. Together with the
            // action chosen beforehand, they form one state, action, next-state sample.
            BattleView state = battle.getView();
            MoveView action = agent.getMove(state);
            battle.nextTurn();
            battle.applyPreTurnConditions();
            battle.getAndApplyMoves();
            battle.applyPostTurnConditions();
            buffer.addSample(state, action, battle.getView());
        }
        // More than one sample is needed so that sample 0 has a next state the battle continues
        // from. That is the case where the discount applies.
        assertTrue(buffer.size() > 1);

        // With gamma 0.5, a reward of 10 and a best next-state score of 4 give a target of 10 +
        // 0.5 * 4 = 12.
        double gamma = 0.5;
        Dataset data = buffer.toDataset(agent, gamma, new RewardFunction(RewardFunction.RewardType.STATE_ACTION_STATE)
        {
            public double getLowerBound() { return 0; }
            public double getUpperBound() { return 1000; }
            public double getStateReward(BattleView s) { return 0; }
            public double getStateActionReward(BattleView s, MoveView a) { return 0; }
            public double getStateActionStateReward(BattleView s, MoveView a, BattleView n) { return damage(s, n); }
        });

        // X has one row per stored sample and one column per sensor value.
        assertEquals(buffer.size(), data.getX().getShape().getNumRows());
        assertEquals(2, data.getX().getShape().getNumCols());
        int last = buffer.size() - 1;
        // The last sample's next state is the finished battle, so its target is the bare reward
        // and can be compared exactly.
        assertEquals(damage(buffer.getState(last), buffer.getNextState(last)), data.getY().get(last, 0));
        BattleView next = buffer.getNextState(0);
        // The expected target is rebuilt from the same model call, argmax then eval. A 1e-9
        // tolerance absorbs floating-point differences in the sum.
        assertEquals(damage(buffer.getState(0), next) + gamma * agent.eval(next, agent.argmax(next)),
                     data.getY().get(0, 0), 1e-9);
    }

    @Test
    public void replayBufferEvictsAtRandomAndFailsOnSamplesWithoutFeatures()
    {
        // RANDOM eviction in a full buffer made without a Random of its own
        ReplayBuffer buffer = new ReplayBuffer(ReplacementType.RANDOM, 2);
        for(int i = 0; i < 3; ++i)
        {
            // Null samples are stored without being read. The third add overflows the capacity of
            // 2, so one entry is evicted at random.
            buffer.addSample(null, null, null);
        }
        // The size stays at the capacity, whichever entry was evicted.
        assertEquals(2, buffer.size());

        // the agent's sensors cannot read a missing state, so no dataset comes back
        SmallAgent agent = new SmallAgent();
        agent.initialize(new Namespace(Map.of("inFile", "")));
        // assertThrows accepts any RuntimeException subclass, so the failure raised when the
        // sensors read a null state passes here.
        assertThrows(RuntimeException.class, () -> buffer.toDataset(agent, 0.5, new RewardFunction(RewardFunction.RewardType.STATE)
        {
            public double getLowerBound() { return 0; }
            public double getUpperBound() { return 0; }
            public double getStateReward(BattleView s) { return 0; }
            public double getStateActionReward(BattleView s, MoveView a) { return 0; }
            public double getStateActionStateReward(BattleView s, MoveView a, BattleView n) { return 0; }
        }));
    }

}
