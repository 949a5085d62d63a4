/*
 * Stores (state, move, next state) transitions in three parallel fixed-size arrays. Slots fill in
 * order until the capacity is reached, and after that a slot chosen by the replacement type is
 * overwritten. toDataset turns the filled slots into a feature matrix through the agent's model
 * input. It then asks the agent for targets, passing it this same buffer, and wraps both in a
 * Dataset that shares the buffer's Random.
 */
package edu.bu.pas.pokemon.training.data;

import edu.bu.pas.pokemon.agents.NeuralQAgent;
import edu.bu.pas.pokemon.agents.rewards.RewardFunction;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.linalg.Matrix;

import java.util.Random;

public class ReplayBuffer
{

    private final ReplacementType   type;
    private final int               capacity;
    private final Random            rng;

    /**
     * Slot written most recently; it starts at -1 so that the first OLDEST eviction after an
     * in-order fill lands on slot 0. It is only updated under OLDEST.
     */
    private int                     newestSampleIdx;
    private int                     size;
    /**
     * Slot i of states, actions and nextStates together forms one transition, and the filled slots
     * are 0 to size-1.
     */
    private BattleView[]            states;
    private MoveView[]              actions;
    private BattleView[]            nextStates;

    public ReplayBuffer(ReplacementType type, int capacity)
    {
        this(type, capacity, new Random());
    }

    public ReplayBuffer(ReplacementType type, int capacity, Random rng)
    {
        this.type               = type;
        this.capacity           = capacity;
        this.rng                = rng;

        this.newestSampleIdx    = -1;
        this.size               = 0;
        this.states             = new BattleView[this.getCapacity()];
        this.actions            = new MoveView[this.getCapacity()];
        this.nextStates         = new BattleView[this.getCapacity()];
    }

    public final ReplacementType getReplacementType() { return this.type; }
    public final int getCapacity() { return this.capacity; }
    public final Random getRandom() { return this.rng; }
    public final int size() { return this.size; }
    protected final int getNewestSampleIdx() { return this.newestSampleIdx; }
    /**
     * These return the backing arrays themselves, so writes through them change the buffer.
     */
    protected final BattleView[] getStates() { return this.states; }
    protected final MoveView[] getActions() { return this.actions; }
    protected final BattleView[] getNextStates() { return this.nextStates; }
    public final BattleView getState(int i) { return this.getStates()[i]; }
    public final MoveView getAction(int i) { return this.getActions()[i]; }
    public final BattleView getNextState(int i) { return this.getNextStates()[i]; }

    protected void setSize(int size) { this.size = size; }
    protected void setNewestSampleIdx(int idx) { this.newestSampleIdx = idx; }

    /**
     * Reached only once the buffer is full. Under OLDEST with capacity 3, slots 0, 1 and 2 fill
     * first and leave the newest index at 2, so eviction goes to (2+1)%3 = 0, then 1, then 2,
     * cycling as a ring.
     */
    protected int chooseSampleToEvict()
    {
        int idxToEvict = -1;
        switch(this.getReplacementType())
        {
            case RANDOM:
                // The two-argument constructor gives a fresh Random, so RANDOM always has one.
                idxToEvict = this.getRandom().nextInt(this.getCapacity());
                break;
            case OLDEST:
                idxToEvict = (this.getNewestSampleIdx() + 1) % this.getCapacity();
                break;
            // Not reachable with the two enum constants; it ends the whole process.
            default:
                System.err.println("[ERROR] ReplayBuffer.chooseSampleToEvict: unknown replacement type " + this.getReplacementType());
                System.exit(-1);
        }
        return idxToEvict;
    }

    public void addSample(BattleView state, MoveView action, BattleView nextState)
    {
        // While the buffer is not full, the next free slot equals the current size. With capacity
        // 0 an add fails, because nextInt(0) and % 0 both throw.
        int idx = size();

        if(this.size() >= this.getCapacity())
        { // then we need to evict sample from replay buffer
            idx = this.chooseSampleToEvict();
        }

        this.getStates()[idx]     = state;
        this.getActions()[idx]     = action;
        this.getNextStates()[idx] = nextState;

        if(this.getReplacementType().equals(ReplacementType.OLDEST)) {
            this.setNewestSampleIdx(idx);
        }

        // Caps size at capacity, so adds after the buffer is full leave size unchanged.
        this.setSize(Math.min(this.getCapacity(), this.size() + 1));
    }

    public Dataset toDataset(final NeuralQAgent agent,
                             double gamma,
                             RewardFunction rewardFunction)
    {
        Matrix X = null;
        try
        {
            // Rows follow slot order, which after any eviction is no longer insertion order.
            for(int i = 0; i < this.size(); ++i)
            {
                // make the sample
                Matrix row = agent.getModelInput(this.getState(i),
                                                 this.getAction(i));

                // make the xs and ys
                if(X == null)
                {
                    // Allocated on the first row because the feature width is only known from the
                    // agent's output; with an empty buffer X stays null.
                    X = Matrix.zeros(this.size(), row.getShape().getNumCols());
                }

                X.copySlice(i, i + 1, 0, X.getShape().getNumCols(), row);
            }
        } catch(Exception e)
        {
            System.err.println("[ERROR] ReplayBuffer.toDataset: error caught while making features:\n");
            // Any failure from the agent or matrix calls is printed and then rethrown unchecked.
            throw new RuntimeException(e);
        }

        // Targets come from the agent, which is handed this buffer itself rather than X.
        Matrix Y = agent.makeGroundTruth(this, gamma, rewardFunction);

        return new Dataset(X, Y, this.rng);
    }

}
