package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets a flag on the target's active pokemon with a counter drawn from [minTurns, maxTurns]
 * inclusive; Battle counts TRAPPED and CONFUSED down. Equal bounds draw nothing, so
 * Integer.MAX_VALUE (a flag that never runs out) cannot overflow.
 */
public class SetFlagCallback
    extends Callback
{

	private final Flag flag;
	private final int  minTurns;
	private final int  maxTurns;

	public SetFlagCallback(final Target target, final Flag flag, final int minTurns, final int maxTurns)
	{
		super(target);

		this.flag = flag;
		this.minTurns = minTurns;
		this.maxTurns = maxTurns;
	}

	public final Flag getFlag() { return this.flag; }
	public final int getMinTurns() { return this.minTurns; }
	public final int getMaxTurns() { return this.maxTurns; }

	@Override
	public void reset()
	{}

	private void setFlag(final Battle battle, final int targetIdx, final int turns)
	{
		Pokemon pokemon = battle.getTeam(targetIdx).getActivePokemon();
		// The flag is set and its counter replaced even if it was already set, so reapplying
		// restarts the count.
		pokemon.setFlag(this.getFlag(), true);
		pokemon.setFlagCounter(this.getFlag(), turns);
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Equal bounds skip the draw. E.g. 2..5: nextInt(4) gives 0..3, so 2..5 turns. maxTurns
		// must not be below minTurns, since nextInt needs a positive bound.
		int turns = this.getMinTurns() == this.getMaxTurns()
		    ? this.getMinTurns()
		    : this.getMinTurns() + battle.getRandom().nextInt(this.getMaxTurns() - this.getMinTurns() + 1);
		this.setFlag(battle, this.getTarget(userIdx, opponentIdx), turns);
	}

	@Override
	public Callback copy()
	{
		return new SetFlagCallback(this.getTarget(), this.getFlag(), this.getMinTurns(), this.getMaxTurns());
	}

	/**
	 * One outcome, with the counter at the middle of the range (rounded down): the counter only
	 * matters on later turns, so the range is not spread over several outcomes.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		Battle outcome = battle.copy();
		// Written as min + (max - min) / 2 rather than (min + max) / 2, so two Integer.MAX_VALUE
		// bounds do not overflow. E.g. 2..5 gives 3.
		this.setFlag(outcome, this.getTarget(userIdx, opponentIdx), this.getMinTurns() + (this.getMaxTurns() - this.getMinTurns()) / 2);
		pepList.add(new Pair<Double, Battle>(1.0, outcome));
		return pepList;
	}

}
