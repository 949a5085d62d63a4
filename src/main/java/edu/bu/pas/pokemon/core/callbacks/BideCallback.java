package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The caster waits for two or three turns (drawn on the first, which counts as one of them),
 * locked into the move, then on the following turn unlocks it and deals twice the HP it lost
 * since the first turn to the opponent (through DoFixedDamageCallback, so a substitute takes it
 * and the damage records are set; no damage when nothing was lost). Like the other locking
 * callbacks, the move counts as running only while the caster is locked into a move of its name.
 */
public class BideCallback
    extends Callback
{

	/**
	 * Uses still to come, the releasing one included; 0 when not running.
	 */
	private int usesLeft;
	/**
	 * The caster's HP on the first turn.
	 */
	private int startHP;

	public BideCallback()
	{
		super(Target.OPPONENT);

		this.usesLeft = 0;
		this.startHP = 0;
	}

	public final int getUsesLeft() { return this.usesLeft; }
	public final int getStartHP() { return this.startHP; }

	@Override
	public void reset()
	{
		this.usesLeft = 0;
		this.startHP = 0;
	}

	private boolean isRunning(final Battle battle, final Move move, final int userIdx)
	{
		// Both conditions are needed. A count left over after the caster stopped being locked
		// starts a new Bide rather than resuming.
		return MultiTurnCallback.isLockedInto(battle, move, userIdx) && this.getUsesLeft() > 0;
	}

	/**
	 * Twice the HP the caster lost since the first turn.
	 */
	private int getDamage(final Battle battle, final int userIdx)
	{
		// Healing since the first turn gives 0 rather than negative damage.
		return 2 * Math.max(0, this.getStartHP() - battle.getTeam(userIdx).getActivePokemon().getCurrentStat(Stat.HP));
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		if(!this.isRunning(battle, move, userIdx))
		{
			// Drawing 2 means the first turn, one waiting turn (2 becomes 1), then the release;
			// drawing 3 adds one more waiting turn.
			this.usesLeft = 2 + battle.getRandom().nextInt(2);
			this.startHP = caster.getCurrentStat(Stat.HP);
			caster.setActiveMove(move);
		} else if(this.getUsesLeft() > 1)
		{
			--this.usesLeft;
		} else
		{
			// The damage must be read before reset, which clears startHP.
			int damage = this.getDamage(battle, userIdx);
			this.reset();
			caster.setActiveMove(null);
			if(damage > 0)
			{
				// The amount is fixed on this turn, so the outcome depends only on how the
				// opponent takes fixed damage.
				new DoFixedDamageCallback(Target.OPPONENT, damage).applyEffects(battle, move, userIdx, opponentIdx);
			}
		}
	}

	@Override
	public Callback copy()
	{
		BideCallback c = new BideCallback();
		// The counters are copied, so a copied battle continues a Bide already under way.
		c.usesLeft = this.getUsesLeft();
		c.startHP = this.getStartHP();
		return c;
	}

	/**
	 * The first turn gives two equally likely outcomes (two or three turns of waiting), a waiting
	 * turn one, the release the outcomes of the damage. A locked outcome gets the counters on
	 * the caster's own copy of this callback when it sits at the top level of the move.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(2);
		boolean running = this.isRunning(battle, move, userIdx);
		if(running && this.getUsesLeft() == 1)
		{
			// The unlock happens on a copy so the given battle stays untouched. The damage is read
			// from the original, whose HP equals the copy's.
			Battle unlocked = battle.copy();
			unlocked.getTeam(userIdx).getActivePokemon().setActiveMove(null);
			int damage = this.getDamage(battle, userIdx);
			pepList = damage > 0
			    ? new DoFixedDamageCallback(Target.OPPONENT, damage).getPotentialEffects(unlocked, move, userIdx, opponentIdx)
			    : MultiTurnCallback.outcomes(null, unlocked, move, userIdx, opponentIdx);
		} else
		{
			// On the first turn the start HP is the caster's current HP. On a waiting turn it
			// carries over.
			int startHP = running ? this.getStartHP() : battle.getTeam(userIdx).getActivePokemon().getCurrentStat(Stat.HP);
			int[] usesLeft = running ? new int[] {this.getUsesLeft() - 1} : new int[] {2, 3};
			for(int uses : usesLeft)
			{
				Battle outcome = battle.copy();
				// The copied battle holds its own callback objects, so the counters go on the
				// copy's counterpart and never on this one. When there is none, the outcome is
				// locked without counters.
				Callback mine = MultiTurnCallback.counterpart(move, MultiTurnCallback.lock(outcome, move, userIdx), this);
				if(mine != null)
				{
					((BideCallback)mine).usesLeft = uses;
					((BideCallback)mine).startHP = startHP;
				}
				// Each outcome has probability 0.5 on the first turn and 1.0 on a waiting turn.
				pepList.add(new Pair<Double, Battle>(1.0 / usesLeft.length, outcome));
			}
		}
		return pepList;
	}

}
