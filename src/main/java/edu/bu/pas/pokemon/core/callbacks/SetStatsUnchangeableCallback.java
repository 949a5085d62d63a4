package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Makes the stat stages of the target's active pokemon unchangeable, so SetStatMultiplierCallback
 * no longer moves them; a switch out clears it.
 */
public class SetStatsUnchangeableCallback
    extends Callback
{

	public SetStatsUnchangeableCallback(final Target target)
	{
		super(target);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Only sets the flag; stages already changed stay as they are. ResetStatMultiplierCallback
		// still resets them.
		battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon().setStatsUnchangeable(true);
	}

	@Override
	public Callback copy()
	{
		return new SetStatsUnchangeableCallback(this.getTarget());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
