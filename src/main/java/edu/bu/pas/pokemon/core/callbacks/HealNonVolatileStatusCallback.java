/*
 * Removes one specific non-volatile status from the targeted active Pokemon. If its current status
 * matches the stored one, the status becomes NONE, that counter is zeroed and the move is recorded
 * as the last to hit it. Any other status, or none, leaves the Pokemon unchanged.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

public class HealNonVolatileStatusCallback
    extends Callback
{

	private final NonVolatileStatus status;

	public HealNonVolatileStatusCallback(final Target target, final NonVolatileStatus status)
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
		Pokemon opponent = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();

		// Example: a callback built for SLEEP on a burned target does nothing, since BURN does not
		// equal SLEEP.
		if(opponent.getNonVolatileStatus().equals(this.getStatus()))
		{
			opponent.setNonVolatileStatus(NonVolatileStatus.NONE);
			opponent.setNonVolatileStatusCounter(this.getStatus(), 0);
			opponent.setLastMoveHitBy(move);
		}
	}

	@Override
	public Callback copy()
	{
		return new HealNonVolatileStatusCallback(this.getTarget(), this.getStatus());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
