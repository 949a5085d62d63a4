/*
 * A move that carries the team index of the member to make active, stores it in a SwitchMoveView
 * snapshot and restores it from one. It registers a RandomSwitchCallback aimed at the caster with
 * that index.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.callbacks.RandomSwitchCallback;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;

import java.util.Collections;

public class SwitchMove
    extends Move
{

    /**
     * Snapshot of a SwitchMove that adds newActiveIdx on top of what Move.MoveView holds.
     */
    public static class SwitchMoveView
        extends Move.MoveView
    {

        private final int newActiveIdx;

        public SwitchMoveView(SwitchMove move)
        {
            super(move.getName(),
                  move.getType(),
                  move.getCategory(),
                  move.getPower(),
                  move.getAccuracy(),
                  move.getPP(),
                  move.getCriticalHitRatio(),
                  move.getPriority(),
                  Collections.unmodifiableSet(move.getCanHitHeights()),
                  move.getCallbacks(),
                  move.getNumDisabledTurnsRemaining());

            // The base view constructor takes no switch index, so it is kept here;
            // SwitchMove(SwitchMoveView) reads it back.
            this.newActiveIdx = move.getNewActiveIdx();
        }

        public final int getNewActiveIdx() { return this.newActiveIdx; }

    }

    private final int newActiveIdx;

    public SwitchMove(int newActiveIdx)
    {
        super("Switch", Type.NORMAL, Category.PHYSICAL, 1, null, Integer.MAX_VALUE, 1, 1);
        this.newActiveIdx = newActiveIdx;

        // This must follow the assignment above: before it, getNewActiveIdx() would read the final
        // field's default 0.
        this.addCallback(new RandomSwitchCallback(Target.CASTER, this.getNewActiveIdx()));
    }

    public SwitchMove(SwitchMoveView view)
    {
        super(view);
        this.newActiveIdx = view.getNewActiveIdx();
    }

    /**
     * Returning the subclass view lets SwitchMove(SwitchMoveView) recover newActiveIdx.
     */
    @Override
    public MoveView getView() { return new SwitchMoveView(this); }

    public final int getNewActiveIdx() { return this.newActiveIdx; }

}
