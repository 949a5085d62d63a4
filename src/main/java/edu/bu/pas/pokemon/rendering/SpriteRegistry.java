package edu.bu.pas.pokemon.rendering;

import edu.bu.pas.pokemon.core.CoreRegistry;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * One sprite per pokemon, looked up by dex number. There is no art, so every sprite is a blank
 * placeholder: a plain grey square made in code (no image files are read).
 */
public class SpriteRegistry
{

    /**
     * Width and height of every sprite in pixels.
     */
    public static final int         SPRITE_SIZE = 96;

    /**
     * Index i holds the sprite of dex number i + 1.
     */
    private final BufferedImage[]   sprites;

    public SpriteRegistry(CoreRegistry registry)
    {
        // There is one slot per pokemon the registry holds, so dex 1 goes in slot 0 and dex 151 in
        // slot 150.
        this.sprites = new BufferedImage[registry.getNumPokemon()];
        for(int i = 0; i < this.sprites.length; ++i)
        {
            BufferedImage img = new BufferedImage(SpriteRegistry.SPRITE_SIZE, SpriteRegistry.SPRITE_SIZE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.LIGHT_GRAY);
            g.fillRect(0, 0, SpriteRegistry.SPRITE_SIZE, SpriteRegistry.SPRITE_SIZE);
            // Each sprite gets its own drawing context, which is released once the fill is done.
            g.dispose();
            this.sprites[i] = img;
        }
    }

    /**
     * getSprite reads this array at dexIdx - 1. A dex number of 0, or one above getNumPokemon(),
     * throws ArrayIndexOutOfBoundsException.
     */
    private BufferedImage[] getSprites() { return this.sprites; }

    /**
     * The sprite of the pokemon with this (1-based) dex number.
     */
    public BufferedImage getSprite(int dexIdx) { return this.getSprites()[dexIdx - 1]; }

}
