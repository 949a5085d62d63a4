/*
 * Inflicts a non-volatile status that also carries a turn counter. It runs the parent's status
 * logic first. Only when the target had no status beforehand and now holds this status is that
 * status's counter seeded with the stored initial value. A target that already had a status gets
 * no counter, including a frozen target thawed by a burn.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

public class DoTimedNonVolatileStatusCallback
    extends DoNonVolatileStatusCallback
{

	/**
	 * Starting value written into the counter of the inflicted status; fixed for the life of the
	 * callback and passed on by copy.
	 */
	private final int initCounter;


	public DoTimedNonVolatileStatusCallback(Target target, NonVolatileStatus status, int counter)
	{
		super(target, status);

		this.initCounter = counter;
	}

	public final int getInitCounter() { return this.initCounter; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon opponent      = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		boolean hadNoStatus   = opponent.getNonVolatileStatus().equals(NonVolatileStatus.NONE);

		// The parent sets the status first; only a status it newly set gets its counter seeded.
		super.applyEffects(battle, move, userIdx, opponentIdx);

		boolean effectApplied = false;

		// Example: SLEEP with an initial counter of 3 on a target with no status leaves it asleep
		// with its SLEEP counter at 3. On an already burned target hadNoStatus is false, so
		// nothing is seeded.
		if(hadNoStatus && opponent.getNonVolatileStatus().equals(this.getStatus()))
		{
			opponent.setNonVolatileStatusCounter(this.getStatus(), this.getInitCounter());
			opponent.setLastMoveHitBy(move);
			effectApplied = true;
		}

		if(effectApplied && (opponent.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE) || opponent.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP)))
		{
			// a frozen or sleeping target drops its ongoing move (except bide) and its height
			if(opponent.getActiveMove() != null && !opponent.getActiveMove().getName().toUpperCase().equals("BIDE"))
			{
				opponent.getActiveMove().reset();
				opponent.setActiveMove(null);
				opponent.setHeight(Height.NONE);
			}
		}
	}

	@Override
	public Callback copy()
	{
		return new DoTimedNonVolatileStatusCallback(this.getTarget(), this.getStatus(), this.getInitCounter());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
