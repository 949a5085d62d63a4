package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Sets the caster's last damage dealt to 0, so a value read after this move's damage comes from
 * this move.
 */
public class ResetLastDamageDealtCallback
    extends Callback
{

	public ResetLastDamageDealtCallback()
	{
		// Always the caster; applyEffects reads userIdx directly rather than getTarget.
		super(Target.CASTER);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Run before the move's damage so a later read of last damage dealt sees only this move's
		// damage.
		battle.getTeam(userIdx).getActivePokemon().setLastDamageDealt(0);
	}

	@Override
	public Callback copy()
	{
		return new ResetLastDamageDealtCallback();
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
