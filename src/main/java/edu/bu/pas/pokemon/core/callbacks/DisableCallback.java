package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Disables one move of the opponent's active pokemon, chosen at random among its moves with PP
 * left, for 1 to 8 turns; Move.apply counts the turns down each time that pokemon uses a move,
 * and Pokemon.getAvailableMoves leaves the disabled move out. Fails when one of its moves is
 * already disabled or none has PP left.
 */
public class DisableCallback
    extends Callback
{

	/**
	 * Both bounds are inclusive: applyEffects draws 1..8 with equal chances.
	 */
	public static final int MIN_TURNS = 1;
	public static final int MAX_TURNS = 8;

	public DisableCallback()
	{
		super(Target.OPPONENT);
	}

	@Override
	public void reset()
	{}

	/**
	 * The moves that can be disabled: empty when one is already disabled.
	 */
	private List<Integer> getCandidates(final Battle battle, final int userIdx, final int opponentIdx)
	{
		// The candidates are slot indices into the moves array, so an empty slot is skipped
		// without shifting the numbers of the later slots.
		Move[] moves = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon().getMoves();
		List<Integer> candidates = new ArrayList<Integer>(moves.length);
		boolean alreadyDisabled = false;
		for(int i = 0; i < moves.length; ++i)
		{
			if(moves[i] != null)
			{
				// Any disabled move blocks a new disable, even one with no PP left, which is never
				// a candidate.
				alreadyDisabled = alreadyDisabled || moves[i].getNumDisabledTurnsRemaining() > 0;
				if(moves[i].getPP() > 0)
				{
					candidates.add(i);
				}
			}
		}
		// An empty list is how callers learn that the disable fails.
		if(alreadyDisabled)
		{
			candidates.clear();
		}
		return candidates;
	}

	private void disable(final Battle battle, final int userIdx, final int opponentIdx, final int moveIdx, final int turns)
	{
		Pokemon pokemon = battle.getTeam(this.getTarget(userIdx, opponentIdx)).getActivePokemon();
		pokemon.getMoves()[moveIdx].setNumDisabledTurnsRemaining(turns);
	}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Integer> candidates = this.getCandidates(battle, userIdx, opponentIdx);
		if(candidates.size() > 0)
		{
			int moveIdx = candidates.get(battle.getRandom().nextInt(candidates.size()));
			// nextInt(8) gives 0..7, so turns is 1..8.
			int turns = MIN_TURNS + battle.getRandom().nextInt(MAX_TURNS - MIN_TURNS + 1);
			this.disable(battle, userIdx, opponentIdx, moveIdx, turns);
		}
	}

	@Override
	public Callback copy()
	{
		return new DisableCallback();
	}

	/**
	 * One equally likely outcome per move that can be disabled, each disabled for the middle of
	 * the range (4 turns), since the count only matters on later turns; one unchanged copy when
	 * the disable fails.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Integer> candidates = this.getCandidates(battle, userIdx, opponentIdx);
		// Capacity is at least 1 so the list can hold the single unchanged copy when the disable
		// fails.
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(Math.max(1, candidates.size()));
		for(int moveIdx : candidates)
		{
			Battle outcome = battle.copy();
			// 1 + 7 / 2 = 4 with integer division.
			this.disable(outcome, userIdx, opponentIdx, moveIdx, MIN_TURNS + (MAX_TURNS - MIN_TURNS) / 2);
			pepList.add(new Pair<Double, Battle>(1.0 / candidates.size(), outcome));
		}
		if(candidates.isEmpty())
		{
			pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		}
		return pepList;
	}

}
