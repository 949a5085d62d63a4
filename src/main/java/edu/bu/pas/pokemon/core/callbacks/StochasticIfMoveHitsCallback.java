package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hit check: runs onHit if the move hits, otherwise onMiss (if any). Null callbacks are
 * skipped. With a CASTER target the move always hits. Otherwise it misses a target whose height
 * is not in move.getCanHitHeights() or whose non-volatile status is not in the allowed statuses;
 * past those checks it hits with chance accuracy/100 * acc(caster's ACC stage) / acc(target's
 * EVASIVE stage), where acc(s) = max(3, 3+s) / max(3, 3-s). A null accuracy, or alwaysHits
 * (Swift), skips that roll but not the height and status checks.
 */
public class StochasticIfMoveHitsCallback
    extends Callback
{

	private final Callback            onHit;
	private final Callback            onMiss;
	private final NonVolatileStatus[] allowedStatuses;
	private final boolean             alwaysHits;

	private StochasticIfMoveHitsCallback(final Target target, final Callback onHit, final Callback onMiss,
	                                     final NonVolatileStatus[] allowedStatuses, final boolean alwaysHits)
	{
		super(target);

		this.onHit = onHit;
		this.onMiss = onMiss;
		this.allowedStatuses = allowedStatuses;
		this.alwaysHits = alwaysHits;
	}

	public StochasticIfMoveHitsCallback(final Target target, final Callback onHit)
	{
		// The default allows every status, so only height and the accuracy roll can cause a miss.
		this(target, onHit, null, NonVolatileStatus.values(), false);
	}

	/**
	 * onMiss runs instead on a miss, e.g. the crash damage of a jump kick.
	 */
	public StochasticIfMoveHitsCallback(final Target target, final Callback onHit, final Callback onMiss)
	{
		this(target, onHit, onMiss, NonVolatileStatus.values(), false);
	}

	/**
	 * Only a target whose status is one of allowedStatuses can be hit (e.g. only a sleeping one).
	 */
	public StochasticIfMoveHitsCallback(final Target target, final Callback onHit,
	                                    final NonVolatileStatus[] allowedStatuses)
	{
		this(target, onHit, null, allowedStatuses, false);
	}

	/**
	 * With alwaysHits true the accuracy roll is skipped; a target out of reach is still missed.
	 */
	public StochasticIfMoveHitsCallback(final Target target, final Callback onHit, final boolean alwaysHits)
	{
		this(target, onHit, null, NonVolatileStatus.values(), alwaysHits);
	}

	public final Callback getOnHit() { return this.onHit; }
	public final Callback getOnMiss() { return this.onMiss; }
	public final NonVolatileStatus[] getAllowedStatuses() { return this.allowedStatuses; }
	public final boolean getAlwaysHits() { return this.alwaysHits; }

	private static double getStageFraction(int stage)
	{
		// Stage +2 gives 5/3, stage -2 gives 3/5, stage 0 gives 1, and stage +6 gives 3.
		return Math.max(3, 3 + stage) / (double)Math.max(3, 3 - stage);
	}

	/**
	 * The probability that the move hits, in [0, 1].
	 */
	public double getHitChance(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// Compares the stored target, so only CASTER skips the height and status checks; BOTH does
		// not.
		if(Target.CASTER.equals(this.getTarget()))
		{
			return 1.0;
		}
		Pokemon target = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		// E.g. a target IN_AIR is missed unless the move lists IN_AIR among its heights.
		if(!move.getCanHitHeights().contains(target.getHeight())
		   || !Arrays.asList(this.getAllowedStatuses()).contains(target.getNonVolatileStatus()))
		{
			return 0.0;
		}
		// Comes after the reach checks, so alwaysHits or a null accuracy still misses a target out
		// of reach.
		if(this.getAlwaysHits() || move.getAccuracy() == null)
		{
			return 1.0;
		}
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		// E.g. accuracy 100 against EVASIVE +2 gives 1 / (5/3) = 0.6. Accuracy 70 with ACC +1 and
		// EVASIVE -1 gives 0.7 * 4/3 / 0.75, about 1.24.
		double chance = move.getAccuracy() / 100.0 * getStageFraction(caster.getStatMultiplier(Stat.ACC))
		              / getStageFraction(target.getStatMultiplier(Stat.EVASIVE));
		// Clamped so both the roll and the outcome weights get a probability in [0, 1]; the 1.24
		// above becomes 1.
		return Math.max(0.0, Math.min(1.0, chance));
	}

	@Override
	public void reset()
	{
		// Either callback may be null.
		for(Callback callback : new Callback[] {this.getOnHit(), this.getOnMiss()})
		{
			if(callback != null)
			{
				callback.reset();
			}
		}
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		double chance = this.getHitChance(battle, move, userIdx, opponentIdx);
		// a certain hit or miss draws nothing from the Random
		boolean hit = chance >= 1 || (chance > 0 && battle.getRandom().nextDouble() < chance);
		// On a miss with no onMiss, nothing happens.
		Callback callback = hit ? this.getOnHit() : this.getOnMiss();
		if(callback != null)
		{
			callback.applyEffects(battle, move, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		// The children are copied, while allowedStatuses is shared with the copy.
		return new StochasticIfMoveHitsCallback(this.getTarget(),
		                                        this.getOnHit() == null ? null : this.getOnHit().copy(),
		                                        this.getOnMiss() == null ? null : this.getOnMiss().copy(),
		                                        this.getAllowedStatuses(), this.getAlwaysHits());
	}

	/**
	 * onHit's outcomes weighted by the hit chance, then onMiss's (or an unchanged copy) weighted by
	 * the miss chance; a branch with probability 0 is left out.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		double chance = this.getHitChance(battle, move, userIdx, opponentIdx);
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >();
		// The hit branch is listed before the miss branch.
		for(boolean hit : new boolean[] {true, false})
		{
			double probability = hit ? chance : 1.0 - chance;
			Callback callback = hit ? this.getOnHit() : this.getOnMiss();
			// Skipping a zero branch means a certain hit adds no miss outcome, and a certain miss
			// adds no hit outcome.
			if(probability <= 0)
			{
				continue;
			}
			if(callback == null)
			{
				// With no callback for this branch, it keeps the battle unchanged with the
				// branch's full probability.
				pepList.add(new Pair<Double, Battle>(probability, battle.copy()));
			}
			else
			{
				for(Pair<Double, Battle> effect : callback.getPotentialEffects(battle, move, userIdx, opponentIdx))
				{
					pepList.add(new Pair<Double, Battle>(probability * effect.getFirst(), effect.getSecond()));
				}
			}
		}
		return pepList;
	}

}
