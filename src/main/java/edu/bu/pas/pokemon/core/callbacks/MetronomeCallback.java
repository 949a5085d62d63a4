package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.utils.Pair;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Applies a copy of a random move, with the same caster and opponent, chosen among all the
 * registry's moves except Metronome and Struggle. The pool comes from a CoreRegistry created on
 * the first use and kept for every later one (not in the constructor, since CoreRegistry's own
 * constructor builds this callback); its moves are taken in name order, so a seeded battle
 * repeats.
 */
public class MetronomeCallback
    extends Callback
{

	/**
	 * Shared by every instance and every battle; it is written only inside the synchronized
	 * getMovePool.
	 */
	private static List<Move> movePool = null;

	public MetronomeCallback()
	{
		// No target: the chosen move picks its own.
		super(null);
	}

	/**
	 * The move pool, loaded from a new CoreRegistry on the first call.
	 */
	static synchronized List<Move> getMovePool()
	{
		if(MetronomeCallback.movePool == null)
		{
			try
			{
				CoreRegistry registry = new CoreRegistry();
				List<Move> pool = new ArrayList<Move>();
				// The TreeSet sorts the names, so which move a given random number picks does not
				// depend on the registry's iteration order.
				for(String name : new TreeSet<String>(registry.getAllMoveNames()))
				{
					// These two are compared ignoring case, so a move called through Metronome is
					// never Metronome or Struggle.
					if(!name.equalsIgnoreCase("METRONOME") && !name.equalsIgnoreCase("STRUGGLE"))
					{
						pool.add(registry.getMove(name));
					}
				}
				// The field is set only after the whole loop, so a failed load leaves it null and
				// the next call tries again.
				MetronomeCallback.movePool = pool;
			} catch(IOException e)
			{
				throw new UncheckedIOException("MetronomeCallback: cannot load the move registry", e);
			}
		}
		return MetronomeCallback.movePool;
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Move> pool = MetronomeCallback.getMovePool();
		// The pool must not be empty. The chosen move is copied first, so apply never runs on the
		// shared pooled move.
		pool.get(battle.getRandom().nextInt(pool.size())).copy().apply(battle, userIdx, opponentIdx);
	}

	@Override
	public Callback copy()
	{
		return new MetronomeCallback();
	}

	/**
	 * One unchanged copy with probability 1: spreading over the outcomes of every move in the
	 * pool (over a hundred, each with its own outcomes) is too costly for the agents that expand
	 * every move each turn, so the random move's effect is not predicted.
	 */
	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = new ArrayList<Pair<Double, Battle> >(1);
		pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		return pepList;
	}

}
