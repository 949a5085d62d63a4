/*
 * Holds one battler's fixed data beside the state a battle changes, keeping per-stat, per-status
 * and per-flag values in arrays indexed by enum ordinal. makeNewPokemon derives the initial stats,
 * and recalculateCurrentStats turns stat stages back into current stats. copyOf and fromView each
 * build a pokemon with fresh move objects and a null team; PokemonView keeps a private copyOf
 * snapshot that fromView can turn back into a pokemon. When the locked move is one of the move
 * slots, each copy path keeps it the same object as that slot.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * A pokemon in battle: its fixed data, its initial stats, and the state a battle changes (current
 * stats, stat stages, status, flags, locked move, height and substitute).
 */
public class Pokemon
{

    /**
     * Read-only snapshot of a pokemon that agents see.
     */
    public static class PokemonView
    {

        /**
         * The snapshot copy; agents read it only through the view's getters.
         */
        private final Pokemon        pokemon;
        private final Team.TeamView  teamView;
        /**
         * Built from the snapshot's moves, with null slots kept null at the same index.
         */
        private final Move.MoveView[] moveViews;
        /**
         * When the locked move is one of the slots, this is the very object in moveViews, and
         * fromView depends on that identity to relink the lock.
         */
        private final Move.MoveView  activeMoveView;
        private final Move.MoveView  lastMoveHitByView;

        /**
         * Only keeps the TeamView reference, since this runs while that TeamView is being built.
         */
        public PokemonView(Pokemon pokemon, Team.TeamView teamView)
        {
            // The snapshot is a copy, so later changes to the pokemon do not show through.
            this.pokemon = Pokemon.copyOf(pokemon);
            this.teamView = teamView;
            // Same length as the move array, so slot indexes line up between pokemon and view.
            this.moveViews = new Move.MoveView[this.getPokemon().getMoves().length];
            Move.MoveView active = null;
            for(int i = 0; i < this.moveViews.length; ++i)
            {
                Move move = this.getPokemon().getMoves()[i];
                this.moveViews[i] = move == null ? null : move.getView();
                // Compares by identity; copyOf made the snapshot's locked move the same object as
                // its slot, so the match reuses that slot's view.
                if(move != null && move == this.getPokemon().getActiveMove())
                {
                    active = this.moveViews[i];
                }
            }
            // A locked move that is no slot, such as a Struggle, gets a view of its own.
            if(active == null && this.getPokemon().getActiveMove() != null)
            {
                active = this.getPokemon().getActiveMove().getView();
            }
            this.activeMoveView = active;
            // Read from the given pokemon; the snapshot shares that same reference, since copyOf
            // does not copy it.
            this.lastMoveHitByView = pokemon.getLastMoveHitBy() == null ? null : pokemon.getLastMoveHitBy().getView();
        }

        /**
         * Private, so only code inside Pokemon, such as fromView, reaches the snapshot's fields.
         */
        private Pokemon getPokemon() { return this.pokemon; }

        public final Team.TeamView getTeamView() { return this.teamView; }
        /**
         * Returns the view's own array, not a copy of it.
         */
        public final Move.MoveView[] getMoveViews() { return this.moveViews; }
        public final Move.MoveView getActiveMoveView() { return this.activeMoveView; }
        public final Move.MoveView getLastMoveHitByView() { return this.lastMoveHitByView; }
        public final int getDexIdx() { return this.getPokemon().getDexIdx(); }
        public final String getName() { return this.getPokemon().getName(); }
        public final Type getCurrentType1() { return this.getPokemon().getCurrentType1(); }
        public final Type getCurrentType2() { return this.getPokemon().getCurrentType2(); }
        public final int getLevel() { return this.getPokemon().getLevel(); }
        public final int getInitialStat(Stat stat) { return this.getPokemon().getInitialStat(stat); }
        public final int getCurrentStat(Stat stat) { return this.getPokemon().getCurrentStat(stat); }
        public final int getStatMultiplier(Stat stat) { return this.getPokemon().getStatMultiplier(stat); }
        public final NonVolatileStatus getNonVolatileStatus() { return this.getPokemon().getNonVolatileStatus(); }
        public final int getNonVolatileStatusCounter(NonVolatileStatus s) { return this.getPokemon().getNonVolatileStatusCounter(s); }
        public final boolean getFlag(Flag flag) { return this.getPokemon().getFlag(flag); }
        public final int getFlagCounter(Flag flag) { return this.getPokemon().getFlagCounter(flag); }
        public final Height getHeight() { return this.getPokemon().getHeight(); }
        public final Integer getSubstitute() { return this.getPokemon().getSubstitute(); }
        public final boolean hasFainted() { return this.getPokemon().hasFainted(); }

        /**
         * The non-null moves with PP left that are not disabled, or Struggle alone when there is none.
         */
        public final List<Move.MoveView> getAvailableMoves()
        {
            List<Move.MoveView> available = new ArrayList<Move.MoveView>(this.getMoveViews().length);
            for(Move.MoveView view : this.getMoveViews())
            {
                if(view != null && view.getPP() > 0 && view.getNumDisabledTurnsRemaining() <= 0)
                {
                    available.add(view);
                }
            }
            if(available.isEmpty())
            {
                // A fresh Struggle each call, so its view is never among getMoveViews.
                available.add(new StruggleMove().getView());
            }
            return available;
        }

    }

    private final int          dexIdx;
    private final String       name;
    private final int          level;
    /**
     * Fixed after construction; recalculateCurrentStats scales from these.
     */
    private final int[]        initialStats;
    private final Move[]       moves;
    private final Type[]       types;
    /**
     * Starts equal to the initial stats; the HP entry is the current HP that hasFainted tests.
     */
    private final int[]        currentStats;
    /**
     * Stat stages, zero at the start.
     */
    private final int[]        statMultipliers;
    private final int[]        nonVolatileStatusCounters;
    private final boolean[]    flags;
    private final int[]        flagCounters;
    /**
     * Back-reference that stays null until setTeam; copyOf and fromView leave it null.
     */
    private Team               team;
    /**
     * The move the pokemon is locked into, or null; it must be the same object as a slot in moves
     * for the copy paths to keep the link.
     */
    private Move               activeMove;
    private NonVolatileStatus  nonVolatileStatus;
    private Move               lastMoveHitBy;
    private int                lastDamageDealt;
    private boolean            statsUnchangeable;
    private Height             height;
    /**
     * The substitute's remaining HP, or null when there is none.
     */
    private Integer            substitute;

    /**
     * The moves array is kept as given, so callers pass a fresh one: makeNewPokemon clones it, and
     * copyOf and fromView build new ones.
     */
    private Pokemon(int dexIdx, String name, Type[] types, int level, int[] initialStats, Move[] moves)
    {
        this.dexIdx = dexIdx;
        this.name = name;
        // Always two entries; Arrays.copyOf pads a one-type array with a null second type.
        this.types = Arrays.copyOf(types, 2);
        this.level = level;
        this.initialStats = initialStats.clone();
        this.moves = moves;
        // A second clone, so changing current stats never touches the initial ones.
        this.currentStats = initialStats.clone();
        this.statMultipliers = new int[Stat.values().length];
        this.nonVolatileStatusCounters = new int[NonVolatileStatus.values().length];
        this.flags = new boolean[Flag.values().length];
        this.flagCounters = new int[Flag.values().length];
        this.team = null;
        this.activeMove = null;
        this.nonVolatileStatus = NonVolatileStatus.NONE;
        this.lastMoveHitBy = null;
        this.lastDamageDealt = 0;
        this.statsUnchangeable = false;
        this.height = Height.NONE;
        this.substitute = null;
    }

    public static Pokemon makeNewPokemon(int dexIdx, String name, Type[] types, int level, int[] ivs, int[] evs,
                                         int[] baseStats)
    {
        // No moves: an empty array rather than null.
        return Pokemon.makeNewPokemon(dexIdx, name, types, level, ivs, evs, baseStats, new Move[0]);
    }

    /**
     * Stats follow TeamCreator's formula; accuracy and evasion are 1.
     */
    public static Pokemon makeNewPokemon(int dexIdx, String name, Type[] types, int level, int[] ivs, int[] evs,
                                         int[] baseStats, Move[] moves)
    {
        // Requires ivs, evs and baseStats indexed by Stat ordinal with at least
        // Stat.values().length entries. Worked example: base 100, iv 15, ev 65535, level 50 gives
        // sqrt rounded up 256, /4 = 64, (115*2 + 64) = 294, 294*50/100.0 = 147; HP is 147 + 50 +
        // 10 = 207, any other stat 147 + 5 = 152.
        int[] stats = new int[Stat.values().length];
        for(Stat stat : Stat.values())
        {
            int i = stat.ordinal();
            stats[i] = (int)(((baseStats[i] + ivs[i])*2 + (int)(Math.ceil(Math.sqrt(evs[i]))/4)) * level/100.0)
                + (stat.equals(Stat.HP) ? level + 10 : 5);
        }
        // Overwrites whatever the formula gave for these two.
        stats[Stat.ACC.ordinal()] = 1;
        stats[Stat.EVASIVE.ordinal()] = 1;
        // Clones only the array; the Move objects stay shared with the caller.
        return new Pokemon(dexIdx, name, types, level, stats, moves.clone());
    }

    /**
     * A deep copy without the team back-reference; a locked move stays the copy's own move.
     */
    public static Pokemon copyOf(Pokemon other)
    {
        Move[] moves = new Move[other.getMoves().length];
        // A separate copy, used only when the locked move is not one of the slots.
        Move activeMove = other.getActiveMove() == null ? null : other.getActiveMove().copy();
        for(int i = 0; i < moves.length; ++i)
        {
            moves[i] = other.getMoves()[i] == null ? null : other.getMoves()[i].copy();
            // Identity check, so the copy's locked move points into its own moves array and not at
            // a stray duplicate.
            if(other.getMoves()[i] != null && other.getMoves()[i] == other.getActiveMove())
            {
                activeMove = moves[i];
            }
        }
        // The constructor clones the initial stats and copies the types; the current state comes
        // next from copyStateFrom.
        Pokemon p = new Pokemon(other.getDexIdx(), other.getName(), other.types, other.getLevel(), other.initialStats, moves);
        p.copyStateFrom(other);
        p.setActiveMove(activeMove);
        // Shares the same Move object rather than copying it.
        p.setLastMoveHitBy(other.getLastMoveHitBy());
        return p;
    }

    /**
     * Rebuilds a pokemon from its view; the team back-reference is left null.
     */
    public static Pokemon fromView(PokemonView view)
    {
        Move[] moves = new Move[view.getMoveViews().length];
        Move activeMove = view.getActiveMoveView() == null ? null : new Move(view.getActiveMoveView());
        for(int i = 0; i < moves.length; ++i)
        {
            moves[i] = view.getMoveViews()[i] == null ? null : new Move(view.getMoveViews()[i]);
            // The identity holds because PokemonView stored one shared view for the locked slot.
            if(view.getMoveViews()[i] != null && view.getMoveViews()[i] == view.getActiveMoveView())
            {
                activeMove = moves[i];
            }
        }
        // Fixed data and battle state come from the view's private snapshot.
        Pokemon other = view.getPokemon();
        Pokemon p = new Pokemon(other.getDexIdx(), other.getName(), other.types, other.getLevel(), other.initialStats, moves);
        p.copyStateFrom(other);
        p.setActiveMove(activeMove);
        p.setLastMoveHitBy(view.getLastMoveHitByView() == null ? null : new Move(view.getLastMoveHitByView()));
        return p;
    }

    /**
     * Copies every piece of battle state except the team, the locked move and the last move hit
     * by, which callers set themselves.
     */
    private void copyStateFrom(Pokemon other)
    {
        System.arraycopy(other.types, 0, this.types, 0, this.types.length);
        System.arraycopy(other.currentStats, 0, this.currentStats, 0, this.currentStats.length);
        System.arraycopy(other.statMultipliers, 0, this.statMultipliers, 0, this.statMultipliers.length);
        System.arraycopy(other.nonVolatileStatusCounters, 0, this.nonVolatileStatusCounters, 0, this.nonVolatileStatusCounters.length);
        System.arraycopy(other.flags, 0, this.flags, 0, this.flags.length);
        System.arraycopy(other.flagCounters, 0, this.flagCounters, 0, this.flagCounters.length);
        this.setNonVolatileStatus(other.getNonVolatileStatus());
        this.setLastDamageDealt(other.getLastDamageDealt());
        this.setStatsUnchangeable(other.getStatsUnchangeable());
        this.setHeight(other.getHeight());
        // Integer is immutable, so sharing the reference is enough.
        this.setSubstitute(other.getSubstitute());
    }

    public final int getDexIdx() { return this.dexIdx; }
    public final String getName() { return this.name; }
    public final int getLevel() { return this.level; }
    public final Move[] getMoves() { return this.moves; }
    public final Type getCurrentType1() { return this.types[0]; }
    public final Type getCurrentType2() { return this.types[1]; }
    public final int getInitialStat(Stat stat) { return this.initialStats[stat.ordinal()]; }
    public final int getCurrentStat(Stat stat) { return this.currentStats[stat.ordinal()]; }
    public final int getStatMultiplier(Stat stat) { return this.statMultipliers[stat.ordinal()]; }
    public final Team getTeam() { return this.team; }
    public final Move getActiveMove() { return this.activeMove; }
    public final NonVolatileStatus getNonVolatileStatus() { return this.nonVolatileStatus; }
    public final int getNonVolatileStatusCounter(NonVolatileStatus s) { return this.nonVolatileStatusCounters[s.ordinal()]; }
    public final boolean getFlag(Flag flag) { return this.flags[flag.ordinal()]; }
    public final int getFlagCounter(Flag flag) { return this.flagCounters[flag.ordinal()]; }
    public final Move getLastMoveHitBy() { return this.lastMoveHitBy; }
    public final int getLastDamageDealt() { return this.lastDamageDealt; }
    public final boolean getStatsUnchangeable() { return this.statsUnchangeable; }
    public final Height getHeight() { return this.height; }
    public final Integer getSubstitute() { return this.substitute; }
    /**
     * HP at or below zero counts as fainted, so overkill damage into negatives still counts.
     */
    public final boolean hasFainted() { return this.getCurrentStat(Stat.HP) <= 0; }

    /**
     * Writes the current types in place; no separate initial types are kept.
     */
    public void setCurrentTypes(Type type1, Type type2) { this.types[0] = type1; this.types[1] = type2; }
    public void setCurrentStat(Stat stat, int value) { this.currentStats[stat.ordinal()] = value; }
    /**
     * Sets a stat stage, kept within -6..+6; recalculateCurrentStats applies it.
     */
    public void setStatMultiplier(Stat stat, int stage) { this.statMultipliers[stat.ordinal()] = Math.max(-6, Math.min(6, stage)); }
    public void setTeam(Team team) { this.team = team; }
    public void setActiveMove(Move move) { this.activeMove = move; }
    public void setNonVolatileStatus(NonVolatileStatus s) { this.nonVolatileStatus = s; }
    public void setNonVolatileStatusCounter(NonVolatileStatus s, int n) { this.nonVolatileStatusCounters[s.ordinal()] = n; }
    public void setFlag(Flag flag, boolean value) { this.flags[flag.ordinal()] = value; }
    public void setFlagCounter(Flag flag, int n) { this.flagCounters[flag.ordinal()] = n; }
    public void setLastMoveHitBy(Move move) { this.lastMoveHitBy = move; }
    public void setLastDamageDealt(int damage) { this.lastDamageDealt = damage; }
    public void setStatsUnchangeable(boolean b) { this.statsUnchangeable = b; }
    public void setHeight(Height height) { this.height = height; }
    public void setSubstitute(Integer substitute) { this.substitute = substitute; }

    /**
     * Current ATK, DEF, SPD, SPATK and SPDEF become the initial value scaled by the stage:
     * (2+stage)/2 upward, 2/(2-stage) downward. HP, accuracy and evasion are left alone.
     */
    public void recalculateCurrentStats()
    {
        // HP, accuracy and evasion are left out of the loop.
        for(Stat stat : new Stat[] {Stat.ATK, Stat.DEF, Stat.SPD, Stat.SPATK, Stat.SPDEF})
        {
            int stage = this.getStatMultiplier(stat);
            // Integer arithmetic, multiply then divide: base 100 at stage +2 gives 100*4/2 = 200,
            // at -2 gives 100*2/4 = 50, at -6 gives 100*2/8 = 25, and stage 0 gives 100*2/2 = 100.
            this.setCurrentStat(stat, this.getInitialStat(stat) * Math.max(2, 2 + stage) / Math.max(2, 2 - stage));
        }
    }

    /**
     * The non-null moves with PP left that are not disabled, or Struggle alone when there is none.
     */
    public List<Move> getAvailableMoves()
    {
        List<Move> available = new ArrayList<Move>(this.getMoves().length);
        for(Move move : this.getMoves())
        {
            // A disabled move has a positive turn count; Move.apply counts it down.
            if(move != null && move.getPP() > 0 && move.getNumDisabledTurnsRemaining() <= 0)
            {
                available.add(move);
            }
        }
        if(available.isEmpty())
        {
            // A new Struggle each call, not stored in moves; its Integer.MAX_VALUE PP lets it be
            // offered without running out.
            available.add(new StruggleMove());
        }
        return available;
    }

    /**
     * Passes the TeamView that is still being built; the view only stores the reference.
     */
    public PokemonView getView(Team.TeamView teamView) { return new PokemonView(this, teamView); }

    /**
     * Pokemon are equal when their data and battle state match, so a battle rebuilt from its view
     * has equal teams; moves compare by name and PP.
     */
    @Override
    public boolean equals(Object o)
    {
        // Team, locked move, last move hit by, last damage dealt and statsUnchangeable are not
        // compared.
        boolean eq = false;
        if(o instanceof Pokemon)
        {
            Pokemon them = (Pokemon)o;
            eq = this.getDexIdx() == them.getDexIdx() && this.getName().equals(them.getName())
              && this.getLevel() == them.getLevel() && Arrays.equals(this.types, them.types)
              && Arrays.equals(this.initialStats, them.initialStats) && Arrays.equals(this.currentStats, them.currentStats)
              && Arrays.equals(this.statMultipliers, them.statMultipliers)
              && this.getNonVolatileStatus().equals(them.getNonVolatileStatus())
              && Arrays.equals(this.nonVolatileStatusCounters, them.nonVolatileStatusCounters)
              && Arrays.equals(this.flags, them.flags) && Arrays.equals(this.flagCounters, them.flagCounters)
              && this.getHeight().equals(them.getHeight()) && Objects.equals(this.getSubstitute(), them.getSubstitute())
              && this.getMoves().length == them.getMoves().length;
            for(int i = 0; eq && i < this.getMoves().length; ++i)
            {
                Move a = this.getMoves()[i];
                Move b = them.getMoves()[i];
                // Moves match on name and PP alone, so disabled turns and callback state may
                // differ between equal pokemon.
                eq = (a == null) ? b == null : (b != null && a.getName().equals(b.getName()) && a.getPP() == b.getPP());
            }
        }
        return eq;
    }

    /**
     * Uses only fields that equals also compares, so equal pokemon hash alike.
     */
    @Override
    public int hashCode() { return Objects.hash(this.getDexIdx(), this.getName(), this.getLevel()); }

}
