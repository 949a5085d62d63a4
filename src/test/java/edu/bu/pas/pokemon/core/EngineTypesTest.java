/*
 * Exercises the core engine types directly, using pokemon spawned from the registry. It covers
 * stat values at spawn, stage changes and their reset on switching, and rebuilding a battle from
 * its view. It also covers copying a team whose last move was a switch, post-turn seed damage and
 * confusion countdown, and loading team files. One team file has an unknown move and must end
 * CustomBattle with exit status 2 in a separate JVM.
 */
package edu.bu.pas.pokemon.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.RandomBattle;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.callbacks.SetStatMultiplierCallback;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.utils.Pair;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class EngineTypesTest
{

    private static CoreRegistry registry;

    @BeforeAll
    public static void loadRegistry() throws Exception
    {
        registry = new CoreRegistry();
    }

    private static Pokemon spawn(int dexIdx, String... moves) throws Exception
    {
        Move[] ms = new Move[moves.length];
        for(int i = 0; i < moves.length; ++i)
        {
            ms[i] = registry.getMove(moves[i]);
        }
        return RandomBattle.getPokemon(registry, dexIdx, ms);
    }

    private static Battle battle(Pokemon[] team1, Pokemon[] team2)
    {
        // Both teams have null agents and the seed is fixed at 3. Moves are applied by hand, so
        // every outcome is reproducible.
        return new Battle(new Team(team1, null), new Team(team2, null), new Random(3));
    }

    @Test
    public void spawnedStatsFollowTheFormula() throws Exception
    {
        // Pikachu: base 35 HP, 55 ATK, 30 DEF, 90 SPD, 50 special; ceil(sqrt(65535))/4 = 64.
        Pokemon p = spawn(25);
        // The expected HP works out as (35 + 15) * 2 + 64 + 110 = 274. The other stats add 5
        // instead of 110.
        assertEquals((35 + 15) * 2 + 64 + 110, p.getInitialStat(Stat.HP));
        assertEquals((55 + 15) * 2 + 64 + 5, p.getInitialStat(Stat.ATK));
        assertEquals((30 + 15) * 2 + 64 + 5, p.getInitialStat(Stat.DEF));
        assertEquals((90 + 15) * 2 + 64 + 5, p.getInitialStat(Stat.SPD));
        // At stage 0 the current stat equals the initial one, so SPATK can be read either way.
        assertEquals((50 + 15) * 2 + 64 + 5, p.getCurrentStat(Stat.SPATK));
        assertEquals(1, p.getCurrentStat(Stat.ACC));
    }

    @Test
    public void stageChangeAndItsResetOnSwitch() throws Exception
    {
        Battle b = battle(new Pokemon[]{spawn(25), spawn(1)}, new Pokemon[]{spawn(4)});
        Pokemon p = b.getTeam1().getActivePokemon();
        int atk = p.getCurrentStat(Stat.ATK);
        // The callback adds 2 to the caster's attack stage. Calling apply(b, 0, 1) has team 0 cast
        // at team 1, and two stages double the stat.
        new Move("Up", Type.NORMAL, Move.Category.STATUS, null, null, 10, 1, 0)
            .addCallback(new SetStatMultiplierCallback(Target.CASTER, Stat.ATK, 2))
            .apply(b, 0, 1);
        assertEquals(atk * 2, p.getCurrentStat(Stat.ATK));

        // SwitchMove(1) moves team 0 to the pokemon at index 1. The pokemon that leaves drops its
        // stages back to 0, so its attack returns to the stored value.
        new SwitchMove(1).apply(b, 0, 1);
        assertEquals(1, b.getTeam1().getActivePokemonIdx());
        assertEquals(0, p.getStatMultiplier(Stat.ATK));
        assertEquals(atk, p.getCurrentStat(Stat.ATK));
    }

    @Test
    public void battleRebuiltFromItsViewHasEqualTeams() throws Exception
    {
        Battle b = battle(new Pokemon[]{spawn(25, "Thunder Shock", "Growl")}, new Pokemon[]{spawn(4, "Scratch")});
        // Each team uses its first move once before the view is taken, so the rebuilt battle must
        // reproduce changed HP and state, not just fresh teams.
        b.applyMoves(new Pair<Move, Move>(b.getTeam1().getActivePokemon().getMoves()[0],
                                          b.getTeam2().getActivePokemon().getMoves()[0]));
        Battle rebuilt = new Battle(b.getView());
        assertEquals(b.getTeam1(), rebuilt.getTeam1());
        assertEquals(b.getTeam2(), rebuilt.getTeam2());
    }

    @Test
    public void switchMoveSurvivesTeamCopy() throws Exception
    {
        Battle b = battle(new Pokemon[]{spawn(25), spawn(1)}, new Pokemon[]{spawn(4)});
        // The copy must keep the SwitchMove subtype, and the copied move must still switch
        // correctly when applied to a battle built from the copies.
        b.getTeam1().setLastMove(new SwitchMove(1));
        Team copy = b.getTeam1().copy();
        assertTrue(copy.getLastMove() instanceof SwitchMove);

        Battle copied = new Battle(copy, b.getTeam2().copy(), new Random(3));
        copy.getLastMove().apply(copied, 0, 1);
        assertEquals(1, copied.getTeam1().getActivePokemonIdx());
    }

    @Test
    public void postTurnCountsDownConfusionAndItsViewKeepsSeedDamage() throws Exception
    {
        Battle b = battle(new Pokemon[]{spawn(25)}, new Pokemon[]{spawn(4)});
        Pokemon p = b.getTeam1().getActivePokemon();
        p.setFlag(Flag.SEEDED, true);
        p.setFlag(Flag.CONFUSED, true);
        p.setFlagCounter(Flag.CONFUSED, 2);

        // Each resulting view of the post-turn step is a separate battle state. The pokemon's HP
        // is read after this call, so the equality also shows that the view leaves the real
        // pokemon untouched. For example, 274 HP minus 274 / 8 = 34 leaves 240.
        List<BattleView> views = b.getView().applyPostTurnConditions();
        assertEquals(1, views.size());
        assertEquals(p.getCurrentStat(Stat.HP) - p.getInitialStat(Stat.HP) / 8,
                     views.get(0).getTeam1View().getActivePokemonView().getCurrentStat(Stat.HP));

        // neither poisoned, burned nor trapped, the pokemon still comes out of confusion
        b.applyPostTurnConditions();
        // The counter started at 2, so one post-turn pass leaves the pokemon confused and the
        // second pass clears the flag.
        assertTrue(p.getFlag(Flag.CONFUSED));
        b.applyPostTurnConditions();
        assertFalse(p.getFlag(Flag.CONFUSED));
    }

    @Test
    public void teamFileWithAnUnknownMoveEndsCustomBattle(@TempDir Path dir) throws Exception
    {
        // validatePokemon ends the process, so the battle runs in a JVM of its own.
        Files.writeString(dir.resolve("unknown_move.csv"), "dexIdx,level,move1,move2,move3,move4,hpIV,atkIV,defIV,spdIV,spatkIV,spdefIV,hpEV,atkEV,defEV,spdEV,spatkEV,spdefEV\n"
                          + "25,100,Thunderbolt,Thunder Punchy,null,null,15,15,15,15,15,15,65535,65535,65535,65535,65535,65535\n");
        // The child process uses the java binary of the running JVM and the test classpath plus
        // the temp directory. This lets CustomBattle find the new CSV as a classpath resource by
        // its bare name. Its combined output is discarded so a full pipe cannot block it.
        Process battle = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path") + File.pathSeparator + dir,
            "edu.bu.pas.pokemon.CustomBattle", "unknown_move.csv", "teams/team2.csv", "-s")
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // waitFor blocks until the child exits and returns its exit status.
        assertEquals(2, battle.waitFor());
    }

    @Test
    public void teamFileKeepsEachPokemonsOwnMoves()
    {
        // Pikachu and Mew (dex 151), each with four moves from its own move set.
        Team team = Team.fromFile(registry, "teams/own_moves.csv", null);
        // Each of the two pokemon must keep exactly the four moves listed on its own row.
        assertEquals(2, team.getPokemon().size());
        for(Pokemon p : team.getPokemon())
        {
            assertEquals(4, p.getMoves().length, p.getName());
        }
        // The second pokemon's third move slot, index 2, must be the named move, so moves are not
        // shifted or shared between rows.
        assertEquals("Metronome", team.getPokemon().get(1).getMoves()[2].getName());
    }

}
