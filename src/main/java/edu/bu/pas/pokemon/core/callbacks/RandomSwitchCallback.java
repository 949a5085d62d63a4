/*
 * Forces the targeted team to switch its active Pokemon, either to a fixed slot or to a random
 * eligible one, unless that Pokemon is trapped. The five-argument applyEffects does the switch
 * itself: it first wipes the outgoing Pokemon's battle-only state, then calls
 * switchActivePokemonTo. The four-argument applyEffects builds the candidate list and picks one
 * with the battle's random generator. getPotentialEffects builds the same list and returns one
 * predicted battle per candidate, all equally likely. Non-volatile status is not cleared, so it
 * stays with the outgoing Pokemon.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class RandomSwitchCallback
    extends Callback
{

	/**
	 * Fixed slot to switch to; null means pick at random among eligible slots.
	 */
	public final Integer newActiveIdx;

	public RandomSwitchCallback(final Target target, final Integer newActiveIdx)
	{
		super(target);
		this.newActiveIdx = newActiveIdx;
	}
	public RandomSwitchCallback(final Target target)
	{ 
		this(target, null);
	}


	public final Integer getNewActiveIdx() { return this.newActiveIdx; }

	@Override
	public void reset()
	{}

	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx, int switchToIdx)
	{
		Pokemon preSwitchActivePokemon = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		preSwitchActivePokemon.setSubstitute(null);

		for(Flag f : Flag.values())
		{
			preSwitchActivePokemon.setFlag(f, false);
			preSwitchActivePokemon.setFlagCounter(f, 0);
		}

		for(Stat s : Stat.values())
		{
			// Multipliers go back to 0, then current stats are recomputed so they no longer
			// reflect the old boosts.
			preSwitchActivePokemon.setStatMultiplier(s, 0);
		}
		preSwitchActivePokemon.recalculateCurrentStats();

		preSwitchActivePokemon.setActiveMove(null);

		// Each move's disable timer and each callback's per-use state are cleared; empty move
		// slots are null and skipped.
		for(Move m : preSwitchActivePokemon.getMoves())
		{
			if(m != null)
			{
				m.setNumDisabledTurnsRemaining(0);
				for(Callback c : m.getCallbacks())
				{
					c.reset();
				}
			}
		}

		preSwitchActivePokemon.setLastMoveHitBy(null);
		preSwitchActivePokemon.setLastDamageDealt(0);
		preSwitchActivePokemon.setStatsUnchangeable(false);
		preSwitchActivePokemon.setHeight(Height.NONE);

		battle.getTeam(this.getTarget(userIdx, opponentIdx)).switchActivePokemonTo(switchToIdx);
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Team opponentTeam = battle.getTeam(this.getTarget(userIdx, opponentIdx));

		if(!opponentTeam.getActivePokemon().getFlag(Flag.TRAPPED))
		{

			List<Integer> validSwitches = null;
			if(this.getNewActiveIdx() != null)
			{
				validSwitches = new ArrayList<Integer>(1);
				validSwitches.add(this.getNewActiveIdx());
			} else
			{
				validSwitches = new ArrayList<Integer>(6);
				int idx = 0;
				for(Pokemon pokemon : opponentTeam.getPokemon())
				{
					// Example: with slot 0 active, slot 2 fainted and slot 5 null, the candidates
					// are 1, 3 and 4, and nextInt(3) picks among them.
					if(pokemon != null && !pokemon.hasFainted() && idx != opponentTeam.getActivePokemonIdx())
					{
						validSwitches.add(idx);
					}
					++idx;
				}
			}
			// No candidates means no switch and no cleanup.
			if(validSwitches.size() > 0)
			{
				this.applyEffects(battle, move, userIdx, opponentIdx, validSwitches
				    .get(battle.getRandom().nextInt(validSwitches.size())));
			}
		} 
	}

	@Override
	public Callback copy()
	{
		return new RandomSwitchCallback(this.getTarget(), this.getNewActiveIdx());
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(5);
		Team opponentTeam = battle.getTeam(this.getTarget(userIdx, opponentIdx));

		if(!opponentTeam.getActivePokemon().getFlag(Flag.TRAPPED))
		{

			List<Integer> validSwitches = null;
			if(this.getNewActiveIdx() != null)
			{
				validSwitches = new ArrayList<Integer>(1);
				validSwitches.add(this.getNewActiveIdx());
			} else
			{
				validSwitches = new ArrayList<Integer>(6);
				int idx = 0;
				for(Pokemon pokemon : opponentTeam.getPokemon())
				{
					if(pokemon != null && !pokemon.hasFainted() && idx != opponentTeam.getActivePokemonIdx())
					{
						validSwitches.add(idx);
					}
					++idx;
				}
			}
			if(validSwitches.size() > 0)
			{
				for(int validSwitch : validSwitches)
				{
					Battle predictedBattle = battle.copy();
					this.applyEffects(predictedBattle, move, userIdx, opponentIdx, validSwitch);
					// Each candidate gets its own battle copy weighted 1/n, so three candidates
					// give three outcomes at 1/3 each.
					pepList.add(new Pair<Double, Battle>(1.0 / validSwitches.size(), predictedBattle));
				}
			} else
			{
				// No eligible slot gives a single unchanged copy with probability 1.0, the same as
				// a trapped target below.
				Battle predictedBattle = battle.copy();
				pepList.add(new Pair<Double, Battle>(1.0, predictedBattle));
			}
		} else
		{
				Battle predictedBattle = battle.copy();
				pepList.add(new Pair<Double, Battle>(1.0, predictedBattle));
		}

		return pepList;
	}

}
