package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.List;

/**
 * A move spread over two turns: the first use runs the first effect (e.g. a charge, or flying up)
 * and locks the move as the caster's active move, so Battle.getMoves repeats it without asking
 * the agent; the next use unlocks it and runs the second effect (the hit, or a recharge that does
 * nothing). The PP is therefore spent on the second turn.
 *
 * The turn is read from the battle rather than kept here: the second turn is the one where the
 * caster is already locked into a move of this name. So a dropped lock (a frozen or sleeping
 * caster, a switch) always starts afresh, and copies of the battle carry the phase along.
 */
public class TwoTurnCallback
    extends Callback
{

	private final Callback firstTurn;
	private final Callback secondTurn;

	public TwoTurnCallback(final Callback firstTurn, final Callback secondTurn)
	{
		// No target: the children pick their own.
		super(null);

		this.firstTurn = firstTurn;
		this.secondTurn = secondTurn;
	}

	public final Callback getFirstTurn() { return this.firstTurn; }
	public final Callback getSecondTurn() { return this.secondTurn; }

	/**
	 * Nothing to clear: the phase lives in the caster's lock.
	 */
	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		// The caster is taken before the first effect runs, and the lock is set on that pokemon.
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		if(!MultiTurnCallback.isLockedInto(battle, move, userIdx))
		{
			if(this.getFirstTurn() != null)
			{
				this.getFirstTurn().applyEffects(battle, move, userIdx, opponentIdx);
			}
			// The lock is set after the first effect, even when firstTurn is null.
			caster.setActiveMove(move);
		} else
		{
			// Unlocked before the second effect, so the move is not repeated a third time and the
			// effect sees a free caster.
			caster.setActiveMove(null);
			if(this.getSecondTurn() != null)
			{
				this.getSecondTurn().applyEffects(battle, move, userIdx, opponentIdx);
			}
		}
	}

	@Override
	public Callback copy()
	{
		return new TwoTurnCallback(this.getFirstTurn() == null ? null : this.getFirstTurn().copy(),
		                           this.getSecondTurn() == null ? null : this.getSecondTurn().copy());
	}

	/**
	 * The outcomes of the effect of the current turn; after the first, the caster of each outcome
	 * is locked into its own move of this name.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = null;
		if(!MultiTurnCallback.isLockedInto(battle, move, userIdx))
		{
			pepList = MultiTurnCallback.outcomes(this.getFirstTurn(), battle, move, userIdx, opponentIdx);
			for(Pair<Double, Battle> outcome : pepList)
			{
				// Each outcome is locked after its first-turn effect, in the same order as
				// applyEffects.
				MultiTurnCallback.lock(outcome.getSecond(), move, userIdx);
			}
		} else
		{
			// The second turn runs on an unlocked copy, as applyEffects clears the lock before the
			// second effect.
			Battle unlocked = battle.copy();
			unlocked.getTeam(userIdx).getActivePokemon().setActiveMove(null);
			pepList = MultiTurnCallback.outcomes(this.getSecondTurn(), unlocked, move, userIdx, opponentIdx);
		}
		return pepList;
	}

}
