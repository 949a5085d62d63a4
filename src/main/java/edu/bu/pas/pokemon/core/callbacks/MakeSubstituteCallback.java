package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * The caster pays a quarter of its initial HP for a substitute with that much HP, which takes
 * damage in its place until it breaks. Fails if the caster already has one or would be left
 * with no HP.
 */
public class MakeSubstituteCallback
    extends Callback
{

	public MakeSubstituteCallback()
	{
		super(Target.CASTER);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		// Integer division: 103 initial HP costs 25.
		int cost = caster.getInitialStat(Stat.HP) / 4;
		int hp = caster.getCurrentStat(Stat.HP);
		// The test is >, not >=: at 25 HP with a cost of 25 the move fails, since the caster would
		// be left at 0.
		if(caster.getSubstitute() == null && hp > cost)
		{
			caster.setCurrentStat(Stat.HP, hp - cost);
			caster.setSubstitute(cost);
		}
	}

	@Override
	public Callback copy()
	{
		return new MakeSubstituteCallback();
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
