/*
 * Makes the user repeat the move the opposing team used last, aimed at the opposing team. The
 * callback passes no target to the base class because it reads the last move straight from
 * opponentIdx. Switches and Mirror Move itself are never repeated, and with no last move nothing
 * happens.
 */
package edu.bu.pas.pokemon.core.callbacks;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.SwitchMove;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;

public class MirrorMoveCallback
    extends Callback
{

	public MirrorMoveCallback()
	{
		super(null);
	}

	@Override
	public void reset()
	{}

	@Override
	public void applyEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		Move lastMove = battle.getTeam(opponentIdx).getLastMove();

		// repeat the opponent's last move unless it was a switch or mirror move itself
		if(lastMove != null && !(lastMove instanceof SwitchMove) && !lastMove.getName().toUpperCase().equals("MIRROR MOVE"))
		{
			lastMove.apply(battle, userIdx, opponentIdx);
		}
	}

	@Override
	public Callback copy()
	{
		return new MirrorMoveCallback();
	}

	@Override
	public List<Pair<Double, Battle> > getPotentialEffects(Battle battle, Move move, int userIdx, int opponentIdx)
	{
		List<Pair<Double, Battle> > pepList = null;
		Move lastMove = battle.getTeam(opponentIdx).getLastMove();
		// Same filter as applyEffects. When nothing can be repeated, the prediction is a single
		// unchanged battle copy with probability 1.0, so this case still yields an outcome.
		if(lastMove != null && !(lastMove instanceof SwitchMove) && !lastMove.getName().toUpperCase().equals("MIRROR MOVE")) 
		{
			pepList = lastMove.getPotentialEffects(battle, userIdx, opponentIdx);
		} else
		{
			pepList = new ArrayList<Pair<Double, Battle> >(1);
			pepList.add(new Pair<Double, Battle>(1.0, battle.copy()));
		}
		return pepList;
	}
}
