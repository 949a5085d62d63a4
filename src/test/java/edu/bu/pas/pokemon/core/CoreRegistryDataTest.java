/*
 * Checks the data CoreRegistry loads. There must be 151 pokemon rows indexed from 0, and every row
 * must have a non-empty move set naming only known moves. Sample pokemon and move rows are
 * compared with fixed type, base-stat, power, accuracy, PP, critical-ratio, priority and callback
 * values.
 */
package edu.bu.pas.pokemon.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.core.callbacks.MirrorMoveCallback;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.utils.Quadruple;

import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class CoreRegistryDataTest
{
    private static CoreRegistry registry;

    @BeforeAll
    public static void load() throws Exception
    {
        registry = new CoreRegistry();
    }

    @Test
    public void loadsAllPokemon()
    {
        assertEquals(151, registry.getNumPokemon());
        // Pokemon data is indexed from 0 here, so index 0 is dex number 1 and index 150 is dex
        // number 151.
        assertEquals("Bulbasaur", registry.getPokemonData(0).getFirst());
        assertEquals("Mew", registry.getPokemonData(150).getFirst());
    }

    @Test
    public void everyMoveSetNameIsAKnownMove()
    {
        Set<String> known = registry.getAllMoveNames();
        for(int i = 0; i < registry.getNumPokemon(); ++i)
        {
            // Move sets use the same 0-based row index as getPokemonData.
            Set<String> moveSet = registry.getMoveSet(i);
            assertFalse(moveSet.isEmpty(), "empty move set at row " + i);
            for(String name : moveSet)
            {
                assertTrue(known.contains(name), "row " + i + " names unknown move " + name);
            }
        }
        // Index 128 is used as a spot check that a row's move set holds a specific named move.
        assertTrue(registry.getMoveSet(128).contains("Splash"));
    }

    @Test
    public void pokemonRowsMatchKnownFacts()
    {
        // The Quadruple holds the name, the first type, the second type and the base stats. The
        // stats are indexed by Stat ordinal, as the lookups below show.
        Quadruple<String, Type, Type, Integer[]> charizard = registry.getPokemonData(5);
        assertEquals("Charizard", charizard.getFirst());
        assertEquals(Type.FIRE, charizard.getSecond());
        assertEquals(Type.FLYING, charizard.getThird());
        Integer[] stats = charizard.getFourth();
        assertEquals(78, stats[Stat.HP.ordinal()]);
        assertEquals(84, stats[Stat.ATK.ordinal()]);
        assertEquals(78, stats[Stat.DEF.ordinal()]);
        assertEquals(85, stats[Stat.SPATK.ordinal()]);
        assertEquals(85, stats[Stat.SPDEF.ordinal()]);
        assertEquals(100, stats[Stat.SPD.ordinal()]);

        assertEquals(Type.ELECTRIC, registry.getPokemonData(24).getSecond());
        // A pokemon with only one type stores null as its second type.
        assertNull(registry.getPokemonData(24).getThird());
    }

    @Test
    public void moveRowsMatchKnownFacts()
    {
        Move thunderbolt = registry.getMove("Thunderbolt");
        assertEquals(Type.ELECTRIC, thunderbolt.getType());
        assertEquals(Move.Category.SPECIAL, thunderbolt.getCategory());
        assertEquals(95, thunderbolt.getPower());
        assertEquals(100, thunderbolt.getAccuracy());
        assertEquals(15, thunderbolt.getPP());
        assertEquals(1, thunderbolt.getCallbacks().size());

        // Slash stores 8 as its critical-hit ratio, while the moves built by hand in these tests
        // use 0 or 1.
        assertEquals(8, registry.getMove("Slash").getCriticalHitRatio());
        assertEquals(1, registry.getMove("Quick Attack").getPriority());
        // Accuracy is an Integer and may be null; Swift has no accuracy value.
        assertNull(registry.getMove("Swift").getAccuracy());

        Move mirrorMove = registry.getMove("Mirror Move");
        assertEquals(Move.Category.STATUS, mirrorMove.getCategory());
        assertNull(mirrorMove.getPower());
        assertEquals(20, mirrorMove.getPP());
        assertEquals(1, mirrorMove.getCallbacks().size());
        assertTrue(mirrorMove.getCallbacks().get(0) instanceof MirrorMoveCallback);

        // Looking up a name that is not in the move table returns null rather than throwing.
        assertNull(registry.getMove("Struggle"));
    }
}
