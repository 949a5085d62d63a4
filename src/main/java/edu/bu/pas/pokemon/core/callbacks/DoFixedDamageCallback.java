package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.lookups.FixedValueLookup;
import edu.bu.pas.pokemon.core.lookups.Lookup;
import edu.bu.pas.pokemon.core.lookups.ScaleValueLookup;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Deals a set amount of damage, or the value of a lookup, to the target's active pokemon.
 * Integer.MAX_VALUE knocks it out in one hit. The HP never drops by more than the pokemon has.
 */
public class DoFixedDamageCallback
    extends Callback
{

	private final Lookup  amount;
	private final boolean recordsDamage;
	private final boolean ignoresSubstitute;

	/**
	 * @param target            whose active pokemon takes the damage
	 * @param amount            gives the damage; a negative value deals none
	 * @param recordsDamage     false for self-inflicted damage (self-destruct, recoil): the hit is
	 *                          not recorded, so the caster's last damage dealt, the target team's
	 *                          last damage taken and the target's last move hit by stay as they were
	 * @param ignoresSubstitute true to take the damage straight off the HP even behind a substitute
	 */
	public DoFixedDamageCallback(final Target target, final Lookup amount, final boolean recordsDamage,
	                             final boolean ignoresSubstitute)
	{
		super(target);

		this.amount = amount;
		this.recordsDamage = recordsDamage;
		this.ignoresSubstitute = ignoresSubstitute;
	}

	/**
	 * A normal attack: recorded, and absorbed by a substitute.
	 */
	public DoFixedDamageCallback(final Target target, final Lookup amount)
	{
		this(target, amount, true, false);
	}

	/**
	 * The int is wrapped in a FixedValueLookup so both forms take the same path.
	 */
	public DoFixedDamageCallback(final Target target, final int amount, final boolean recordsDamage,
	                             final boolean ignoresSubstitute)
	{
		this(target, new FixedValueLookup(amount), recordsDamage, ignoresSubstitute);
	}

	public DoFixedDamageCallback(final Target target, final int amount)
	{
		this(target, amount, true, false);
	}

	public final Lookup getAmount() { return this.amount; }
	public final boolean getRecordsDamage() { return this.recordsDamage; }
	public final boolean getIgnoresSubstitute() { return this.ignoresSubstitute; }

	/**
	 * Takes the damage off the target's substitute, which breaks when its HP is used up (the rest
	 * of the damage is lost), or otherwise off the target's HP, never below 0. When recorded, the
	 * damage actually removed becomes the caster's last damage dealt and the target team's last
	 * damage taken, and the move becomes the target's last move hit by.
	 */
	static void dealDamage(final Battle battle, final Move move, final int userIdx, final int targetIdx,
	                       final long damage, final boolean recordsDamage, final boolean ignoresSubstitute)
	{
		Pokemon target = battle.getTeam(targetIdx).getActivePokemon();
		// A negative amount deals 0.
		long toDeal = Math.max(0L, damage);
		int dealt;
		if(!ignoresSubstitute && target.getSubstitute() != null)
		{
			int substitute = target.getSubstitute();
			// The damage taken is at most the substitute's HP; the rest is lost and never reaches
			// the pokemon. The result fits in an int because the substitute's HP is one.
			dealt = (int)Math.min(toDeal, substitute);
			// A substitute used up is stored as null, never as 0.
			target.setSubstitute(substitute - dealt > 0 ? substitute - dealt : null);
		}
		else
		{
			int hp = target.getCurrentStat(Stat.HP);
			// A negative HP counts as 0, so dealt is never negative. Integer.MAX_VALUE against 30
			// HP deals 30.
			dealt = (int)Math.min(toDeal, Math.max(0, hp));
			target.setCurrentStat(Stat.HP, hp - dealt);
		}

		// What was actually removed is recorded, not what was asked: 500 against a substitute with
		// 20 HP records 20.
		if(recordsDamage)
		{
			// The damage dealt goes on the caster's active pokemon; the damage taken goes on the
			// target's team.
			battle.getTeam(userIdx).getActivePokemon().setLastDamageDealt(dealt);
			battle.getTeam(targetIdx).setLastDamageTaken(dealt);
			target.setLastMoveHitBy(move);
		}
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// a double cast to long saturates, so Integer.MAX_VALUE and beyond cannot overflow
		long damage = (long)this.getAmount().getValue(battle, move, userIdx, opponentIdx);
		DoFixedDamageCallback.dealDamage(battle, move, userIdx, this.getTarget(userIdx, opponentIdx), damage,
		                                 this.getRecordsDamage(), this.getIgnoresSubstitute());
	}

	@Override
	public Callback copy()
	{
		return new DoFixedDamageCallback(this.getTarget(), this.getAmount(), this.getRecordsDamage(),
		                                 this.getIgnoresSubstitute());
	}

	/**
	 * One outcome: a random amount (e.g. a percent range) is taken at its expected value.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		Battle outcome = battle.copy();
		// An expected 12.7 becomes 12.
		long damage = (long)ScaleValueLookup.getExpectedValue(this.getAmount(), outcome, move, userIdx, opponentIdx);
		DoFixedDamageCallback.dealDamage(outcome, move, userIdx, this.getTarget(userIdx, opponentIdx), damage,
		                                 this.getRecordsDamage(), this.getIgnoresSubstitute());
		pepList.add(new Pair<Double, Battle>(1.0, outcome));
		return pepList;
	}

}
