/*
 * An effect that leaves the battle as it is. Applying it does nothing, and its prediction is a
 * single unchanged battle with probability 1.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect that changes nothing, e.g. a charge or recharge turn.
 */
public class DoNothingCallback
    extends Callback
{

	public DoNothingCallback()
	{
		// No target: nothing is affected.
		super(null);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{}

	@Override
	public Callback copy()
	{
		return new DoNothingCallback();
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		// The result is a copy rather than the input battle, so a caller that goes on to change
		// the outcome leaves the input untouched.
		pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		return pepList;
	}

}
