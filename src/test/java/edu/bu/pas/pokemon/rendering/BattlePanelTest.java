/*
 * Renders a small random battle into an offscreen image before and after one turn. It passes if
 * the preferred size exceeds 100 pixels each way and painting raises no exception.
 */
package edu.bu.pas.pokemon.rendering;

import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.generators.BattleCreator;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class BattlePanelTest
{

    @Test
    public void paintsBattleIntoImage() throws Exception
    {
        CoreRegistry registry = new CoreRegistry();
        Battle battle = BattleCreator.makeRandomTeams(2, 2, 4, new Random(1), null, null);
        BattlePanel panel = new BattlePanel(battle, registry, new SpriteRegistry(registry));
        // The panel is never placed in a window, so it is sized by hand to its preferred size, and
        // the image below takes its dimensions from that.
        panel.setSize(panel.getPreferredSize());
        assertTrue(panel.getWidth() > 100 && panel.getHeight() > 100);

        BufferedImage img = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        panel.paint(g);
        battle.nextTurn();
        panel.paint(g);
        g.dispose();
    }

}
