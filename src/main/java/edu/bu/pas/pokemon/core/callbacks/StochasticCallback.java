/*
 * Wraps another callback and gates it on a percent chance. applyEffects rolls the battle's Random
 * once and either runs the wrapped callback or leaves the battle alone. getPotentialEffects turns
 * the same chance into weighted branches for a planner.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its callback with the given chance, a percent (e.g. 10 = one time in ten).
 */
public class StochasticCallback
    extends Callback
{

	private final Callback callback;
	private final double   chance;

	public StochasticCallback(final Callback callback, final double chance)
	{
		// No target: the wrapped callback has its own.
		super(null);

		this.callback = callback;
		this.chance = chance;
	}

	public StochasticCallback(final Callback callback, final int chance)
	{
		// An int percent is widened to double, so 10 and 10.0 behave alike.
		this(callback, (double)chance);
	}

	public final Callback getCallback() { return this.callback; }
	public final double getChance() { return this.chance; }

	@Override
	public void reset()
	{
		this.getCallback().reset();
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// a chance of 0 or at least 100 draws nothing from the Random
		if(this.getChance() >= 100 || (this.getChance() > 0 && battle.getRandom().nextDouble() * 100 < this.getChance()))
		{
			this.getCallback().applyEffects(battle, move, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		// The wrapped callback is copied as well, so the two instances don't share its state.
		return new StochasticCallback(this.getCallback().copy(), this.getChance());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// The percent becomes a probability clamped to [0, 1]; for example, 30 gives 0.3, 150
		// gives 1 and -5 gives 0.
		double probability = Math.max(0.0, Math.min(1.0, this.getChance() / 100.0));
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >();
		if(probability > 0)
		{
			for(Pair<Double, Battle> effect : this.getCallback().getPotentialEffects(battle, move, userIdx, opponentIdx))
			{
				// Each of the wrapped callback's outcomes is scaled by the probability. With 0.3
				// and two outcomes of 0.5, each becomes 0.15.
				pepList.add(new Pair<Double, Battle>(probability * effect.getFirst(), effect.getSecond()));
			}
		}
		if(probability < 1)
		{
			// The no-effect branch keeps the remainder, for example 0.7, so the weights still sum
			// to 1.
			pepList.add(new Pair<Double, Battle>(1.0 - probability, battle.copy()));
		}
		return pepList;
	}

}
