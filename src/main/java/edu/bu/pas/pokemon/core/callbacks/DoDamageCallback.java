package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.core.lookups.Lookup;
import edu.bu.pas.pokemon.core.lookups.ScaleValueLookup;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Deals the first generation's damage of the move being applied to the target's active pokemon:
 * ((2*level*crit/5 + 2) * power * A/D)/50 + 2, with the caster's level, crit 2 on a critical hit
 * (else 1), and A/D the caster's current SPATK over the target's current SPDEF for a SPECIAL move,
 * ATK over DEF otherwise; the defending team's reflect (PHYSICAL) or light screen (SPECIAL) doubles
 * D while it lasts. Then 1.5 for a move type equal to one of the caster's current types, the type
 * chart against both of the target's types, the optional lookup's percent, and a random factor
 * 217..255 over 255. A move without power deals nothing.
 *
 * Critical hits: chance min(1, criticalHitRatio/16), four times that while the caster has
 * FOCUS_ENERGY.
 */
public class DoDamageCallback
    extends Callback
{

	/**
	 * The factor is a whole number in [217, 255] over 255, so it lies in about 0.85..1.0.
	 */
	private static final int    RANDOM_LOW  = 217;
	private static final int    RANDOM_HIGH = 255;

	private final Lookup  percent;
	private final boolean canCrit;
	private final boolean usesTypeMultipliers;
	private final boolean ignoresSubstitute;

	/**
	 * @param target              whose active pokemon takes the damage
	 * @param canCrit             false: never a critical hit
	 * @param usesTypeMultipliers false: neither the same-type bonus nor the type chart applies
	 * @param ignoresSubstitute   true: the damage goes straight to HP even behind a substitute
	 */
	public DoDamageCallback(final Target target, final boolean canCrit, final boolean usesTypeMultipliers,
	                        final boolean ignoresSubstitute)
	{
		this(target, null, canCrit, usesTypeMultipliers, ignoresSubstitute);
	}

	/**
	 * A normal attack whose damage is scaled by the lookup's value as a percent (100 = unchanged).
	 */
	public DoDamageCallback(final Target target, final Lookup percent)
	{
		this(target, percent, true, true, false);
	}

	/**
	 * A normal attack: may crit, uses the type multipliers, is absorbed by a substitute.
	 */
	public DoDamageCallback(final Target target)
	{
		this(target, null, true, true, false);
	}

	private DoDamageCallback(final Target target, final Lookup percent, final boolean canCrit,
	                         final boolean usesTypeMultipliers, final boolean ignoresSubstitute)
	{
		super(target);

		this.percent = percent;
		this.canCrit = canCrit;
		this.usesTypeMultipliers = usesTypeMultipliers;
		this.ignoresSubstitute = ignoresSubstitute;
	}

	public final Lookup getPercent() { return this.percent; }
	public final boolean getCanCrit() { return this.canCrit; }
	public final boolean getUsesTypeMultipliers() { return this.usesTypeMultipliers; }
	public final boolean getIgnoresSubstitute() { return this.ignoresSubstitute; }

	private double getCriticalHitChance(Battle battle, Move move, int userIdx)
	{
		if(!this.getCanCrit())
		{
			return 0.0;
		}
		// A ratio of 1 gives 1/16 = 6.25%, or 25% with FOCUS_ENERGY; the min caps high ratios at a
		// certain crit.
		double chance = move.getCriticalHitRatio() / 16.0;
		if(battle.getTeam(userIdx).getActivePokemon().getFlag(Flag.FOCUS_ENERGY))
		{
			chance *= 4;
		}
		return Math.min(1.0, chance);
	}

	/**
	 * The damage before any substitute, for the given crit and random factor (217..255 over 255)
	 * and the lookup's percent (1.0 without a lookup).
	 */
	private long getDamage(Battle battle, Move move, int userIdx, int opponentIdx, boolean crit, double randomFactor,
	                       double scale)
	{
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		Team defendingTeam = battle.getTeam(this.getTarget(userIdx, opponentIdx));
		Pokemon target = defendingTeam.getActivePokemon();

		// Every category other than SPECIAL, STATUS included, uses ATK, DEF and reflect.
		boolean special = Move.Category.SPECIAL.equals(move.getCategory());
		long attack = caster.getCurrentStat(special ? Stat.SPATK : Stat.ATK);
		long defence = target.getCurrentStat(special ? Stat.SPDEF : Stat.DEF);
		if(special ? defendingTeam.getNumLightScreenTurnsRemaining() > 0 : defendingTeam.getNumReflectTurnsRemaining() > 0)
		{
			defence *= 2;
		}
		// This keeps the division below from dividing by 0.
		defence = Math.max(1L, defence);

		// long keeps the products from overflowing, and each integer division truncates. Example:
		// level 50, no crit, power 80, A = D gives (20 + 2) * 80 / 50 + 2 = 35 + 2 = 37.
		long damage = ((2L * caster.getLevel() * (crit ? 2 : 1) / 5 + 2) * move.getPower() * attack / defence) / 50 + 2;
		double multiplier = scale * randomFactor;
		if(this.getUsesTypeMultipliers())
		{
			Type type = move.getType();
			if(type != null && (type.equals(caster.getCurrentType1()) || type.equals(caster.getCurrentType2())))
			{
				// The same-type bonus truncates the whole-number damage: 37 becomes 55.
				damage = damage * 3 / 2;
			}
			if(type != null)
			{
				multiplier *= type.getEffectiveness(target.getCurrentType1());
				// When both types are the same, the chart is applied once, so a single type is not
				// counted twice.
				if(target.getCurrentType2() != target.getCurrentType1())
				{
					multiplier *= type.getEffectiveness(target.getCurrentType2());
				}
			}
		}
		// The cast truncates toward zero, so a product below 1 deals 0.
		return (long)(damage * multiplier);
	}

	private double getScale(Battle battle, Move move, int userIdx, int opponentIdx, boolean expected)
	{
		if(this.getPercent() == null)
		{
			return 1.0;
		}
		// Predictions take the lookup's expected value; an applied hit takes a drawn value.
		return (expected ? ScaleValueLookup.getExpectedValue(this.getPercent(), battle, move, userIdx, opponentIdx)
		                 : this.getPercent().getValue(battle, move, userIdx, opponentIdx)) / 100.0;
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// A move without power returns before drawing any random number.
		if(move.getPower() == null)
		{
			return;
		}
		double critChance = this.getCriticalHitChance(battle, move, userIdx);
		// When the chance is 0, the crit roll is skipped, so one fewer random number is drawn.
		boolean crit = critChance > 0 && battle.getRandom().nextDouble() < critChance;
		// The factor is drawn after the crit roll: 217 + nextInt(39) gives 217..255.
		double randomFactor = (RANDOM_LOW + battle.getRandom().nextInt(RANDOM_HIGH - RANDOM_LOW + 1)) / (double)RANDOM_HIGH;
		long damage = this.getDamage(battle, move, userIdx, opponentIdx, crit, randomFactor,
		                             this.getScale(battle, move, userIdx, opponentIdx, false));
		// A hit from this callback is always recorded as damage dealt and taken.
		DoFixedDamageCallback.dealDamage(battle, move, userIdx, this.getTarget(userIdx, opponentIdx), damage, true,
		                                 this.getIgnoresSubstitute());
	}

	@Override
	public Callback copy()
	{
		return new DoDamageCallback(this.getTarget(), this.getPercent(), this.getCanCrit(), this.getUsesTypeMultipliers(),
		                            this.getIgnoresSubstitute());
	}

	/**
	 * At most two outcomes, no critical hit and a critical hit, weighted by the crit chance; each
	 * uses the average random factor (236/255) and the lookup's expected value.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(2);
		if(move.getPower() == null)
		{
			pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
			return pepList;
		}
		double critChance = this.getCriticalHitChance(battle, move, userIdx);
		// (217 + 255) / 2 = 236, and 236 / 255 is about 0.925.
		double averageFactor = (RANDOM_LOW + RANDOM_HIGH) / 2.0 / RANDOM_HIGH;
		for(boolean crit : new boolean[] {false, true})
		{
			double probability = crit ? critChance : 1.0 - critChance;
			// An outcome of weight 0 is left out, so a move that cannot crit, or always crits,
			// gives one outcome.
			if(probability > 0)
			{
				// The scale is read from the copy, so the lookup sees the same state as the
				// damage.
				Battle outcome = battle.copy();
				long damage = this.getDamage(outcome, move, userIdx, opponentIdx, crit, averageFactor,
				                             this.getScale(outcome, move, userIdx, opponentIdx, true));
				DoFixedDamageCallback.dealDamage(outcome, move, userIdx, this.getTarget(userIdx, opponentIdx), damage, true,
				                                 this.getIgnoresSubstitute());
				pepList.add(new Pair<Double, Battle>(probability, outcome));
			}
		}
		return pepList;
	}

}
