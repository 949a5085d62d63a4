package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Moves a stat stage of the target's active pokemon by an amount, kept within -6..+6, and
 * recalculates its current stats; nothing happens when the target's stats were made
 * unchangeable (SetStatsUnchangeableCallback), whoever causes the change.
 */
public class SetStatMultiplierCallback
    extends Callback
{

	private final Stat stat;
	private final int  amount;

	public SetStatMultiplierCallback(final Target target, final Stat stat, final int amount)
	{
		super(target);

		this.stat = stat;
		this.amount = amount;
	}

	public final Stat getStat() { return this.stat; }
	public final int getAmount() { return this.amount; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon pokemon = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		// The check is on the target, so a self-boost is blocked too when the caster's stats were
		// made unchangeable.
		if(!pokemon.getStatsUnchangeable())
		{
			// The amount is added to the current stage, e.g. stage 1 with amount -2 gives -1.
			pokemon.setStatMultiplier(this.getStat(), pokemon.getStatMultiplier(this.getStat()) + this.getAmount());
			// Recalculated only when a stage was set.
			pokemon.recalculateCurrentStats();
		}
	}

	@Override
	public Callback copy()
	{
		return new SetStatMultiplierCallback(this.getTarget(), this.getStat(), this.getAmount());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
