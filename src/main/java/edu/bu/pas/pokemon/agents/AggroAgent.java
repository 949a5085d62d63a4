/*
 * Chooses by the raw power of damaging moves. chooseNextPokemon returns the live team member whose
 * strongest physical or special move has the highest power. getMove uses the active pokemon's
 * strongest such move and falls back to a random available move. Status moves and moves with a
 * null power never count toward either choice.
 */
package edu.bu.pas.pokemon.agents;

import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.Move.Category;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.core.Pokemon.PokemonView;
import edu.bu.pas.pokemon.core.Team.TeamView;

import java.util.List;
import java.util.Random;

public class AggroAgent
    extends Agent
{

    public AggroAgent()
    {
        super();
    }

    @Override
    public Integer chooseNextPokemon(final BattleView view)
    {
        int myTeamIdx = this.getMyTeamIdx();
        TeamView myTeam = view.getTeamView(myTeamIdx);

        // Stays null only when every team member has fainted, and then the method returns null.
        Integer maxMoveIndex = null;
        double maxPower = Double.NEGATIVE_INFINITY;

        for(int i = 0; i < myTeam.size(); i++){
            if(myTeam.getPokemonView(i).hasFainted() == false){

            // Stays at negative infinity for a pokemon with no damaging move that has a power.
            // Such a pokemon is kept only if it is the first live one and no later one has any.
            double maxTempPower = Double.NEGATIVE_INFINITY;

                for(MoveView mv: myTeam.getPokemonView(i).getAvailableMoves()){
                    if(mv.getCategory() == Category.PHYSICAL || mv.getCategory() == Category.SPECIAL){
                        if(mv.getPower() != null){
                            maxTempPower = Math.max(maxTempPower, mv.getPower());
                        }
                    }
                }

                // The null check takes the first live pokemon unconditionally. The strict
                // comparison keeps the earlier index on a tie: if two members' best moves both
                // have power 90, the lower index stays chosen.
                if(maxMoveIndex == null || maxTempPower > maxPower){
                    maxMoveIndex = i;
                    maxPower = maxTempPower; 
                }
            }
        }



        return maxMoveIndex;
    }

    @Override
    public MoveView getMove(final BattleView view)
    {

        // pick the most powerful damaging move, or a random one if there is none


        int myTeamIdx = this.getMyTeamIdx();
        TeamView myTeamView = view.getTeamView(myTeamIdx);
        PokemonView myPoke = myTeamView.getActivePokemonView();

        double maxPower = Double.NEGATIVE_INFINITY;
        MoveView maxPowerMove = null; 

        for(MoveView mv: myPoke.getAvailableMoves()){
            if(mv.getCategory() == Category.PHYSICAL || mv.getCategory() == Category.SPECIAL){
                if(mv.getPower() != null){
                    // The strict comparison keeps the first of several equally powerful moves in
                    // list order.
                    if(mv.getPower() > maxPower){
                        maxPowerMove = mv; 
                        maxPower = mv.getPower(); 
                    }

                }
            }
        }

        // Reached when no available move is physical or special with a power; the list is never
        // empty, since it holds Struggle when nothing else can be used.
        if(maxPowerMove == null){
            List<MoveView> moveViews = myPoke.getAvailableMoves();
            // Draws from a new unseeded Random on every call rather than from the battle's own
            // random source.
            maxPowerMove = moveViews.get(new Random().nextInt(moveViews.size()));
        }

        return maxPowerMove;
    }

    @Override
    public void afterGameEnds(final BattleView view) {}

}
