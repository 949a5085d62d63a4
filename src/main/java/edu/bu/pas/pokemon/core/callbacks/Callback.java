package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * One effect of a move. A move runs its callbacks in order; each one acts on the active pokemon of
 * the team its target picks.
 */
public abstract class Callback
{

	private final Target target;

	public Callback(final Target target)
	{
		this.target = target;
	}

	public final Target getTarget() { return this.target; }

	/**
	 * The team index this callback acts on: the user's for CASTER, the opponent's otherwise.
	 */
	public final int getTarget(final int userIdx, final int opponentIdx)
	{
		// Any target other than CASTER, null included, picks the opponent's index.
		return Target.CASTER.equals(this.getTarget()) ? userIdx : opponentIdx;
	}

	/**
	 * Clears any state kept between turns.
	 */
	public abstract void reset();

	/**
	 * Changes the given battle; all randomness comes from battle.getRandom().
	 */
	public abstract void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx);

	public abstract Callback copy();

	/**
	 * Every outcome of applyEffects as (probability, battle copy) pairs summing to 1; the given
	 * battle is left untouched.
	 */
	public abstract List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx);

	/**
	 * The one outcome of a callback that draws nothing at random: applyEffects on a copy of the
	 * battle, with probability 1.0.
	 */
	protected final List<Pair<Double, Battle> > applyToCopy(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		// The copy is made first so the given battle stays untouched. A callback that draws at
		// random would give one sampled outcome here, not all of them.
		Battle outcome = battle.copy();
		this.applyEffects(outcome, move, userIdx, opponentIdx);
		pepList.add(new Pair<Double, Battle>(1.0, outcome));
		return pepList;
	}

}
