/*
 * Drives the team-creator Swing panels end to end. A fresh registry is injected into TeamCreator's
 * static field, and the two columns are built. Widgets are then clicked and set, found by type in
 * layout order. A one-pokemon team is saved to a CSV file. The test checks the raw saved row, then
 * reloads the file through Team.fromFile to confirm that species, level and moves survive the
 * round trip.
 */
package edu.bu.pas.pokemon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;

public class TeamCreatorTest
{

    /**
     * Every component of the given type under the container, in layout order.
     */
    private static <T> List<T> find(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<T>();
        for(Component c : container.getComponents())
        {
            if(type.isInstance(c))
            {
                found.add(type.cast(c));
            }
            // The search is depth-first and recurses after the match check, so a matching
            // container comes before its own descendants. Indexes into the returned list therefore
            // depend on the exact nesting of the panels.
            if(c instanceof Container)
            {
                found.addAll(find((Container)c, type));
            }
        }
        return found;
    }

    @Test
    public void savedTeamLoadsBack() throws Exception
    {
        CoreRegistry registry = new CoreRegistry();
        // Passing null as the instance works only because the field is static. Setting it gives
        // TeamCreator the same registry that the reload at the end uses.
        Field field = TeamCreator.class.getDeclaredField("registry");
        field.setAccessible(true);
        field.set(null, registry);

        // Team.fromFile reads from the classpath, so the file goes beside the test's own team.
        Path teamPath = Paths.get(ClassLoader.getSystemResource("teams/own_moves.csv").toURI()).resolveSibling("created.csv");
        JPanel first = new JPanel();
        JPanel second = new JPanel();
        second.setLayout(new BoxLayout(second, BoxLayout.Y_AXIS));
        TeamCreator.createFirstColumn(first, second, teamPath.toString());

        List<JButton> buttons = find(first, JButton.class);
        buttons.get(2).doClick(); // the first pokemon, after File Browser and Save Team

        List<JComboBox> boxes = find(second, JComboBox.class);
        // Charmander's Flamethrower goes with it: Pikachu cannot learn it
        boxes.get(0).setSelectedItem("Charmander");
        boxes.get(2).setSelectedItem("Flamethrower");
        // If the move box were not cleared, the saved row would still name the old move. The
        // prefix check below expects null in the remaining three move slots.
        boxes.get(0).setSelectedItem("Pikachu");
        find(second, JSpinner.class).get(0).setValue(42);
        boxes.get(1).setSelectedItem("Thunderbolt");
        // Index 1 is the Save Team button, which writes to the path passed to createFirstColumn.
        buttons.get(1).doClick();
        String row = Files.readAllLines(teamPath).get(1);
        assertTrue(row.startsWith("25,42,Thunderbolt,null,null,null,"), row);

        Team team = Team.fromFile(registry, "teams/created.csv", null);
        assertEquals(1, team.getPokemon().size());
        Pokemon pikachu = team.getPokemon().get(0);
        assertEquals("Pikachu", pikachu.getName());
        assertEquals(42, pikachu.getLevel());
        List<String> moves = new ArrayList<String>();
        // Empty move slots come back as null entries in the moves array, so only real moves are
        // collected for comparison.
        for(Move move : pikachu.getMoves())
        {
            if(move != null)
            {
                moves.add(move.getName());
            }
        }
        assertEquals(List.of("Thunderbolt"), moves);
    }

}
