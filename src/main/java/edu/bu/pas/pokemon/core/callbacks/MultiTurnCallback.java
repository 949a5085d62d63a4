package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its effect on each of a number of consecutive turns drawn from [low, high] on the first
 * turn, then its after-effect once (e.g. rampaging for 2 to 3 turns, then becoming confused).
 * While it runs, the move is locked as the caster's active move, so Battle.getMoves repeats it
 * without asking the agent; the lock is dropped on the last turn, which is when the move's PP is
 * spent. The move counts as running only while the caster is locked into a move of its name, so a
 * dropped lock always starts afresh.
 */
public class MultiTurnCallback
    extends Callback
{

	private final int      low;
	private final int      high;
	private final Callback each;
	private final Callback after;

	/**
	 * Turns still to run after the current one; 0 when not running.
	 */
	private int            turnsLeft;

	public MultiTurnCallback(final int low, final int high, final Callback each, final Callback after)
	{
		// No target: the children pick their own.
		super(null);

		this.low = low;
		this.high = high;
		this.each = each;
		this.after = after;
		this.turnsLeft = 0;
	}

	public MultiTurnCallback(final int low, final int high, final Callback each)
	{
		this(low, high, each, null);
	}

	public final int getLow() { return this.low; }
	public final int getHigh() { return this.high; }
	public final Callback getEach() { return this.each; }
	public final Callback getAfter() { return this.after; }
	public final int getTurnsLeft() { return this.turnsLeft; }

	@Override
	public void reset()
	{
		this.turnsLeft = 0;
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		// The move resumes only when the lock and the counter agree; if either is missing, a new
		// count is drawn.
		int turns = MultiTurnCallback.isLockedInto(battle, move, userIdx) && this.getTurnsLeft() > 0
		    ? this.getTurnsLeft()
		    : this.getLow() + battle.getRandom().nextInt(this.getHigh() - this.getLow() + 1);

		if(this.getEach() != null)
		{
			// The effect runs before the counter and lock change, so it sees the lock as it was at
			// the start of the turn.
			this.getEach().applyEffects(battle, move, userIdx, opponentIdx);
		}

		// The count includes this turn: a draw of 3 leaves 2, then 1, then 0.
		this.turnsLeft = turns - 1;
		if(this.getTurnsLeft() > 0)
		{
			caster.setActiveMove(move);
		} else
		{
			// The lock is dropped before the after-effect runs, so the after-effect sees the
			// caster unlocked.
			caster.setActiveMove(null);
			if(this.getAfter() != null)
			{
				this.getAfter().applyEffects(battle, move, userIdx, opponentIdx);
			}
		}
	}

	@Override
	public Callback copy()
	{
		MultiTurnCallback c = new MultiTurnCallback(this.getLow(), this.getHigh(),
		    this.getEach() == null ? null : this.getEach().copy(), this.getAfter() == null ? null : this.getAfter().copy());
		// The counter goes with the copy, so a copied move that is mid-run resumes rather than
		// drawing again.
		c.turnsLeft = this.getTurnsLeft();
		return c;
	}

	/**
	 * On the first turn, one branch per number of turns in [low, high] (equally likely), each
	 * crossed with the outcomes of the effect; later turns have one branch. In each outcome the
	 * caster is locked into its own move of this name, whose copy of this callback gets the turns
	 * left when it sits at the top level of the move.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >();
		// This is the same test as in applyEffects.
		boolean running = MultiTurnCallback.isLockedInto(battle, move, userIdx) && this.getTurnsLeft() > 0;
		int first = running ? this.getTurnsLeft() : this.getLow();
		int last = running ? this.getTurnsLeft() : this.getHigh();
		// While running there is one branch with p = 1; on a first turn with 2..3 there are two
		// branches of 0.5.
		double p = 1.0 / (last - first + 1);

		for(int turns = first; turns <= last; ++turns)
		{
			// Each turn count gets its own fresh outcomes, because the battles are changed below.
			for(Pair<Double, Battle> outcome : MultiTurnCallback.outcomes(this.getEach(), battle, move, userIdx, opponentIdx))
			{
				Battle b = outcome.getSecond();
				// turns > 1 means more turns follow this one.
				if(turns > 1)
				{
					Move locked = MultiTurnCallback.lock(b, move, userIdx);
					// The callback is found by its position, not by identity, because b holds
					// copies. When this callback is nested, none is found and the copy's counter
					// is left as it was.
					Callback mine = MultiTurnCallback.counterpart(move, locked, this);
					if(mine != null)
					{
						((MultiTurnCallback)mine).turnsLeft = turns - 1;
					}
					pepList.add(new Pair<Double, Battle>(p * outcome.getFirst(), b));
				} else
				{
					b.getTeam(userIdx).getActivePokemon().setActiveMove(null);
					for(Pair<Double, Battle> end : MultiTurnCallback.outcomes(this.getAfter(), b, move, userIdx, opponentIdx))
					{
						pepList.add(new Pair<Double, Battle>(p * outcome.getFirst() * end.getFirst(), end.getSecond()));
					}
				}
			}
		}
		return pepList;
	}

	/**
	 * Whether the caster's active pokemon is locked into a move named like the given one.
	 */
	static boolean isLockedInto(final Battle battle, final Move move, final int userIdx)
	{
		Move active = battle.getTeam(userIdx).getActivePokemon().getActiveMove();
		// Moves are matched by name, since a predicted battle holds copies and not the same
		// objects.
		return active != null && active.getName().equals(move.getName());
	}

	/**
	 * Locks the caster of a predicted battle into its own move named like the given one (the
	 * given move belongs to another battle): its locked move, else its equipped move, else a copy
	 * of the given move. Returns the move locked.
	 */
	static Move lock(final Battle battle, final Move move, final int userIdx)
	{
		Pokemon caster = battle.getTeam(userIdx).getActivePokemon();
		Move locked = MultiTurnCallback.isLockedInto(battle, move, userIdx) ? caster.getActiveMove() : null;
		for(Move m : caster.getMoves())
		{
			if(locked == null && m != null && m.getName().equals(move.getName()))
			{
				locked = m;
			}
		}
		// If the caster has no move of that name, a copy of the given move is locked in.
		locked = locked == null ? move.copy() : locked;
		caster.setActiveMove(locked);
		return locked;
	}

	/**
	 * The callback of other that sits where self sits among move's top-level callbacks, or null
	 * when self is nested or other differs.
	 */
	static Callback counterpart(final Move move, final Move other, final Callback self)
	{
		// A callback nested inside another is not in the top-level list; indexOf then gives -1 and
		// the result is null.
		int idx = move.getCallbacks().indexOf(self);
		// The index and class checks keep a move with a different callback list from yielding a
		// callback of another kind.
		return (idx >= 0 && idx < other.getCallbacks().size() && other.getCallbacks().get(idx).getClass() == self.getClass())
		    ? other.getCallbacks().get(idx) : null;
	}

	/**
	 * The outcomes of a child callback; a null child leaves one unchanged copy.
	 */
	static List<Pair<Double, Battle> > outcomes(final Callback callback, final Battle battle, final Move move,
	                                            final int userIdx, final int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = null;
		if(callback != null)
		{
			pepList = callback.getPotentialEffects(battle, move, userIdx, opponentIdx);
		} else
		{
			// A null child counts as one certain, unchanged outcome, so a missing after-effect
			// still leaves a branch.
			pepList = new ArrayList<Pair<Double, Battle> >(1);
			pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		}
		return pepList;
	}

}
