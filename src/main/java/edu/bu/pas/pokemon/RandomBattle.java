/*
 * Runs one battle between two agents whose teams are generated at random instead of read from
 * files. main parses the options and builds both agents with CustomBattle.getAgent, giving each
 * the parsed namespace. It caps the team size at Team.MAX_TEAMSIZE and the move count at
 * BattleCreator.MAX_MOVES_PER_POKEMON, then makes a Random that is seeded unless --seed is -1.
 * That generator and both agents go to BattleCreator.makeRandomTeams. The turn loop, rendering,
 * result check and exit codes match CustomBattle's.
 */
package edu.bu.pas.pokemon;

import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.generators.BattleCreator;
import edu.bu.pas.pokemon.rendering.BattlePanel;
import edu.bu.pas.pokemon.rendering.SpriteRegistry;

import java.awt.event.WindowEvent;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.Namespace;

/**
 * An implementation of a battle between two agents.
 *
 * In this battle, we let the code randomly set up each team of pokemon when the game starts
 */
public class RandomBattle
{

    /**
     * Same reflective loader as CustomBattle.getAgent: any failure prints the class name, a stack
     * trace, and exits with -1.
     */
    public static Agent getAgent(String cls)
    {
        Agent a = null;
        try
        {
            a = (Agent)(Class.forName(cls).getConstructor().newInstance());

        } catch(Exception e)
        {
            System.err.println("[ERROR] Main.main: error when instantiating " + cls);
            e.printStackTrace();
            System.exit(-1);
        }
        return a;
    }

    /**
     * Spawns a Pokemon with the fixed spread through CoreRegistry.spawnPokemon; exceptions
     * propagate to the caller.
     */
    public static Pokemon getPokemon(final CoreRegistry registry, int id,
                                     Move[] moves) throws Exception
    {
        // Same fixed spawn as in CustomBattle: level 100, six IVs of 15 and six EVs of 65535, with
        // accuracy and evasion set to 1.
        return registry.spawnPokemon(id, 100, new int[]{15,15,15,15,15,15,1,1}, new int[]{65535,65535,65535,65535,65535,65535,1,1}, moves);
    }

    /**
     * Agents are built and initialized before the random teams are drawn, so initialize cannot see
     * the generated teams.
     */
    public static void main(String[] args)
    {


        ArgumentParser parser = ArgumentParsers.newFor("Main")
                .build()
                .defaultHelp(true)
                .description("Play a Pokemon battle where the two agents control random teams!");
        parser.addArgument("--t1Agent")
                .type(String.class)
                .setDefault("edu.bu.pas.pokemon.agents.RandomAgent")
                .help("Specify fully-qualified class for team1's agent");
        parser.addArgument("--t2Agent")
                .type(String.class)
                .setDefault("edu.bu.pas.pokemon.agents.RandomAgent")
                .help("Specify fully-qualified class for team2's agent");
        // This request is capped after parsing, so asking for more than the team limit is not
        // rejected but cut down.
        parser.addArgument("-p", "--numPokemonOnEachTeam")
                .type(int.class)
                .setDefault(6)
                .help("number of pokemon on each team");
        parser.addArgument("-m", "--numMovesForEachPokemon")
                .type(int.class)
                .setDefault(4)
                .help("number of moves each pokemon is give");
        // Only -1 means unseeded; any other value, including other negative numbers, is used as
        // the seed.
        parser.addArgument("--seed")
                .type(long.class)
                .setDefault(-1L)
                .help("random seed to use (default of -1 is no seed)");
        parser.addArgument("--inFile")
                .type(String.class)
                .setDefault("")
                .help("params file that a learning agent loads in initialize (empty: none)");
        parser.addArgument("-s", "--silent")
                .action(Arguments.storeTrue());
        parser.addArgument("-t", "--turnDelayMS")
                .type(long.class)
                .setDefault(0L)
                .help("delay between each turn of the game in milliseconds");
        Namespace ns = parser.parseArgsOrFail(args);


        // Agent loading is shared with CustomBattle, so its exit-on-failure behavior applies here
        // as well.
        Agent t1Agent = CustomBattle.getAgent((String)(ns.get("t1Agent")));
        Agent t2Agent = CustomBattle.getAgent((String)(ns.get("t2Agent")));
        t1Agent.initialize(ns);
        t2Agent.initialize(ns);

        // The Object-to-long cast unboxes the stored Long; the -1L default keeps it from being
        // null.
        long seed = (long)(ns.get("seed"));

        final boolean silent = (boolean)(ns.get("silent"));
        final long turnDelayMs = (Long)(ns.get("turnDelayMS"));

        int numPokemonOnEachTeam = (Integer)(ns.get("numPokemonOnEachTeam"));
        int numMovesForEachPokemon = (Integer)(ns.get("numMovesForEachPokemon"));
        // Math.min lowers values that are too large but keeps zero and negative counts unchanged;
        // for example, -p 10 becomes Team.MAX_TEAMSIZE whenever that constant is smaller than 10.
        numPokemonOnEachTeam = Math.min(numPokemonOnEachTeam, Team.MAX_TEAMSIZE);
        numMovesForEachPokemon = Math.min(numMovesForEachPokemon, BattleCreator.MAX_MOVES_PER_POKEMON);

        // Initialize the random number generator (seeded unless seed is -1)
        Random seedGen = null;
        // With a fixed seed, every run gives BattleCreator the same sequence of random numbers,
        // for example --seed 7 on two runs.
        if(seed == -1) {
            seedGen = new Random();
        } else {
            seedGen = new Random(seed);
        }

        try
        {

            // Battle creation below does not take this registry; only the sprite registry and the
            // panel use it.
            CoreRegistry registry = new CoreRegistry();

            // New battle initialization to dynamically create random team pokemon at run
            Battle battle = BattleCreator.makeRandomTeams(numPokemonOnEachTeam, numPokemonOnEachTeam, numMovesForEachPokemon, seedGen, t1Agent, t2Agent);

            System.out.println();
            System.out.println("t1's pokemon:");
            // Prints each generated Pokemon and its move slots, writing "null" for an empty slot.
            for(Pokemon p : battle.getTeam(0).getPokemon())
            {
                System.out.println("\t-" + p.getName());
                for(Move m : p.getMoves())
                {
                    System.out.println("\t\t-" + (m == null ? "null" : m.getName()));
                }
            }
            System.out.println();
            System.out.println("t2's pokemon:");
            for(Pokemon p : battle.getTeam(1).getPokemon())
            {
                System.out.println("\t-" + p.getName());
                for(Move m : p.getMoves())
                {
                    System.out.println("\t\t-" + (m == null ? "null" : m.getName()));
                }
            }


            // With --silent all three stay null, and a null panel turns off repainting and the
            // turn delay in the loop.
            SpriteRegistry spriteRegistry = silent ? null : new SpriteRegistry(registry);
            JFrame frame = silent ? null : new JFrame("Pokemon");
            BattlePanel panel = silent ? null : new BattlePanel(battle, registry, spriteRegistry);

            if(frame != null)
            {
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(panel);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }

            boolean battleOver = false;
            // Each turn advances the counter, applies pre-turn effects, runs both agents' moves,
            // then applies post-turn effects; isOver is checked only after all four steps.
            while(!battleOver)
            {
                battle.nextTurn();
                System.out.println("turn=" + battle.getTurnNumber());

                battle.applyPreTurnConditions();

                battle.getAndApplyMoves();

                if(panel != null)
                {
                    panel.repaint();
                }

                battle.applyPostTurnConditions();

                if(panel != null)
                {
                    panel.repaint();
                }

                // wait between turns (if we are rendering)
                if(panel != null)
                {
                    // Sleeps only in rendered mode and only for positive delays; an interrupted
                    // sleep is ignored and the loop goes on.
                    if (turnDelayMs > 0)
                    {
                        try
                        {
                            TimeUnit.MILLISECONDS.sleep(turnDelayMs);
                        } catch(Exception e)
                        { }
                    }
                }

                battleOver = battle.isOver();
                System.out.println();
            }


            // Both agents receive the final view before the result is computed and before the
            // process exits.
            t1Agent.afterGameEnds(battle.getView());
            t2Agent.afterGameEnds(battle.getView());

            // if t1 has pokemon on its team and they ALL have fainted, then t2 wins
            boolean t1hasPokemon = false;
            // Null slots are skipped, and a team counts as standing if any member has not fainted.
            for(Pokemon p : battle.getTeam1().getPokemon())
            {
                if(p != null)
                {
                    t1hasPokemon = t1hasPokemon || !p.hasFainted();
                }
            }

            boolean t2hasPokemon = false;
            for(Pokemon p : battle.getTeam2().getPokemon())
            {
                if(p != null)
                {
                    t2hasPokemon = t2hasPokemon || !p.hasFainted();
                }
            }

            // With both teams fully fainted the game is a tie; if both still have a member
            // standing, the team 1 branch is reached first.
            if (!t1hasPokemon && !t2hasPokemon)
            {
                System.out.println("[RandomBattle.RESULT] tie game!");
            }

            else if (t1hasPokemon)
            {
                // team1 wins
                System.out.println("[RandomBattle.RESULT] team 1 wins!");
            }

            else if(t2hasPokemon)
            {
                // team2 wins
                System.out.println("[RandomBattle.RESULT] team 2 wins!");
            }


            if(frame != null)
            {
                // Closing the frame with EXIT_ON_CLOSE ends the JVM with status 0.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }


            // Ends the process in silent mode, where there is no frame to close.
            System.exit(0);


        } catch(Exception e)
        {
            // A failed battle ends the process with status -1, as a failed agent does.
            e.printStackTrace();
            System.exit(-1);
        }

    }

}
