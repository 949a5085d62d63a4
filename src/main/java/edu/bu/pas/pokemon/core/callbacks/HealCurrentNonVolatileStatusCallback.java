/*
 * Cures whatever non-volatile status the targeted active Pokemon has, whichever it is. It records
 * the old status before clearing it so that status's counter can be zeroed too, then records the
 * move as the last one to hit the Pokemon. A target with no status is left untouched, including
 * its last-hit move.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

public class HealCurrentNonVolatileStatusCallback
    extends Callback
{

	public HealCurrentNonVolatileStatusCallback(final Target target)
	{
		super(target);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon opponent = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();

		if(!opponent.getNonVolatileStatus().equals(NonVolatileStatus.NONE))
		{
			// Saved first because the next line overwrites the status whose counter must be
			// zeroed.
			NonVolatileStatus oldStatus = opponent.getNonVolatileStatus();
			opponent.setNonVolatileStatus(NonVolatileStatus.NONE);
			opponent.setNonVolatileStatusCounter(oldStatus, 0);
			opponent.setLastMoveHitBy(move);
		}
	}

	@Override
	public Callback copy()
	{
		return new HealCurrentNonVolatileStatusCallback(this.getTarget());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
