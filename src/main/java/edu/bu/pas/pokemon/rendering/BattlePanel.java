package edu.bu.pas.pokemon.rendering;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Stat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Shows a battle: the turn number, then one row per team with the active pokemon's sprite, name,
 * HP bar, current and initial HP, and nonvolatile status. Everything is read from the battle at
 * paint time, so each repaint shows the battle as it is then.
 */
public class BattlePanel
    extends JPanel
{

    /**
     * Space in pixels around and between the parts of the panel.
     */
    private static final int         MARGIN = 10;

    private final Battle             battle;
    private final CoreRegistry       registry;
    private final SpriteRegistry     spriteRegistry;

    public BattlePanel(Battle battle, CoreRegistry registry, SpriteRegistry spriteRegistry)
    {
        this.battle = battle;
        this.registry = registry;
        this.spriteRegistry = spriteRegistry;
        this.setBackground(Color.WHITE);

        // The text column is as wide as the widest line can get, so the window never cuts it off.
        FontMetrics fm = this.getFontMetrics(this.getFont());
        // The size is computed once from the font at construction. The 9999 sample allows HP of up
        // to four digits.
        int textWidth = Math.max(fm.stringWidth("Team 2: " + this.getRegistry().getLongestPokemonName()),
                                 fm.stringWidth("HP: 9999 / 9999 (fainted)"));
        for(NonVolatileStatus status : NonVolatileStatus.values())
        {
            textWidth = Math.max(textWidth, fm.stringWidth("Status: " + status));
        }
        // Width is sprite plus text column plus three margins. Height is the turn line, both team
        // rows and four margins, matching the layout in paintComponent.
        this.setPreferredSize(new Dimension(3 * MARGIN + SpriteRegistry.SPRITE_SIZE + textWidth,
                                            fm.getHeight() + 4 * MARGIN + 2 * this.getRowHeight(fm)));
    }

    private Battle getBattle() { return this.battle; }
    private CoreRegistry getRegistry() { return this.registry; }
    private SpriteRegistry getSpriteRegistry() { return this.spriteRegistry; }

    /**
     * Height of one team's row: the sprite, or four lines of text if they are taller.
     */
    private int getRowHeight(FontMetrics fm) { return Math.max(SpriteRegistry.SPRITE_SIZE, 4 * fm.getHeight()); }

    @Override
    protected void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D)graphics;
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics(this.getFont());
        int lineHeight = fm.getHeight();

        g.setColor(Color.BLACK);
        g.drawString("Turn " + this.getBattle().getTurnNumber(), MARGIN, MARGIN + fm.getAscent());

        for(int teamIdx = 0; teamIdx < 2; ++teamIdx)
        {
            Pokemon pokemon = this.getBattle().getTeam(teamIdx).getActivePokemon();
            // Each row starts below the turn line and one margin, and each later row sits one row
            // height plus a margin further down.
            int top = 2 * MARGIN + lineHeight + teamIdx * (MARGIN + this.getRowHeight(fm));
            int textX = 2 * MARGIN + SpriteRegistry.SPRITE_SIZE;
            // Clamped so negative HP draws an empty bar and prints 0.
            int hp = Math.max(0, pokemon.getCurrentStat(Stat.HP));
            int maxHp = pokemon.getInitialStat(Stat.HP);

            g.drawImage(this.getSpriteRegistry().getSprite(pokemon.getDexIdx()), MARGIN, top, null);
            g.setColor(Color.BLACK);
            g.drawString("Team " + (teamIdx + 1) + ": " + pokemon.getName(), textX, top + fm.getAscent());

            // HP bar, one line high, spanning the text column.
            int barWidth = this.getWidth() - textX - MARGIN;
            int barY = top + lineHeight + 2;
            g.setColor(Color.DARK_GRAY);
            g.drawRect(textX, barY, barWidth, lineHeight - 4);
            // Green above half HP, orange above a fifth, red otherwise. Integer comparison avoids
            // division, e.g. 30 of 100 is orange.
            g.setColor(hp * 2 > maxHp ? Color.GREEN.darker() : (hp * 5 > maxHp ? Color.ORANGE : Color.RED));
            // The cast to long keeps barWidth * hp from overflowing, and Math.max(1, maxHp) keeps
            // a zero maximum from dividing by zero.
            g.fillRect(textX + 1, barY + 1, (int)((long)(barWidth - 1) * hp / Math.max(1, maxHp)), lineHeight - 5);

            g.setColor(Color.BLACK);
            g.drawString("HP: " + hp + " / " + maxHp + (pokemon.hasFainted() ? " (fainted)" : ""),
                         textX, top + 2 * lineHeight + fm.getAscent());
            g.drawString("Status: " + pokemon.getNonVolatileStatus(), textX, top + 3 * lineHeight + fm.getAscent());
        }
    }

}
