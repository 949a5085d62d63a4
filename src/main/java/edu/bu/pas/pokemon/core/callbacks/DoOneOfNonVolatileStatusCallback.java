package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies one of its statuses, chosen at random with equal chances, with the rules of
 * DoNonVolatileStatusCallback (an existing status is kept, a burn thaws a frozen target).
 */
public class DoOneOfNonVolatileStatusCallback
    extends Callback
{

	private final NonVolatileStatus[] statuses;

	public DoOneOfNonVolatileStatusCallback(final Target target, final NonVolatileStatus[] statuses)
	{
		super(target);

		this.statuses = statuses;
	}

	public final NonVolatileStatus[] getStatuses() { return this.statuses; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// The array must not be empty, since nextInt(0) throws. Exactly one status is chosen per
		// call.
		NonVolatileStatus status = this.getStatuses()[battle.getRandom().nextInt(this.getStatuses().length)];
		// A new DoNonVolatileStatusCallback is built on every call, so nothing carries over
		// between calls.
		new DoNonVolatileStatusCallback(this.getTarget(), status).applyEffects(battle, move, userIdx, opponentIdx);
	}

	@Override
	public Callback copy()
	{
		// The copy shares the same array.
		return new DoOneOfNonVolatileStatusCallback(this.getTarget(), this.getStatuses());
	}

	/**
	 * The outcomes of each status, each weighted by 1 / (number of statuses).
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(this.getStatuses().length);
		for(NonVolatileStatus status : this.getStatuses())
		{
			for(Pair<Double, Battle> outcome : new DoNonVolatileStatusCallback(this.getTarget(), status)
			    .getPotentialEffects(battle, move, userIdx, opponentIdx))
			{
				// Each status's outcomes are divided by the count: with 3 statuses, each one's
				// weights are scaled to a third.
				pepList.add(new Pair<Double, Battle>(outcome.getFirst() / this.getStatuses().length, outcome.getSecond()));
			}
		}
		return pepList;
	}

}
