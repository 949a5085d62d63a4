/*
 * Sets the caster's active pokemon's current types to the two current types of the opponent's
 * active pokemon. The types are read at the moment the effect is applied, and the opponent's
 * pokemon is left unchanged.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * The caster's active pokemon takes the current types of the opponent's active pokemon.
 */
public class CopyTypesCallback
    extends Callback
{

	public CopyTypesCallback()
	{
		// The caster is the one changed.
		super(Target.CASTER);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon opponent = battle.getTeam(opponentIdx).getActivePokemon();
		// The teams are indexed directly by userIdx and opponentIdx, so the caster's pokemon is
		// the one written and the opponent's is only read.
		battle.getTeam(userIdx).getActivePokemon().setCurrentTypes(opponent.getCurrentType1(), opponent.getCurrentType2());
	}

	@Override
	public Callback copy()
	{
		return new CopyTypesCallback();
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// There is no random step, so the prediction is left to the base class's applyToCopy.
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
