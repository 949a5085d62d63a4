/*
 * Picks uniformly at random among the active pokemon's moves that still have PP, using the
 * battle's own random source. For switching in, it takes the lowest-index pokemon that has not
 * fainted.
 */
package edu.bu.pas.pokemon.agents;

import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.core.Pokemon.PokemonView;
import edu.bu.pas.pokemon.core.StruggleMove;

import java.util.ArrayList;
import java.util.List;

public class RandomAgent
    extends Agent
{

    public RandomAgent()
    {
        super();
    }

    @Override
    public Integer chooseNextPokemon(final BattleView view)
    {
        // Scans from index 0, so the first live member is chosen; null is returned when all have
        // fainted.
        for(int i = 0; i < this.getMyTeamView(view).size(); ++i)
        {
            if(!this.getMyTeamView(view).getPokemonView(i).hasFainted())
            {
                return i;
            }
        }
        return null;
    }

    @Override
    public MoveView getMove(final BattleView view)
    {
        PokemonView myActivePokemonView = view.getTeamView(this.getMyTeamIdx()).getActivePokemonView();
        List<MoveView> usableMoves = new ArrayList<MoveView>(myActivePokemonView.getMoveViews().length);
        for(MoveView mv : myActivePokemonView.getMoveViews())
        {
            // Null slots and moves with no PP are skipped, so the list is empty only when no slot
            // is usable.
            if(mv != null && mv.getPP() > 0)
            {
                usableMoves.add(mv);
            }
        }
        if(usableMoves.size() == 0) { return new StruggleMove().getView(); } // "struggle" is the fail-safe move
        else { return usableMoves.get(view.getRandom().nextInt(usableMoves.size())); }
    }

    @Override
    public void afterGameEnds(final BattleView view) {}

}
