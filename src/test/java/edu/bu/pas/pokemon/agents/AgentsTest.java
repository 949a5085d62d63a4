/*
 * Runs real battle turns with scripted agents. RandomAgent, AggroAgent and Drac5290Agent must each
 * still damage the opponent when every one of their moves is out of PP. An AggroAgent versus
 * Drac5290Agent game on the example team files must also run until one whole side has fainted.
 * Each turn calls the battle's four turn steps in a fixed order.
 */
package edu.bu.pas.pokemon.agents;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.RandomBattle;
import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Stat;

import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class AgentsTest
{

    private static CoreRegistry registry;

    @BeforeAll
    public static void loadRegistry() throws Exception
    {
        registry = new CoreRegistry();
    }

    /**
     * Each move name is looked up in the registry, and the pokemon is then built by
     * RandomBattle.getPokemon with those moves.
     */
    private static Pokemon spawn(int dexIdx, String... moves) throws Exception
    {
        Move[] ms = new Move[moves.length];
        for(int i = 0; i < moves.length; ++i)
        {
            ms[i] = registry.getMove(moves[i]);
        }
        return RandomBattle.getPokemon(registry, dexIdx, ms);
    }

    /**
     * One turn the way RandomBattle plays it.
     */
    private static void playTurn(Battle battle)
    {
        // The order matters: nextTurn starts the turn, pre-turn conditions apply before moves are
        // chosen and applied, and post-turn conditions apply last.
        battle.nextTurn();
        battle.applyPreTurnConditions();
        battle.getAndApplyMoves();
        battle.applyPostTurnConditions();
    }

    @Test
    public void agentWithNoPPLeftStruggles() throws Exception
    {
        // A new pokemon and a new battle are built for each agent, so zeroed PP or damage from one
        // agent's run cannot carry over to the next.
        for(Agent agent : new Agent[]{new RandomAgent(), new AggroAgent(), new Drac5290Agent()})
        {
            Pokemon tired = spawn(25, "Thunder Shock", "Growl");
            for(Move move : tired.getMoves())
            {
                // With every listed move at zero PP, the agent has no normal move to use. Any
                // damage dealt must come from the engine's fallback when nothing is usable.
                move.setPP(0);
            }
            Battle battle = new Battle(new Team(new Pokemon[]{tired}, agent),
                                       new Team(new Pokemon[]{spawn(143, "Tackle")}, null), new Random(5));
            Pokemon target = battle.getTeam2().getActivePokemon();
            int hp = target.getCurrentStat(Stat.HP);

            playTurn(battle);

            // The agent's class name is the failure message, which shows which of the three agents
            // dealt no damage.
            assertTrue(target.getCurrentStat(Stat.HP) < hp, agent.getClass().getSimpleName());
        }
    }

    @Test
    public void aggroAgainstDracPlaysTheExampleTeamsToTheEnd()
    {
        Battle battle = Battle.fromFiles(registry, "teams/team1.csv", "teams/team2.csv",
                                         new AggroAgent(), new Drac5290Agent());
        // The loop has no turn cap, so a game that never reaches isOver would hang the test
        // instead of failing it.
        while(!battle.isOver())
        {
            playTurn(battle);
        }
        boolean team1Out = battle.getTeam1().getPokemon().stream().allMatch(Pokemon::hasFainted);
        boolean team2Out = battle.getTeam2().getPokemon().stream().allMatch(Pokemon::hasFainted);
        // The test requires only that one team is fully fainted, without checking which team.
        assertTrue(team1Out || team2Out);
    }

}
