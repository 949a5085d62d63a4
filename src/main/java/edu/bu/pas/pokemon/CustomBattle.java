/*
 * Runs one battle between two agents whose teams are read from two CSV paths given on the command
 * line. main parses the arguments, builds each agent by reflection through getAgent, and passes
 * the whole parsed namespace to each agent's initialize. It then builds the Battle with
 * Battle.fromFiles, prints both rosters and, unless silent, opens a Swing window. Each turn runs
 * nextTurn, pre-turn conditions, moves and post-turn conditions until isOver is true. Both agents
 * are then told the game ended, the result is printed, and the process exits with 0, or with -1 on
 * any exception.
 */
package edu.bu.pas.pokemon;

import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.rendering.BattlePanel;
import edu.bu.pas.pokemon.rendering.SpriteRegistry;

import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.Namespace;

/**
 * An implementation of a battle between two agents.
 *
 * In this battle, we let each team of pokemon to be set up by the user (via .csv files)
 */
public class CustomBattle
{

    public static final long SEED = 12345;

    /**
     * Loads the class by its fully qualified name and calls its public no-argument constructor. A
     * missing class, a missing constructor, a constructor that throws or a class that is not an
     * Agent (ClassCastException) all land in the catch, which exits the JVM with -1, so callers
     * never receive the null default.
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
     * Wraps CoreRegistry.spawnPokemon with a fixed stat spread; any exception from the registry,
     * such as an unknown id, propagates to the caller.
     */
    public static Pokemon getPokemon(final CoreRegistry registry, int id,
                                     Move[] moves) throws Exception
    {
        // Spawns at level 100 with IVs of 15 and EVs of 65535 in the six battle stats; accuracy and
        // evasion, the last two slots, are 1.
        return registry.spawnPokemon(id, 100, new int[]{15,15,15,15,15,15,1,1}, new int[]{65535,65535,65535,65535,65535,65535,1,1}, moves);
    }

    /**
     * Order matters: the agents are built and initialized before the battle exists, then the
     * battle is loaded, rendered and played, and the agents are notified only after the loop ends.
     */
    public static void main(String[] args)
    {


        // argparse4j uses "Main" as the program name in usage output, and defaultHelp(true) adds
        // each default value to the help text.
        ArgumentParser parser = ArgumentParsers.newFor("Main")
                .build()
                .defaultHelp(true)
                .description("Play a Pokemon battle where the two teams (and agents) are configurable!");
        // Positional arguments with no default, so parsing fails unless both CSV paths are given.
        parser.addArgument("t1FilePath")
                .type(String.class)
                .help("path to team1's .csv file (including filename)");
        parser.addArgument("t2FilePath")
                .type(String.class)
                .help("path to team2's .csv file (including filename)");
        parser.addArgument("--t1Agent")
                .type(String.class)
                .setDefault("edu.bu.pas.pokemon.agents.RandomAgent")
                .help("Specify fully-qualified class for team1's agent");
        parser.addArgument("--t2Agent")
                .type(String.class)
                .setDefault("edu.bu.pas.pokemon.agents.RandomAgent")
                .help("Specify fully-qualified class for team2's agent");
        // main never reads this value; it reaches agents only because the full namespace is passed
        // to initialize.
        parser.addArgument("--inFile")
                .type(String.class)
                .setDefault("")
                .help("params file that a learning agent loads in initialize (empty: none)");
        parser.addArgument("-s", "--silent")
                .action(Arguments.storeTrue());
        // The Long type matches the 0L default, so the cast to Long at the unboxing below holds
        // whether or not -t is given.
        parser.addArgument("-t", "--turnDelayMS")
                .type(Long.class)
                .setDefault(0L)
                .help("delay between each turn of the game in milliseconds");
        // On bad or missing arguments, argparse4j prints the error and exits the process, so the
        // code below always has a complete namespace.
        Namespace ns = parser.parseArgsOrFail(args);


        // These calls sit outside the try, so a bad agent class ends the run through getAgent's
        // own exit rather than the catch at the end of main.
        Agent t1Agent = getAgent((String)(ns.get("t1Agent")));
        Agent t2Agent = getAgent((String)(ns.get("t2Agent")));
        t1Agent.initialize(ns);
        t2Agent.initialize(ns);

        String team1FilePath = (String)(ns.get("t1FilePath"));
        String team2FilePath = (String)(ns.get("t2FilePath"));

        // storeTrue stores Boolean.TRUE when the flag is present and false otherwise, so the
        // unboxing cast cannot meet null.
        boolean silent = (boolean)(ns.get("silent"));
        long turnDelayMs = (Long)(ns.get("turnDelayMS"));

        try
        {

            // The one registry is shared by the file loader, the sprite registry and the panel.
            CoreRegistry registry = new CoreRegistry();

            // Both teams and agents are bound here; every failure from this point on is caught
            // below, printed, and ends the process with status -1.
            Battle battle = Battle.fromFiles(registry, team1FilePath, team2FilePath, t1Agent, t2Agent);
            System.out.println("loaded t1=" + t1Agent.getClass() + " w/ config=" + team1FilePath);
            System.out.println("loaded t2=" + t2Agent.getClass() + " w/ config=" + team2FilePath);
            System.out.println();
            System.out.println("t1's pokemon:");
            // Prints each Pokemon with its move slots; an empty move slot prints as "null" rather
            // than throwing.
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


            // In silent mode all three stay null, and the loop below treats a null panel as the
            // signal to skip repainting and the turn delay.
            SpriteRegistry spriteRegistry = silent ? null : new SpriteRegistry(registry);
            JFrame frame = silent ? null : new JFrame("Pokemon");
            BattlePanel panel = silent ? null : new BattlePanel(battle, registry, spriteRegistry);

            if(frame != null)
            {
                // EXIT_ON_CLOSE means closing the window by hand ends the JVM in the middle of a
                // battle.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(panel);
                frame.pack();
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
            }

            // isOver is checked only after a full turn, so at least one turn always runs.
            boolean battleOver = false;
            while(!battleOver)
            {
                battle.nextTurn();
                System.out.println("turn=" + battle.getTurnNumber());

                battle.applyPreTurnConditions();

                battle.getAndApplyMoves();

                if(panel != null)
                {
                    // Repainting after the moves and again after the post-turn conditions shows
                    // both stages; Swing may merge the two requests if they arrive close together.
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
                    // The delay only applies when rendering, so -t has no effect with --silent; a
                    // delay of 0 or less skips the sleep, and an interrupted sleep is ignored.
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


            // Both agents receive a view of the finished battle, for example so a learning agent
            // can update before exit.
            t1Agent.afterGameEnds(battle.getView());
            t2Agent.afterGameEnds(battle.getView());

            // if t1 has pokemon on its team and they ALL have fainted, then t2 wins
            boolean t1hasPokemon = false;
            // A team counts as still standing if any non-null member has not fainted; if team 1 is
            // all fainted and team 2 has one member left, "team 2 wins" is printed.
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

            // Team 1 is tested first, so if both teams still have a standing member when isOver
            // returns true, team 1 is reported as the winner.
            if (!t1hasPokemon && !t2hasPokemon)
            {
                System.out.println("[Pool.RESULT] tie game!");
            }

            else if (t1hasPokemon)
            {
                // team1 wins
                System.out.println("[Pool.RESULT] team 1 wins!");
            }

            else if(t2hasPokemon)
            {
                // team2 wins
                System.out.println("[Pool.RESULT] team 2 wins!");
            }


            if(frame != null)
            {
                // A WINDOW_CLOSING event on a frame set to EXIT_ON_CLOSE also ends the JVM, with
                // status 0.
                frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }


            // Needed in silent mode, where no frame exists to end the process.
            System.exit(0);


        } catch(Exception e)
        {
            // Catches failures from loading the team files, building the window or any turn.
            e.printStackTrace();
            System.exit(-1);
        }

    }

}
