/*
 * Restores HP to the active pokemon on the side picked by the target. Both the real move and the
 * planner's forecast go through heal. applyEffects heals by whatever the Lookup returns for this
 * battle. getPotentialEffects heals a copy by the Lookup's expected value instead, so the forecast
 * is a single outcome with probability 1.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.lookups.Lookup;
import edu.bu.pas.pokemon.core.lookups.ScaleValueLookup;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Heals the target's active pokemon by the lookup's value (rounded down), never above its
 * initial HP.
 */
public class RecoverCallback
    extends Callback
{

	private final Lookup amount;

	public RecoverCallback(final Target target, final Lookup amount)
	{
		super(target);

		this.amount = amount;
	}

	/**
	 * The Lookup is shared, not copied, so copy() hands the same instance to the new callback.
	 */
	public final Lookup getAmount() { return this.amount; }

	private void heal(Battle battle, int userIdx, int opponentIdx, double amount)
	{
		Pokemon pokemon = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		// A negative amount counts as 0, so this never lowers HP. The cast drops the fraction, so
		// 12.9 adds 12. The sum is kept as a long so the int HP is not overflowed before clamping.
		long healed = pokemon.getCurrentStat(Stat.HP) + (long)Math.max(0.0, amount);
		// For example, 30 current HP plus 80 gives 110, which is clamped to an initial HP of 100.
		pokemon.setCurrentStat(Stat.HP, (int)Math.min(healed, pokemon.getInitialStat(Stat.HP)));
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		this.heal(battle, userIdx, opponentIdx, this.getAmount().getValue(battle, move, userIdx, opponentIdx));
	}

	@Override
	public Callback copy()
	{
		return new RecoverCallback(this.getTarget(), this.getAmount());
	}

	/**
	 * One outcome: a random amount is taken at its expected value.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		// The heal is done on a copy, so the battle passed in stays unchanged for the other
		// branches.
		Battle outcome = battle.copy();
		this.heal(outcome, userIdx, opponentIdx,
		          ScaleValueLookup.getExpectedValue(this.getAmount(), outcome, move, userIdx, opponentIdx));
		pepList.add(new Pair<Double, Battle>(1.0, outcome));
		return pepList;
	}

}
