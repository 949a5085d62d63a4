/*
 * Checks damage callbacks using two identical level-50 NORMAL pokemon. Hit damage must stay inside
 * the formula's random range and be recorded on the caster, the target team and the target. A miss
 * must leave all of these unset, and a substitute must take a hit in place of HP.
 * getPotentialEffects must list hit, critical-hit and miss outcomes whose probabilities sum to
 * one, without changing the input battle or drawing from its Random.
 */
package edu.bu.pas.pokemon.core.callbacks;

import static org.junit.jupiter.api.Assertions.*;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.utils.Pair;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Random;

public class DamageCallbacksTest
{
    // Level 50, all base stats 100: HP 160, ATK = DEF = 105. A 40-power NORMAL move from a
    // NORMAL caster: (22*40*105/105)/50 + 2 = 19, same-type 1.5 -> 28, random 217..255/255 -> 23..28.
    private static Move tackle(Integer accuracy, int critRatio)
    {
        // Damage is applied only when the hit check passes. On a hit, the caster's last damage
        // dealt is reset just before the new damage is applied.
        return new Move("Tackle", Type.NORMAL, Move.Category.PHYSICAL, 40, accuracy, 35, critRatio, 0)
            .addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT, new MultiCallbackCallback(
                new ResetLastDamageDealtCallback(), new DoDamageCallback(Target.OPPONENT))));
    }

    private static Battle battle(long seed)
    {
        int[] zeros = new int[Stat.values().length];
        // The first six stats have base 100 and the last two entries are 0. IVs and EVs are all
        // zero, which gives the HP 160 and ATK = DEF = 105 that the ranges above rely on.
        int[] base = {100, 100, 100, 100, 100, 100, 0, 0};
        Pokemon a = Pokemon.makeNewPokemon(1, "A", new Type[] {Type.NORMAL, null}, 50, zeros, zeros, base);
        Pokemon b = Pokemon.makeNewPokemon(2, "B", new Type[] {Type.NORMAL, null}, 50, zeros, zeros, base);
        return new Battle(new Team(new Pokemon[] {a}, null), new Team(new Pokemon[] {b}, null), new Random(seed));
    }

    private static Pokemon active(Battle battle, int idx) { return battle.getTeam(idx).getActivePokemon(); }

    @Test
    public void damageIsInFormulaRangeAndRecorded()
    {
        // Twenty seeds sample the random factor widely enough to catch damage outside the 23 to 28
        // range.
        for(long seed = 0; seed < 20; ++seed)
        {
            Battle battle = battle(seed);
            Move move = tackle(100, 0);
            move.apply(battle, 0, 1);
            int damage = 160 - active(battle, 1).getCurrentStat(Stat.HP);
            assertTrue(damage >= 23 && damage <= 28, "damage " + damage);
            assertEquals(damage, active(battle, 0).getLastDamageDealt());
            assertEquals(damage, battle.getTeam(1).getLastDamageTaken());
            // The target must record the very Move object that hit it, not an equal copy.
            assertSame(move, active(battle, 1).getLastMoveHitBy());
        }
    }

    @Test
    public void missLeavesTargetUntouched()
    {
        Battle battle = battle(7);
        // Accuracy 0 makes this first tackle miss. The target is then put IN_AIR, and even a
        // tackle with accuracy 100 must fail to reach it.
        tackle(0, 1).apply(battle, 0, 1);
        active(battle, 1).setHeight(Height.IN_AIR);
        tackle(100, 1).apply(battle, 0, 1);
        assertEquals(160, active(battle, 1).getCurrentStat(Stat.HP));
        assertEquals(0, active(battle, 0).getLastDamageDealt());
        assertEquals(0, battle.getTeam(1).getLastDamageTaken());
        assertNull(active(battle, 1).getLastMoveHitBy());
    }

    @Test
    public void substituteAbsorbsHit()
    {
        Battle battle = battle(3);
        Move sub = new Move("Sub", Type.NORMAL, Move.Category.STATUS, null, null, 10, 0, 0)
            .addCallback(new MakeSubstituteCallback());
        // Team 1 casts at team 0 here, so the substitute belongs to the pokemon that is attacked
        // later.
        sub.apply(battle, 1, 0);
        sub.apply(battle, 1, 0); // fails: already has one
        // Only one substitute was made: 160 - 120 = 40 HP moved into it, a quarter of the maximum
        // HP.
        assertEquals(120, active(battle, 1).getCurrentStat(Stat.HP));
        assertEquals(40, active(battle, 1).getSubstitute());
        tackle(100, 0).apply(battle, 0, 1);
        assertEquals(120, active(battle, 1).getCurrentStat(Stat.HP));
        int left = active(battle, 1).getSubstitute();
        // The substitute absorbs the hit's 23 to 28 damage, leaving 40 - 28 = 12 to 40 - 23 = 17.
        assertTrue(left >= 12 && left <= 17, "substitute " + left);
        // The caster's recorded damage is what the substitute lost, not any change to HP.
        assertEquals(40 - left, active(battle, 0).getLastDamageDealt());
    }

    @Test
    public void potentialEffectsSumToOneAndLeaveInputAlone()
    {
        Battle battle = battle(11);
        // Accuracy 90 allows a miss, so the outcome list has a third entry.
        List<Pair<Double, Battle> > outcomes = tackle(90, 1).getPotentialEffects(battle, 0, 1);
        assertEquals(3, outcomes.size()); // hit, critical hit, miss
        double sum = 0;
        for(Pair<Double, Battle> outcome : outcomes)
        {
            sum += outcome.getFirst();
            // Each outcome must be a new Battle, so applying one prediction cannot affect the
            // input battle or the other outcomes.
            assertNotSame(battle, outcome.getSecond());
        }
        assertEquals(1.0, sum, 1e-9);
        // average non-critical hit: 28 * 236/255 = 25
        assertEquals(135, active(outcomes.get(0).getSecond(), 1).getCurrentStat(Stat.HP));
        assertEquals(160, active(battle, 1).getCurrentStat(Stat.HP));
        assertEquals(0, active(battle, 0).getLastDamageDealt());
        assertNull(battle.getTeam(0).getLastMove());
        // A fresh Random(11) and the battle's Random give the same next value only if the battle
        // has drawn nothing yet.
        assertEquals(new Random(11).nextLong(), battle.getRandom().nextLong()); // no draws
    }
}
