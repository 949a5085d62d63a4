package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Raises a barrier for the target's team for a number of turns, which Battle counts down at the
 * end of each turn: reflect against PHYSICAL moves, light screen against SPECIAL ones (a STATUS
 * category raises nothing). A barrier already up is set to the full number again.
 */
public class MakeBarrierCallback
    extends Callback
{

	private final Move.Category category;
	private final int           numTurns;

	public MakeBarrierCallback(final Target target, final Move.Category category, final int numTurns)
	{
		super(target);

		this.category = category;
		this.numTurns = numTurns;
	}

	public final Move.Category getCategory() { return this.category; }
	public final int getNumTurns() { return this.numTurns; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Team team = battle.getTeam(this.getTarget(userIdx, opponentIdx));
		// Calling equals on the constant means a null category raises nothing and does not throw.
		if(Move.Category.PHYSICAL.equals(this.getCategory()))
		{
			// The count is set, not added: a reflect with 2 turns left raised again for 5 has 5.
			team.setNumReflectTurnsRemaining(this.getNumTurns());
		} else if(Move.Category.SPECIAL.equals(this.getCategory()))
		{
			team.setNumLightScreenTurnsRemaining(this.getNumTurns());
		}
	}

	@Override
	public Callback copy()
	{
		return new MakeBarrierCallback(this.getTarget(), this.getCategory(), this.getNumTurns());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Nothing here is random, so the prediction is a single outcome.
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
