/*
 * Combines several callbacks into one, applying them in list order to the same battle, caster and
 * opponent. Null entries are dropped once in the constructor, so the later loops call every child
 * without checks. reset and copy pass through to each child. Predictions chain the children,
 * multiplying probabilities along each path.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs its children in order, skipping null ones.
 */
public class MultiCallbackCallback
    extends Callback
{

	private final List<Callback> callbacks;

	public MultiCallbackCallback(final List<Callback> callbacks)
	{
		// No target: each child has its own.
		super(null);

		// The class builds its own list, so later changes to the caller's list do not reach it. An
		// empty list gives a callback that changes nothing.
		this.callbacks = new ArrayList<Callback>(callbacks.size());
		for(Callback callback : callbacks)
		{
			if(callback != null)
			{
				this.callbacks.add(callback);
			}
		}
	}

	public MultiCallbackCallback(final Callback... callbacks)
	{
		this(Arrays.asList(callbacks));
	}

	public final List<Callback> getCallbacks() { return this.callbacks; }

	@Override
	public void reset()
	{
		for(Callback callback : this.getCallbacks())
		{
			callback.reset();
		}
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		for(Callback callback : this.getCallbacks())
		{
			// Each child sees the battle as the earlier children left it, so the order of the list
			// matters.
			callback.applyEffects(battle, move, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		List<Callback> copies = new ArrayList<Callback>(this.getCallbacks().size());
		for(Callback callback : this.getCallbacks())
		{
			copies.add(callback.copy());
		}
		return new MultiCallbackCallback(copies);
	}

	/**
	 * Each outcome of one child is fed into the next, as in Move.getPotentialEffects.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > outcomes = new ArrayList<Pair<Double, Battle> >(1);
		// Prediction starts from one copy with weight 1; with no children, that copy is the only
		// outcome.
		outcomes.add(new Pair<Double, Battle>(1.0, battle.copy()));
		for(Callback callback : this.getCallbacks())
		{
			List<Pair<Double, Battle> > next = new ArrayList<Pair<Double, Battle> >(outcomes.size());
			for(Pair<Double, Battle> outcome : outcomes)
			{
				for(Pair<Double, Battle> effect : callback.getPotentialEffects(outcome.getSecond(), move, userIdx, opponentIdx))
				{
					// A path's weight is the product of its branch weights. For example, a first
					// child giving 0.25 and 0.75 and a second giving 0.5 and 0.5 yields four
					// outcomes: 0.125, 0.125, 0.375 and 0.375.
					next.add(new Pair<Double, Battle>(outcome.getFirst() * effect.getFirst(), effect.getSecond()));
				}
			}
			outcomes = next;
		}
		return outcomes;
	}

}
