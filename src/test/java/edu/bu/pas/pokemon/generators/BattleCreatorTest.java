/*
 * Checks that random battle generation is reproducible and respects the requested sizes. Two
 * battles built from equally seeded generators are flattened into lists of names and compared. The
 * first battle's teams and move lists are then checked against the requested counts.
 */
package edu.bu.pas.pokemon.generators;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

public class BattleCreatorTest
{

    /** Each team's pokemon names, each followed by its move names. */
    static List<List<String>> names(Battle battle)
    {
        List<List<String>> names = new ArrayList<List<String>>();
        for(int teamIdx = 0; teamIdx < 2; ++teamIdx)
        {
            for(Pokemon p : battle.getTeam(teamIdx).getPokemon())
            {
                List<String> row = new ArrayList<String>();
                // The team index prefix stops the same species on both teams from giving identical
                // rows. Rows follow team order, then roster order, so equal lists mean equal teams
                // in the same order.
                row.add(teamIdx + ":" + p.getName());
                for(Move m : p.getMoves())
                {
                    row.add(m.getName());
                }
                names.add(row);
            }
        }
        return names;
    }

    @Test
    public void sameSeedGivesSameTeamsWithRequestedCounts() throws Exception
    {
        CoreRegistry registry = new CoreRegistry();
        Battle a = BattleCreator.makeRandomTeams(3, 5, 2, new Random(42), null, null);
        Battle b = BattleCreator.makeRandomTeams(3, 5, 2, new Random(42), null, null);
        assertEquals(names(a), names(b));
        assertEquals(3, a.getTeam(0).getPokemon().size());
        assertEquals(5, a.getTeam(1).getPokemon().size());
        for(int teamIdx = 0; teamIdx < 2; ++teamIdx)
        {
            for(Pokemon p : a.getTeam(teamIdx).getPokemon())
            {
                // Each pokemon gets the requested two moves unless its move set is smaller. The
                // move set is looked up by dex index minus one, so a pokemon with only one known
                // move expects 1.
                int expected = Math.min(2, registry.getMoveSet(p.getDexIdx() - 1).size());
                assertEquals(expected, p.getMoves().length, p.getName());
                HashSet<String> moveNames = new HashSet<String>();
                for(Move m : p.getMoves())
                {
                    moveNames.add(m.getName());
                }
                // The set size equals the move count only if no move name repeats within one
                // pokemon.
                assertEquals(expected, moveNames.size(), p.getName());
            }
        }
    }

}
