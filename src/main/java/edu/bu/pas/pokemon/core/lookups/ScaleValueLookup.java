package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;

import java.util.Random;

/**
 * A percent of another lookup's value: exactly low percent when low equals high, otherwise a
 * percent drawn uniformly from [low, high) with battle.getRandom(). For example 25 gives a quarter,
 * 200 doubles the value.
 */
public class ScaleValueLookup
    extends Lookup
{

    /**
     * Always draws the middle of a range; used to read a lookup's expected value.
     */
    private static final Random MIDPOINT_RANDOM = new Random()
    {
        // Only nextDouble is overridden, so any other draw on this Random still behaves like a
        // normal generator.
        @Override
        public double nextDouble() { return 0.5; }
    };

    private final Lookup lookup;
    private final double lowPercent;
    private final double highPercent;

    public ScaleValueLookup(Lookup lookup, double lowPercent, double highPercent)
    {
        this.lookup = lookup;
        this.lowPercent = lowPercent;
        this.highPercent = highPercent;
    }

    public final Lookup getLookup() { return this.lookup; }
    public final double getLowPercent() { return this.lowPercent; }
    public final double getHighPercent() { return this.highPercent; }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        double percent = this.getLowPercent();
        // Equal bounds skip the draw, so a fixed percent takes nothing from the battle's Random
        // and later draws stay the same.
        if(this.getLowPercent() != this.getHighPercent())
        {
            // For example, low 85 and high 100 with a draw of 0.5 give 85 + 0.5 * 15 = 92.5
            // percent.
            percent += battle.getRandom().nextDouble() * (this.getHighPercent() - this.getLowPercent());
        }
        // A value of 80 at 25 percent gives 80 * 25 / 100 = 20.
        return this.getLookup().getValue(battle, move, casterIdx, opponentIdx) * percent / 100.0;
    }

    /**
     * The lookup's value with every random percent at the middle of its range, read without
     * drawing from the battle's Random (which battle copies share). For getPotentialEffects.
     */
    public static double getExpectedValue(Lookup lookup, Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        // a view of the same teams whose Random always gives the midpoint
        Battle probe = new Battle(battle.getTeam1(), battle.getTeam2(), MIDPOINT_RANDOM, battle.getTurnNumber());
        // Nested ScaleValueLookups inside lookup also receive the probe, so their percents sit at
        // the midpoint too.
        return lookup.getValue(probe, move, casterIdx, opponentIdx);
    }

}
