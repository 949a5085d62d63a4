/*
 * Sets chosen stat stages on the target side's active pokemon back to 0, then rebuilds its current
 * stats from them. The forecast applies the same steps, since nothing here is random.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * Puts the given stats of the target's active pokemon back to stage 0 and recalculates its
 * current stats, even when its stats were made unchangeable.
 */
public class ResetStatMultiplierCallback
    extends Callback
{

	private final Stat[] stats;

	public ResetStatMultiplierCallback(final Target target, final Stat[] stats)
	{
		super(target);

		this.stats = stats;
	}

	public final Stat[] getStats() { return this.stats; }

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon pokemon = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		for(Stat stat : this.getStats())
		{
			// This writes the stage directly and skips the statsUnchangeable check that
			// SetStatMultiplierCallback makes.
			pokemon.setStatMultiplier(stat, 0);
		}
		// The stages are written first, so this recalculation sees all of them at 0.
		pokemon.recalculateCurrentStats();
	}

	@Override
	public Callback copy()
	{
		// The copy shares the same Stat array rather than a new one.
		return new ResetStatMultiplierCallback(this.getTarget(), this.getStats());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		return this.applyToCopy(battle, move, userIdx, opponentIdx);
	}

}
