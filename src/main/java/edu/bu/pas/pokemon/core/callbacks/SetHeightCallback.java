package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Puts the target's active pokemon at a height (e.g. in the air while charging a flying attack,
 * back to NONE after it).
 */
public class SetHeightCallback
    extends Callback
{

	private final Height height;

	public SetHeightCallback(final Target target, final Height height)
	{
		super(target);

		this.height = height;
	}

	public final Height getHeight() { return this.height; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Replaces the height outright. StochasticIfMoveHitsCallback misses a target whose height
		// is not in the move's getCanHitHeights.
		battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon().setHeight(this.getHeight());
	}

	@Override
	public Callback copy()
	{
		return new SetHeightCallback(this.getTarget(), this.getHeight());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
