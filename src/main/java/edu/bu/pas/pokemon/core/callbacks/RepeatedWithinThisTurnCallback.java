package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its callback between low and high times (inclusive, uniformly drawn) within one turn,
 * stopping early once the opponent's active pokemon has fainted.
 */
public class RepeatedWithinThisTurnCallback
    extends Callback
{

	private final int      low;
	private final int      high;
	private final Callback callback;

	public RepeatedWithinThisTurnCallback(final int low, final int high, final Callback callback)
	{
		// No target: the repeated callback has its own.
		super(null);

		this.low = low;
		this.high = high;
		this.callback = callback;
	}

	public final int getLow() { return this.low; }
	public final int getHigh() { return this.high; }
	public final Callback getCallback() { return this.callback; }

	@Override
	public void reset()
	{
		this.getCallback().reset();
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Equal bounds draw nothing from the Random and repeat exactly low times. E.g. low 2, high
		// 5: nextInt(4) gives 0..3, so 2..5 repetitions.
		int count = this.getLow() + (this.getHigh() > this.getLow() ? battle.getRandom().nextInt(this.getHigh() - this.getLow() + 1) : 0);
		// Checked before every repetition, including the first, so an opponent already fainted
		// gets none.
		for(int i = 0; i < count && !battle.getTeam(opponentIdx).getActivePokemon().hasFainted(); ++i)
		{
			this.getCallback().applyEffects(battle, move, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		// The repeated callback is copied too, so the copy's reset does not touch this one.
		return new RepeatedWithinThisTurnCallback(this.getLow(), this.getHigh(), this.getCallback().copy());
	}

	/**
	 * Kept small: the expected number of repetitions (the middle of [low, high], rounded half up)
	 * is applied. All outcomes of the first repetition are kept, and each further repetition
	 * continues every branch with that repetition's most probable outcome, so the list is no longer
	 * than one repetition's.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// E.g. low 2, high 5 gives 3.5, rounded to 4; low 2, high 3 gives 3.
		long count = Math.round((this.getLow() + this.getHigh()) / 2.0);
		List<Pair<Double, Battle> > outcomes = new ArrayList<Pair<Double, Battle> >(1);
		// No repetitions leaves one unchanged copy with probability 1.
		if(count <= 0)
		{
			outcomes.add(new Pair<Double, Battle>(1.0, battle.copy()));
			return outcomes;
		}
		outcomes.addAll(this.getCallback().getPotentialEffects(battle, move, userIdx, opponentIdx));
		for(long i = 1; i < count; ++i)
		{
			List<Pair<Double, Battle> > next = new ArrayList<Pair<Double, Battle> >(outcomes.size());
			for(Pair<Double, Battle> outcome : outcomes)
			{
				Battle state = outcome.getSecond();
				// A branch whose opponent fainted carries on unchanged, matching the early stop in
				// applyEffects.
				if(!state.getTeam(opponentIdx).getActivePokemon().hasFainted())
				{
					Pair<Double, Battle> best = null;
					for(Pair<Double, Battle> effect : this.getCallback().getPotentialEffects(state, move, userIdx, opponentIdx))
					{
						// Strictly greater, so on a tie the first listed outcome is kept.
						if(best == null || effect.getFirst() > best.getFirst())
						{
							best = effect;
						}
					}
					state = best.getSecond();
				}
				// The branch keeps its own probability; the chosen outcome's probability is not
				// multiplied in, so the total stays that of the first repetition.
				next.add(new Pair<Double, Battle>(outcome.getFirst(), state));
			}
			outcomes = next;
		}
		return outcomes;
	}

}
