/*
 * Checks callbacks that span turns or cap values. A two-turn move stores itself as the active move
 * and spends PP only when it finishes. A multi-turn move runs two or three turns, then confuses
 * its caster. Predictions for a locked move are checked, as is freezing the caster, which cancels
 * its move. Timed sleep must seed its counter, and stat stages must clamp and stop changing once
 * locked.
 */
package edu.bu.pas.pokemon.core.callbacks;

import static org.junit.jupiter.api.Assertions.*;

import edu.bu.pas.pokemon.core.*;
import edu.bu.pas.pokemon.core.enums.*;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.*;

import org.junit.jupiter.api.Test;

public class TurnCallbacksTest
{
    private static Battle battle(long seed, Move... mine)
    {
        // IVs, EVs and base stats are all 50 for all eight entries, so both pokemon are identical
        // apart from their moves.
        int[] s = new int[8];
        Arrays.fill(s, 50);
        Type[] t = {Type.NORMAL, null};
        return new Battle(new Team(new Pokemon[]{Pokemon.makeNewPokemon(1, "A", t, 50, s, s, s, mine)}, null),
                          new Team(new Pokemon[]{Pokemon.makeNewPokemon(2, "B", t, 50, s, s, s, new Move[0])}, null),
                          new Random(seed));
    }

    private static Move move(String name, Callback c)
    {
        // Every helper move starts with 10 PP, as the PP assertions below show.
        return new Move(name, Type.NORMAL, Move.Category.PHYSICAL, 40, null, 10, 1, 0).addCallback(c);
    }

    @Test
    public void twoTurnMoveLocksThenUnlocks()
    {
        Move fly = move("Fly", new TwoTurnCallback(new SetHeightCallback(Target.CASTER, Height.IN_AIR),
                                                   new DoFixedDamageCallback(Target.OPPONENT, 10)));
        Battle b = battle(1, fly);
        Pokemon me = b.getTeam(0).getActivePokemon(), foe = b.getTeam(1).getActivePokemon();
        int hp = foe.getCurrentStat(Stat.HP);
        // Null as the second element means team 2 uses no move this turn.
        b.applyMoves(new Pair<>(fly, null));
        assertSame(fly, me.getActiveMove());
        assertEquals(Height.IN_AIR, me.getHeight());
        assertEquals(hp, foe.getCurrentStat(Stat.HP));
        // PP is still 10 after the first turn; it is spent only when the move completes.
        assertEquals(10, fly.getPP());
        // The battle keeps the locked move as team 0's next move, so replaying getMoves()
        // continues it without a new choice.
        assertSame(fly, b.getMoves().getFirst());
        b.applyMoves(b.getMoves());
        assertNull(me.getActiveMove());
        // The fixed 10 damage lands only on the second turn and clears the lock.
        assertEquals(hp - 10, foe.getCurrentStat(Stat.HP));
        assertEquals(9, fly.getPP());
    }

    @Test
    public void multiTurnMoveRunsTwoOrThreeTurnsThenConfusesCaster()
    {
        Set<Integer> seen = new HashSet<>();
        Random seeds = new Random(7); // Random(0), Random(1).. start alike
        for(int i = 0; i < 30; ++i)
        {
            Move rage = move("Rage", new MultiTurnCallback(2, 3, new DoFixedDamageCallback(Target.OPPONENT, 5),
                                                           new SetFlagCallback(Target.CASTER, Flag.CONFUSED, 2, 5)));
            Battle b = battle(seeds.nextLong(), rage);
            Pokemon me = b.getTeam(0).getActivePokemon(), foe = b.getTeam(1).getActivePokemon();
            int hp = foe.getCurrentStat(Stat.HP);
            b.applyMoves(new Pair<>(rage, null));
            int turns = 1;
            // The 10-turn cap turns a lock that never releases into a failed assertion instead of
            // an endless loop.
            while(me.getActiveMove() != null && turns < 10)
            {
                assertSame(rage, b.getMoves().getFirst());
                assertFalse(me.getFlag(Flag.CONFUSED));
                b.applyMoves(b.getMoves());
                ++turns;
            }
            seen.add(turns);
            // Each turn deals exactly 5 damage, and PP drops once for the whole run, so 10 becomes
            // 9.
            assertEquals(hp - 5 * turns, foe.getCurrentStat(Stat.HP));
            assertEquals(9, rage.getPP());
            assertTrue(me.getFlag(Flag.CONFUSED));
            // The confusion counter must fall within the 2 to 5 range given to SetFlagCallback.
            assertTrue(me.getFlagCounter(Flag.CONFUSED) >= 2 && me.getFlagCounter(Flag.CONFUSED) <= 5);
        }
        // Over 30 seeds, both a two-turn and a three-turn run must occur, and no other length.
        assertEquals(Set.of(2, 3), seen);
    }

    @Test
    public void lockedMovePredictionsSumToOneAndLeaveInputAlone()
    {
        Move rage = move("Rage", new MultiTurnCallback(2, 4, new DoFixedDamageCallback(Target.OPPONENT, 5)));
        Battle b = battle(3, rage);
        List<Pair<Double, Battle>> out = rage.getPotentialEffects(b, 0, 1);
        assertEquals(1.0, out.stream().mapToDouble(Pair::getFirst).sum(), 1e-9);
        assertNull(b.getTeam(0).getActivePokemon().getActiveMove());
        for(Pair<Double, Battle> o : out)
        {
            Pokemon p = o.getSecond().getTeam(0).getActivePokemon();
            // Each outcome holds its own copies, so the active move is compared against the copied
            // pokemon's own move object.
            assertSame(p.getMoves()[0], p.getActiveMove());
        }
        // a frozen caster drops its move and resets it
        rage.apply(b, 0, 1);
        // Team 1 casts at team 0, so the frozen pokemon is the one locked into the move.
        new DoNonVolatileStatusCallback(Target.OPPONENT, NonVolatileStatus.FREEZE).applyEffects(b, rage, 1, 0);
        assertNull(b.getTeam(0).getActivePokemon().getActiveMove());
        // Freezing also resets the callback's turns left to 0, so the move starts fresh if it is
        // used again.
        assertEquals(0, ((MultiTurnCallback)rage.getCallbacks().get(0)).getTurnsLeft());
    }

    @Test
    public void timedSleepSeedsItsTurnCounter()
    {
        Battle b = battle(1);
        // Passing null as the move shows that this callback does not need a Move to apply the
        // status.
        new DoTimedNonVolatileStatusCallback(Target.OPPONENT, NonVolatileStatus.SLEEP, 3).applyEffects(b, null, 0, 1);
        Pokemon foe = b.getTeam(1).getActivePokemon();
        assertEquals(NonVolatileStatus.SLEEP, foe.getNonVolatileStatus());
        assertEquals(3, foe.getNonVolatileStatusCounter(NonVolatileStatus.SLEEP));
    }

    @Test
    public void statStagesClampAndStopOnceUnchangeable()
    {
        Battle b = battle(1);
        Pokemon me = b.getTeam(0).getActivePokemon();
        int atk = me.getCurrentStat(Stat.ATK);
        new SetStatMultiplierCallback(Target.CASTER, Stat.ATK, 9).applyEffects(b, null, 0, 1);
        assertEquals(6, me.getStatMultiplier(Stat.ATK));
        // A request for +9 clamps to +6, and stage +6 is four times the stage-0 stat.
        assertEquals(atk * 4, me.getCurrentStat(Stat.ATK));
        new SetStatsUnchangeableCallback(Target.CASTER).applyEffects(b, null, 0, 1);
        // Once the stats are unchangeable, a -2 change is ignored and the stage stays at +6.
        new SetStatMultiplierCallback(Target.CASTER, Stat.ATK, -2).applyEffects(b, null, 0, 1);
        assertEquals(6, me.getStatMultiplier(Stat.ATK));
        // Equal bounds at Integer.MAX_VALUE must give exactly that counter, so a one-value range
        // at the top of int is handled.
        new SetFlagCallback(Target.OPPONENT, Flag.SEEDED, Integer.MAX_VALUE, Integer.MAX_VALUE).applyEffects(b, null, 0, 1);
        assertEquals(Integer.MAX_VALUE, b.getTeam(1).getActivePokemon().getFlagCounter(Flag.SEEDED));
    }
}
