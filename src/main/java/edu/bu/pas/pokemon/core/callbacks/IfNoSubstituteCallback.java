/*
 * Wraps another callback behind a check on the target team's active pokemon. When that pokemon has
 * no substitute, the wrapped callback runs or is predicted as usual; otherwise nothing happens.
 * reset and copy pass through to the wrapped callback, and copy also copies it.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its callback only if the active pokemon of the target's team has no substitute.
 */
public class IfNoSubstituteCallback
    extends Callback
{

	private final Callback callback;

	public IfNoSubstituteCallback(final Target target, final Callback callback)
	{
		super(target);

		this.callback = callback;
	}

	public final Callback getCallback() { return this.callback; }

	private boolean hasNoSubstitute(Battle battle, int userIdx, int opponentIdx)
	{
		// The check uses this wrapper's own target, not the wrapped callback's, so the pokemon
		// checked can differ from the one the wrapped effect changes.
		return battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon().getSubstitute() == null;
	}

	@Override
	public void reset()
	{
		this.getCallback().reset();
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// The check is made once, before the wrapped callback runs; if that callback creates or
		// breaks a substitute, the check is not repeated.
		if(this.hasNoSubstitute(battle, userIdx, opponentIdx))
		{
			this.getCallback().applyEffects(battle, move, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		return new IfNoSubstituteCallback(this.getTarget(), this.getCallback().copy());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// This is the same check as in applyEffects, made on the battle being predicted. With a
		// substitute, the result is one unchanged copy with probability 1, so the weights still
		// sum to 1.
		if(this.hasNoSubstitute(battle, userIdx, opponentIdx))
		{
			return this.getCallback().getPotentialEffects(battle, move, userIdx, opponentIdx);
		}
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		return pepList;
	}

}
