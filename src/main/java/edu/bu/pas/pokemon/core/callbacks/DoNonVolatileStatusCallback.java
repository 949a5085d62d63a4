/*
 * Gives the targeted side's active Pokemon a fixed non-volatile status, but only when it has none.
 * A burn on a frozen target thaws it instead of burning it, and any other existing status blocks
 * the effect. When the new status is freeze or sleep, the target's ongoing move is reset and
 * cleared and its height returns to none, unless that move is Bide.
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

public class DoNonVolatileStatusCallback
    extends Callback
{

	/**
	 * The status this callback inflicts; final, so it is fixed from construction on and carried
	 * unchanged into copies.
	 */
	private final NonVolatileStatus status;

	public DoNonVolatileStatusCallback(final Target target, final NonVolatileStatus status)
	{
		super(target);

		this.status = status;
	}

	public final NonVolatileStatus getStatus() { return this.status; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// getTarget picks which of the two team indices this effect lands on.
		Pokemon opponent = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		boolean effectApplied = false;

		if(opponent.getNonVolatileStatus().equals(NonVolatileStatus.NONE))
		{
			opponent.setNonVolatileStatus(this.getStatus());
			opponent.setLastMoveHitBy(move);
			effectApplied = true;
		} else if (opponent.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE) && this.getStatus().equals(NonVolatileStatus.BURN))
		{
			opponent.setNonVolatileStatus(NonVolatileStatus.NONE);
			opponent.setNonVolatileStatusCounter(NonVolatileStatus.FREEZE, 0);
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
		return new DoNonVolatileStatusCallback(this.getTarget(), this.getStatus());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
