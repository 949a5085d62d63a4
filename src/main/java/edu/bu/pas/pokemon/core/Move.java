package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.callbacks.Callback;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A move and its effects: a chain of callbacks run in order. A null power marks a status move, a
 * null accuracy a move that never misses, and Integer.MAX_VALUE PP never runs out.
 */
public class Move
{

    public static enum Category
    {
        PHYSICAL, SPECIAL, STATUS;
    }

    /**
     * Read-only snapshot of a move that agents see; the callback list is the move's own.
     */
    public static class MoveView
    {

        private final String         name;
        private final Type           type;
        private final Category       category;
        private final Integer        power;
        private final Integer        accuracy;
        private final int            pp;
        private final int            criticalHitRatio;
        private final int            priority;
        private final Set<Height>    canHitHeights;
        private final List<Callback> callbacks;
        private final int            numDisabledTurnsRemaining;

        public MoveView(String name, Type type, Category category, Integer power, Integer accuracy, int pp,
                        int criticalHitRatio, int priority, Set<Height> canHitHeights, List<Callback> callbacks,
                        int numDisabledTurnsRemaining)
        {
            this.name = name;
            this.type = type;
            this.category = category;
            this.power = power;
            this.accuracy = accuracy;
            this.pp = pp;
            this.criticalHitRatio = criticalHitRatio;
            this.priority = priority;
            this.canHitHeights = canHitHeights;
            this.callbacks = callbacks;
            this.numDisabledTurnsRemaining = numDisabledTurnsRemaining;
        }

        public final String getName() { return this.name; }
        public final Type getType() { return this.type; }
        public final Category getCategory() { return this.category; }
        public final Integer getPower() { return this.power; }
        public final Integer getAccuracy() { return this.accuracy; }
        public final int getPP() { return this.pp; }
        public final int getCriticalHitRatio() { return this.criticalHitRatio; }
        public final int getPriority() { return this.priority; }
        public final Set<Height> getCanHitHeights() { return this.canHitHeights; }
        public final List<Callback> getCallbacks() { return this.callbacks; }
        public final int getNumDisabledTurnsRemaining() { return this.numDisabledTurnsRemaining; }

        @Override
        public String toString() { return this.getName(); }

    }

    private final String         name;
    private final Type           type;
    private final Category       category;
    private final Integer        power;
    private final Integer        accuracy;
    private int                  pp;
    private final int            criticalHitRatio;
    private final int            priority;
    private final Set<Height>    canHitHeights;
    private final List<Callback> callbacks;
    private int                  numDisabledTurnsRemaining;

    public Move(String name, Type type, Category category, Integer power, Integer accuracy, int pp,
                int criticalHitRatio, int priority)
    {
        this.name = name;
        this.type = type;
        this.category = category;
        this.power = power;
        this.accuracy = accuracy;
        this.pp = pp;
        this.criticalHitRatio = criticalHitRatio;
        this.priority = priority;
        // Every move reaches a target on the ground; loaders add further heights.
        this.canHitHeights = new HashSet<Height>();
        this.canHitHeights.add(Height.NONE);
        this.callbacks = new ArrayList<Callback>();
        this.numDisabledTurnsRemaining = 0;
    }

    /**
     * Rebuilds a move from its view with copies of the view's callbacks, so the effects survive.
     */
    public Move(MoveView view)
    {
        // The delegated constructor resets the disabled counter and the reachable heights, so both
        // are restored from the view below.
        this(view.getName(), view.getType(), view.getCategory(), view.getPower(), view.getAccuracy(), view.getPP(),
             view.getCriticalHitRatio(), view.getPriority());
        // Clearing drops the NONE the constructor added, so the rebuilt move reaches exactly the
        // view's heights, even if NONE is not among them.
        this.getCanHitHeights().clear();
        this.getCanHitHeights().addAll(view.getCanHitHeights());
        for(Callback callback : view.getCallbacks())
        {
            // The view's list is the live list of the move it came from, so each callback is
            // copied; otherwise both moves would share counters such as Bide's.
            this.addCallback(callback.copy());
        }
        this.setNumDisabledTurnsRemaining(view.getNumDisabledTurnsRemaining());
    }

    public final String getName() { return this.name; }
    public final Type getType() { return this.type; }
    public final Category getCategory() { return this.category; }
    public final Integer getPower() { return this.power; }
    public final Integer getAccuracy() { return this.accuracy; }
    public final int getPP() { return this.pp; }
    public final int getCriticalHitRatio() { return this.criticalHitRatio; }
    public final int getPriority() { return this.priority; }
    public final Set<Height> getCanHitHeights() { return this.canHitHeights; }
    public final List<Callback> getCallbacks() { return this.callbacks; }
    public final int getNumDisabledTurnsRemaining() { return this.numDisabledTurnsRemaining; }

    public void setPP(int pp) { this.pp = pp; }
    public void setNumDisabledTurnsRemaining(int n) { this.numDisabledTurnsRemaining = n; }

    /**
     * Appends an effect (a null one is skipped) and returns this move for chaining.
     */
    public Move addCallback(Callback callback)
    {
        if(callback != null)
        {
            this.getCallbacks().add(callback);
        }
        return this;
    }

    /**
     * Clears the state the callbacks keep between turns.
     */
    public void reset()
    {
        for(Callback callback : this.getCallbacks())
        {
            callback.reset();
        }
    }

    /**
     * Runs the callbacks in order, then records this move as the caster team's last move and
     * counts down the caster's disabled moves.
     */
    public void apply(Battle battle, int casterIdx, int opponentIdx)
    {
        for(Callback callback : this.getCallbacks())
        {
            // Callbacks run before the last move is recorded, so any of them that reads the team's
            // last move sees the previous one.
            callback.applyEffects(battle, this, casterIdx, opponentIdx);
        }
        battle.getTeam(casterIdx).setLastMove(this);

        // The active pokemon is read after the callbacks ran, so it is whichever pokemon is active
        // then. This move's own counter is counted down too.
        for(Move move : battle.getTeam(casterIdx).getActivePokemon().getMoves())
        {
            // Null slots are skipped, and counters stop at 0 rather than going negative.
            if(move != null && move.getNumDisabledTurnsRemaining() > 0)
            {
                move.setNumDisabledTurnsRemaining(move.getNumDisabledTurnsRemaining() - 1);
            }
        }
    }

    /**
     * Every outcome of apply as (probability, battle copy) pairs summing to 1: each outcome of one
     * callback is fed into the next. The given battle is left untouched.
     */
    public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, int casterIdx, int opponentIdx)
    {
        // With no callbacks the result is this single outcome: a copy of the battle with
        // probability 1.
        List<Pair<Double, Battle> > outcomes = new ArrayList<Pair<Double, Battle> >(1);
        outcomes.add(new Pair<Double, Battle>(1.0, battle.copy()));
        for(Callback callback : this.getCallbacks())
        {
            List<Pair<Double, Battle> > next = new ArrayList<Pair<Double, Battle> >(outcomes.size());
            for(Pair<Double, Battle> outcome : outcomes)
            {
                // Each callback gets the battle of one earlier outcome and returns new copies, so
                // the outcomes never share a battle.
                for(Pair<Double, Battle> effect : callback.getPotentialEffects(outcome.getSecond(), this, casterIdx, opponentIdx))
                {
                    // Probabilities multiply along a path. An outcome of 0.5 followed by a
                    // callback giving 0.9/0.1 becomes 0.45 and 0.05. The outcome count grows as
                    // the product of each callback's count.
                    next.add(new Pair<Double, Battle>(outcome.getFirst() * effect.getFirst(), effect.getSecond()));
                }
            }
            outcomes = next;
        }
        for(Pair<Double, Battle> outcome : outcomes)
        {
            // Each outcome gets its own copy rather than this move, so no two battles share a Move
            // object.
            outcome.getSecond().getTeam(casterIdx).setLastMove(this.copy());
        }
        return outcomes;
    }

    /**
     * A copy with its own callbacks; a switch stays a SwitchMove.
     */
    public Move copy()
    {
        MoveView view = this.getView();
        // The view's runtime type keeps a switch a SwitchMove. A plain Move view rebuilds a plain
        // Move.
        return (view instanceof SwitchMove.SwitchMoveView) ? new SwitchMove((SwitchMove.SwitchMoveView)view) : new Move(view);
    }

    public MoveView getView()
    {
        // Only the heights are wrapped read-only. The callback list is passed as is, which is why
        // the view-based constructor copies it.
        return new MoveView(this.getName(), this.getType(), this.getCategory(), this.getPower(), this.getAccuracy(),
                            this.getPP(), this.getCriticalHitRatio(), this.getPriority(),
                            Collections.unmodifiableSet(this.getCanHitHeights()),
                            this.getCallbacks(), this.getNumDisabledTurnsRemaining());
    }

}
