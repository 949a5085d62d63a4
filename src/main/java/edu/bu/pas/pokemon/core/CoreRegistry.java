/*
 * Builds an in-memory catalogue of species and moves from CSV resources on the classpath, and
 * hands out species data, move copies and per-species move sets. The constructor loads species
 * first, then moves, then move sets, because the move-set loader takes its loop bound from the
 * species list. It then scans the names for the longest one. Each move loader reads one CSV table,
 * turns its first eight columns into a Move through a shared helper, and attaches a tree of
 * callbacks built from the other columns before storing it by name, so a later loader replaces an
 * earlier entry with the same name. The public spawn and validation methods take a 1-based dex
 * number, while the data and move-set getters take a 0-based list index.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.callbacks.BideCallback;
import edu.bu.pas.pokemon.core.callbacks.Callback;
import edu.bu.pas.pokemon.core.callbacks.CopyTypesCallback;
import edu.bu.pas.pokemon.core.callbacks.DisableCallback;
import edu.bu.pas.pokemon.core.callbacks.DoDamageCallback;
import edu.bu.pas.pokemon.core.callbacks.DoFixedDamageCallback;
import edu.bu.pas.pokemon.core.callbacks.DoNonVolatileStatusCallback;
import edu.bu.pas.pokemon.core.callbacks.DoNothingCallback;
import edu.bu.pas.pokemon.core.callbacks.DoOneOfNonVolatileStatusCallback;
import edu.bu.pas.pokemon.core.callbacks.DoTimedNonVolatileStatusCallback;
import edu.bu.pas.pokemon.core.callbacks.HealCurrentNonVolatileStatusCallback;
import edu.bu.pas.pokemon.core.callbacks.IfNoSubstituteCallback;
import edu.bu.pas.pokemon.core.callbacks.MakeBarrierCallback;
import edu.bu.pas.pokemon.core.callbacks.MakeSubstituteCallback;
import edu.bu.pas.pokemon.core.callbacks.MetronomeCallback;
import edu.bu.pas.pokemon.core.callbacks.MirrorMoveCallback;
import edu.bu.pas.pokemon.core.callbacks.MultiCallbackCallback;
import edu.bu.pas.pokemon.core.callbacks.MultiTurnCallback;
import edu.bu.pas.pokemon.core.callbacks.RandomSwitchCallback;
import edu.bu.pas.pokemon.core.callbacks.RecoverCallback;
import edu.bu.pas.pokemon.core.callbacks.RepeatedWithinThisTurnCallback;
import edu.bu.pas.pokemon.core.callbacks.ResetLastDamageDealtCallback;
import edu.bu.pas.pokemon.core.callbacks.ResetStatMultiplierCallback;
import edu.bu.pas.pokemon.core.callbacks.SetFlagCallback;
import edu.bu.pas.pokemon.core.callbacks.SetHeightCallback;
import edu.bu.pas.pokemon.core.callbacks.SetStatMultiplierCallback;
import edu.bu.pas.pokemon.core.callbacks.SetStatsUnchangeableCallback;
import edu.bu.pas.pokemon.core.callbacks.StochasticCallback;
import edu.bu.pas.pokemon.core.callbacks.StochasticIfMoveHitsCallback;
import edu.bu.pas.pokemon.core.callbacks.TwoTurnCallback;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Height;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.core.lookups.CurrentStatLookup;
import edu.bu.pas.pokemon.core.lookups.FixedValueLookup;
import edu.bu.pas.pokemon.core.lookups.IfLastMoveHitByWasThisCategoryLookup;
import edu.bu.pas.pokemon.core.lookups.IfPokemonHasHeightLookup;
import edu.bu.pas.pokemon.core.lookups.InitialStatLookup;
import edu.bu.pas.pokemon.core.lookups.LastDamageDealtLookup;
import edu.bu.pas.pokemon.core.lookups.LevelLookup;
import edu.bu.pas.pokemon.core.lookups.Lookup;
import edu.bu.pas.pokemon.core.lookups.ScaleValueLookup;
import edu.bu.pas.pokemon.utils.Quadruple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CoreRegistry
{
	/**
	 * Resource path prefix that readCSV resolves through the system class loader, so the CSV files
	 * must sit on the classpath under this folder and not at a file-system path.
	 */
	public static final String DBBasePath = "edu/bu/pas/pokemon/data/db";

	/**
	 * One entry per species, in CSV row order: name, primary type, secondary type (null when the
	 * CSV cell is empty) and base stats indexed by Stat ordinal. List index 0 holds dex number 1.
	 */
	private List<Quadruple<String, Type, Type, Integer[]> > allPokemon;
	/**
	 * Set once at the end of the constructor; it stays null if the species table has no data rows.
	 */
	private String longestPokemonName;

	/**
	 * Keyed by the move name from the first CSV column. getMove hands out Move.copy() results,
	 * while getAllMoves(Category) returns the stored instances.
	 */
	private Map<String, Move> allMoves;
	/**
	 * Parallel to allPokemon: index i holds the move names read from movesets/(i+1).csv.
	 */
	private List<Set<String> > allMoveSets;

	// note: anywhere from [2, 5]
	private final int MIN_CONFUSION_TURNS = 2;
	/**
	 * Passed with MIN_CONFUSION_TURNS as the turn range of every SetFlagCallback for CONFUSED, and
	 * also for whatever flag the multi-turn table names.
	 */
	private final int MAX_CONFUSION_TURNS = 5;

	/**
	 * Bound given to DoTimedNonVolatileStatusCallback for every SLEEP or FREEZE built from the CSV
	 * tables and for Rest; the hand-built test move "freeze" uses 3 instead.
	 */
	private final int MAX_SLEEP_FREEZE_TURNS = 7;

	/**
	 * Loads everything eagerly. An IOException from an unreadable resource propagates out, so no
	 * half-built registry is ever returned.
	 */
	public CoreRegistry()
	throws IOException
	{
		this.allPokemon = null;
		this.longestPokemonName = null;
		this.allMoves = null;
		this.allMoveSets = null;

		this.loadAllPokemon(DBBasePath);
		this.loadAllMoves(DBBasePath);
		// Must run after loadAllPokemon: it reads one moveset file per loaded species and uses the
		// species count as its loop bound.
		this.loadAllMoveSets(DBBasePath);

		// figure out the longest pokemon name
		String pok = null;
		int maxLength = 0;
		// Strict greater-than keeps the first of several equally long names. With no species the
		// loop never runs and longestPokemonName ends up null.
		for(int i = 0; i < this.getNumPokemon(); ++i)
		{
			String name = this.getPokemonData(i).getFirst();
			if(name.length() > maxLength)
			{
				pok = name;
				maxLength = name.length();
			}
		}
		this.longestPokemonName = pok;
	}

	private final List<Quadruple<String, Type, Type, Integer[]> > getAllPokemon() { return this.allPokemon; }
	public final int getNumPokemon() { return this.getAllPokemon().size(); }
	/**
	 * Takes a 0-based list index, unlike spawnPokemon and validatePokemon, which take the 1-based
	 * dex number and subtract one. The returned Quadruple is the stored instance.
	 */
	public final Quadruple<String, Type, Type, Integer[]> getPokemonData(int dexIdx) { return this.getAllPokemon().get(dexIdx); }
	public final String getLongestPokemonName() { return this.longestPokemonName; }

	private final Map<String, Move> getAllMoves() { return this.allMoves; }
	/**
	 * Returns null for an unknown name; otherwise it returns the result of Move.copy() rather than
	 * the catalogue entry itself.
	 */
	public final Move getMove(String moveName)
	{
		Move m = this.allMoves.getOrDefault(moveName, null);
		return (m == null) ? null : m.copy();
	}
	/**
	 * Builds a fresh HashSet on each call, so callers may change it freely. Repeated calls, such
	 * as those in validatePokemon's move loop, rebuild it every time.
	 */
	public final Set<String> getAllMoveNames() { return new HashSet<String>(this.getAllMoves().keySet()); }
	/**
	 * Linear scan over every stored move, comparing categories with equals. The result holds the
	 * catalogue's own Move objects, not copies, and is empty when no move has the category.
	 */
	public final Set<Move> getAllMoves(Move.Category cat)
	{
		Set<Move> allMovesOfCategory = new HashSet<Move>();

		for(Map.Entry<String, Move> entrySet : this.getAllMoves().entrySet())
		{
			if(entrySet.getValue().getCategory().equals(cat))
			{
				allMovesOfCategory.add(entrySet.getValue());
			}
		}

		return allMovesOfCategory;
	}

	private final List<Set<String> > getAllMoveSets() { return this.allMoveSets; }
	/**
	 * 0-based index; validatePokemon passes dexIdx - 1 to it.
	 */
	public final Set<String> getMoveSet(int dexIdx) { return this.getAllMoveSets().get(dexIdx); }

	/**
	 * Checks a species configuration and ends the JVM with exit status 2 at the first invalid
	 * value, after printing the reason to stderr. It returns normally only when every check
	 * passes, so callers get no error value to handle.
	 */
	public void validatePokemon(int dexIdx,
	                            int level,
	                            String move0Name,
	                            String move1Name,
	                            String move2Name,
	                            String move3Name,
	                            int[] ivs,
	                            int[] evs)
	{
		// The upper bound of 151 is fixed here and not taken from getNumPokemon. The
		// getMoveSet(dexIdx - 1) call below relies on the list having at least that many entries.
		if(!((dexIdx >= 1) && (dexIdx <= 151)))
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: invalid dexIdx=" + dexIdx + " must be in range [1, 151] inclusive");
			System.exit(2);
		}
		if(!((level >= 1) && (level <= 100)))
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid level=" + level + " must be in range [1, 100] inclusive");
			System.exit(2);
		}

		// Both a Java null and the literal string "null" stand for an empty move slot and skip the
		// name check.
		for(String moveName : new String[] {move0Name, move1Name, move2Name, move3Name})
		{
			if((moveName != null) && (!moveName.equals("null")))
			{
				// A name is rejected only when it is neither a catalogue key nor listed in this
				// species' move set. For example, a name that appears only in the species' moveset
				// file still passes.
				if(!this.getAllMoveNames().contains(moveName))
				{
					if(!this.getMoveSet(dexIdx - 1).contains(moveName))
					{
						System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid moveName=" + moveName + " must be in:");
						for(String moveNameInSet : this.getAllMoveNames())
						{
							System.err.println("\t-" + moveNameInSet);
						}
						System.exit(2);
					}
				}
			}
		}

		// ivs and evs are indexed by Stat ordinal and must be at least Stat.values().length long;
		// a shorter array throws ArrayIndexOutOfBoundsException before any message is printed.
		for(Stat stat : Stat.values())
		{
			if((ivs[stat.ordinal()] < 1) || (ivs[stat.ordinal()] > 15))
			{
				System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid iv=" + ivs[stat.ordinal()] + "for stat=" + stat + " must be in range [1, 15] inclusive");
				System.exit(2);
			}
		}
		// ACC and EVASIVE have already passed the [1, 15] range above. This narrows them to
		// exactly 1, the same base value that loadAllPokemon stores for those two stats.
		if(ivs[Stat.ACC.ordinal()] != 1)
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid iv=" + ivs[Stat.ACC.ordinal()] + "for stat=" + Stat.ACC + " must be 1");
			System.exit(2);
		}
		if(ivs[Stat.EVASIVE.ordinal()] != 1)
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid iv=" + ivs[Stat.EVASIVE.ordinal()] + "for stat=" + Stat.EVASIVE + " must be 1");
			System.exit(2);
		}

		for(Stat stat : Stat.values())
		{
			// Same pattern as the IV checks but with an upper bound of 65535; ACC and EVASIVE are
			// then pinned to exactly 1 again.
			if((evs[stat.ordinal()] < 1) || (evs[stat.ordinal()] > 65535))
			{
				System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid ev=" + evs[stat.ordinal()] + "for stat=" + stat + " must be in range [1, 65535] inclusive");
				System.exit(2);
			}
		}
		if(evs[Stat.ACC.ordinal()] != 1)
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid ev=" + evs[Stat.ACC.ordinal()] + "for stat=" + Stat.ACC + " must be 1");
			System.exit(2);
		}
		if(evs[Stat.EVASIVE.ordinal()] != 1)
		{
			System.err.println("[ERROR] CoreRegistry.validatePokemon: dexIdx=" + dexIdx + " invalid ev=" + evs[Stat.EVASIVE.ordinal()] + "for stat=" + Stat.EVASIVE + " must be 1");
			System.exit(2);
		}
	}

	/**
	 * Reads the names table and the stats table side by side, pairing row k of one with row k of
	 * the other. Both files must therefore list species in the same order.
	 */
	private void loadAllPokemon(final String basePath)
	throws IOException
	{
		final String pokemonStatsCSVPath = basePath + "/" + "pokemon_stats.csv";
		final List<String[]> pokemonNamesCSV = CoreRegistry.readCSV(basePath + "/" + "pokemon_names.csv");
		final List<String[]> pokemonStatsCSV = CoreRegistry.readCSV(pokemonStatsCSVPath);

		// Java assertions run only with -ea. Without it, a stats file with fewer rows surfaces as
		// NoSuchElementException from the second iterator inside the loop.
		assert(pokemonNamesCSV.size() == pokemonStatsCSV.size());

		final int numPokemon = pokemonNamesCSV.size();
		this.allPokemon = new ArrayList<Quadruple<String, Type, Type, Integer[]> >(numPokemon);

		Iterator<String[]> pokemonNamesCSVIterator = pokemonNamesCSV.iterator();
		Iterator<String[]> pokemonStatsCSVIterator = pokemonStatsCSV.iterator();

		// The first row of each file is a header. An empty file makes next() throw
		// NoSuchElementException here.
		pokemonNamesCSVIterator.next(); // extract header
		pokemonStatsCSVIterator.next(); // extract header

		while(pokemonNamesCSVIterator.hasNext())
		{
			final String[] pokemonNamesLine = pokemonNamesCSVIterator.next();
			final String[] pokemonStatsLine = pokemonStatsCSVIterator.next();

			assert(pokemonNamesLine.length == 2);
			// The nine stat columns are dex number, primary type, secondary type, then HP, ATK,
			// DEF, SPATK, SPDEF and SPD.
			assert(pokemonStatsLine.length == 9);

			// dex numbers are only checked to be integers
			Integer.parseInt(pokemonNamesLine[0]);
			Integer.parseInt(pokemonStatsLine[0]);

			final String name = pokemonNamesLine[1];

			// Type names are upper-cased before Enum.valueOf, so the CSV may use any letter case.
			// An unknown name throws IllegalArgumentException and aborts construction.
			final Type primary = Type.valueOf(pokemonStatsLine[1].toUpperCase());
			Type secondary = null;
			// An empty cell in column 2 means a single-typed species. String.split keeps empty
			// cells in the middle of a row and drops only trailing ones, so the later columns keep
			// their positions.
			if(pokemonStatsLine[2].length() > 0)
			{
				secondary = Type.valueOf(pokemonStatsLine[2].toUpperCase());
			}

			final int hp = Integer.parseInt(pokemonStatsLine[3]);
			final int atk = Integer.parseInt(pokemonStatsLine[4]);
			final int def = Integer.parseInt(pokemonStatsLine[5]);
			final int spatk = Integer.parseInt(pokemonStatsLine[6]);
			final int spdef = Integer.parseInt(pokemonStatsLine[7]);
			final int speed = Integer.parseInt(pokemonStatsLine[8]);

			// Sized by the whole Stat enum; any Stat constant not assigned below stays null.
			Integer[] stats = new Integer[Stat.values().length];
			stats[Stat.HP.ordinal()] = hp;
			stats[Stat.ATK.ordinal()] = atk;
			stats[Stat.DEF.ordinal()] = def;
			stats[Stat.SPATK.ordinal()] = spatk;
			stats[Stat.SPDEF.ordinal()] = spdef;
			stats[Stat.SPD.ordinal()] = speed;
			// ACC and EVASIVE have no CSV column. They are fixed at 1, which is also the only
			// value validatePokemon accepts for their IVs and EVs.
			stats[Stat.ACC.ordinal()] = 1;
			stats[Stat.EVASIVE.ordinal()] = 1;

			this.getAllPokemon().add(new Quadruple<String, Type, Type, Integer[]>(
				name,
				primary,
				secondary,
				stats
			));
		}
	}

	/**
	 * Parses the eight leading columns shared by every move table: name, type, category, accuracy,
	 * PP, max damage, base power and critical-hit ratio. A dash means the value is not given:
	 * accuracy and PP become null, and max damage becomes Integer.MAX_VALUE. Example: accuracy
	 * "-", PP "20", max damage "-" gives null, 20 and 2147483647. Base power and crit ratio accept
	 * no dash, so a dash there throws NumberFormatException.
	 */
	private Move makeMoveFromLineCriticalHitRatioSpecified(String[] line)
	{
		assert(line.length >= 8);
		final String name = line[0];
		final Type type = Type.valueOf(line[1].toUpperCase());
		final Move.Category category = Move.Category.valueOf(line[2].toUpperCase());

		final String accuracyString = line[3];
		final String ppString = line[4];
		final String maxDamageString = line[5];

		final Integer accuracy = accuracyString.equals("-") ? null : Integer.parseInt(accuracyString);
		final Integer pp = ppString.equals("-") ? null : Integer.parseInt(ppString);
		final Integer maxDamage = maxDamageString.equals("-") ? Integer.MAX_VALUE : Integer.parseInt(maxDamageString);

		final Integer bp = Integer.parseInt(line[6]);
		final Integer critHitRatio = Integer.parseInt(line[7]);

		return new Move(
			name,
			type,
			category,
			accuracy,
			pp,
			maxDamage,
			bp,
			critHitRatio
		);
	}

	/**
	 * Plain damaging moves. On each use, a single StochasticIfMoveHitsCallback aimed at the
	 * opponent wraps a list that resets the last-damage record and then deals damage.
	 */
	private void loadDamageMovesNoSideEffects(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "no_side_effects.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			// Nine columns are asserted, but only the first eight are read.
			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);
			DoDamageCallback damageCallback = new DoDamageCallback(Target.OPPONENT);
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                                            damageCallback)));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Damaging moves with a chance of a status or flag. The hit-gated list is: reset last damage,
	 * deal damage, and then, when an effect was recognised, the effect wrapped in
	 * IfNoSubstituteCallback and StochasticCallback with the chance from column 10.
	 */
	private void loadDamageMovesWithStatusSideEffects(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "maybe_status_side_effect.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 14);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Columns 8 to 11 hold the effect target, the effect type name, the chance as a
			// double, and a boolean column.
			Target effectTarget = Target.valueOf(line[8].toUpperCase());
			String effectTypeString = line[9].toUpperCase();
			double effectChance = Double.parseDouble(line[10]);
			// column is validated but not used
			Boolean.parseBoolean(line[11]);

			List<Callback> callbacks = new LinkedList<Callback>();
			callbacks.add(new ResetLastDamageDealtCallback());
			callbacks.add(new DoDamageCallback(Target.OPPONENT));

			Callback effectCallback = null;
			// Tri Attack is matched by its upper-cased name and gets one of burn, freeze or
			// paralysis in place of the type from column 9.
			if(line[0].toUpperCase().equals("TRI ATTACK")) // special case
			{
				effectCallback = new DoOneOfNonVolatileStatusCallback(effectTarget,
				                                                      new NonVolatileStatus[] {NonVolatileStatus.BURN,
				                                                                               NonVolatileStatus.FREEZE,
				                                                                               NonVolatileStatus.PARALYSIS});
			}
			else
			{
				// Column 9 is tried first against NonVolatileStatus names and then against Flag
				// names. A name that matches neither leaves effectCallback null, and the move then
				// only resets and deals damage.
				if(Arrays.stream(NonVolatileStatus.values()).anyMatch(nvs -> nvs.name().equals(effectTypeString)))
				{
					NonVolatileStatus status = NonVolatileStatus.valueOf(effectTypeString);
					// Sleep and freeze get MAX_SLEEP_FREEZE_TURNS as a duration bound; the other
					// statuses are built without a turn count.
					if(status.equals(NonVolatileStatus.FREEZE) || status.equals(NonVolatileStatus.SLEEP))
					{
						effectCallback = new DoTimedNonVolatileStatusCallback(effectTarget, status, this.MAX_SLEEP_FREEZE_TURNS);
					}
					else
					{
						effectCallback = new DoNonVolatileStatusCallback(effectTarget, status);
					}
				}
				else if(Arrays.stream(Flag.values()).anyMatch(flag -> flag.name().equals(effectTypeString)))
				{
					Flag status = Flag.valueOf(effectTypeString);
					// Confusion gets the 2 to 5 turn range; every other flag is set with the range
					// 1 to 1.
					if(status.equals(Flag.CONFUSED))
					{
						effectCallback = new SetFlagCallback(effectTarget, status, this.MIN_CONFUSION_TURNS, this.MAX_CONFUSION_TURNS);
					}
					else
					{
						effectCallback = new SetFlagCallback(effectTarget, status, 1, 1);
					}
				}
			}

			if(effectCallback != null)
			{
				callbacks.add(new IfNoSubstituteCallback(effectTarget, new StochasticCallback(effectCallback, effectChance)));
			}

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                              new MultiCallbackCallback(callbacks)));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Damaging moves with a chance to change a stat multiplier. Unlike the status table, the
	 * substitute check here always names the opponent even when column 8 names another effect
	 * target, and the chance is parsed as an int.
	 */
	private void loadDamageMovesWithStatSideEffects(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "maybe_stat_side_effect.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 13);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			Target effectTarget = Target.valueOf(line[8].toUpperCase());
			// Columns 8 to 11 hold the effect target, the stat name, the amount and the chance.
			// Example: CASTER, ATK, -1, 100 builds SetStatMultiplierCallback(CASTER, ATK, -1)
			// under StochasticCallback with 100.
			Stat statType = Stat.valueOf(line[9].toUpperCase());
			Integer effectAmount = Integer.parseInt(line[10]);
			int effectChance = Integer.parseInt(line[11]);

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                  	new DoDamageCallback(Target.OPPONENT),
			                                                  new IfNoSubstituteCallback(Target.OPPONENT,
			                                                  	new StochasticCallback(new SetStatMultiplierCallback(effectTarget,
			                                                  	                                                     statType,
			                                                  	                                                     effectAmount),
			                                                   	                                   effectChance)))));
			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * One-hit-KO style table. Column 8 picks one of three shapes. CASTER: normal damage to the
	 * opponent plus Integer.MAX_VALUE fixed damage to the caster. OPPONENT: Integer.MAX_VALUE
	 * fixed damage to the opponent on hit. Any other target: both fixed-damage calls.
	 */
	private void loadDamageMovesOHKO(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "ohko.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 10);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final Target effectTarget = Target.valueOf(line[8].toUpperCase());

			Callback effect = null;
			if(effectTarget.equals(Target.CASTER)) // like explosion
			{
				// the caster is always hurt, even if the opponent is not hit
				effect = new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
				                                   new DoFixedDamageCallback(Target.CASTER,
				                                                             Integer.MAX_VALUE,
				                                                             false,
				                                                             true),
				                                   new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                                    new DoDamageCallback(Target.OPPONENT)));
			}
			else if(effectTarget.equals(Target.OPPONENT))
			{
				// This branch adds no ResetLastDamageDealtCallback, unlike the other two.
				effect = new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                          new DoFixedDamageCallback(Target.OPPONENT,
				                                                                    Integer.MAX_VALUE));
			}
			else
			{
				effect = new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
				                                   new DoFixedDamageCallback(Target.CASTER,
				                                                             Integer.MAX_VALUE,
				                                                             false,
				                                                             true),
				                                   new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                                    new DoFixedDamageCallback(Target.OPPONENT,
				                                                                                              Integer.MAX_VALUE)));
			}

			move.addCallback(effect);

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Moves whose damage is a constant or a scaled lookup value. Columns 8 to 13 hold a
	 * conditional flag, the Target the amount is read from (or NULL), a stat name or LEVEL, a
	 * default damage, and the low and high arguments for ScaleValueLookup.
	 */
	private void loadDamageMovesAmountByCondition(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "amount_by_condition.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 15);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final boolean isConditional = Boolean.parseBoolean(line[8]);

			final String conditionalObject = line[9];

			Callback effect = null;
			if(isConditional)
			{
				// Conditional rows naming NULL get the constant damage from column 11; columns 10,
				// 12 and 13 are ignored for them.
				if(conditionalObject.toUpperCase().equals("NULL"))
				{
					final int damageByDefault = Integer.parseInt(line[11]);
					effect = new DoFixedDamageCallback(Target.OPPONENT,
					                                   damageByDefault);
				}
				else
				{
					final Target pokTarget = Target.valueOf(conditionalObject.toUpperCase());
					final String conditionalObjectStatString = line[10].toUpperCase();

					final Lookup lookupValue;
					// LEVEL builds a LevelLookup; any other name must be a Stat constant and
					// builds a CurrentStatLookup. Example: OPPONENT, LEVEL, 100, 100 gives
					// ScaleValueLookup(LevelLookup(OPPONENT), 100, 100).
					if(conditionalObjectStatString.equals("LEVEL"))
					{
						lookupValue = new LevelLookup(pokTarget);
					}
					else
					{
						lookupValue = new CurrentStatLookup(pokTarget,
						                                    Stat.valueOf(conditionalObjectStatString));
					}

			        final int amountLow = Integer.parseInt(line[12]);
			        final int amountHigh = Integer.parseInt(line[13]);

					effect = new DoFixedDamageCallback(Target.OPPONENT,
					                                   new ScaleValueLookup(lookupValue,
					                                                        amountLow,
					                                                        amountHigh));
				}
			}
			else
			{
				// Non-conditional rows build the same level-or-stat lookup as the conditional
				// branch above. Column 9 must then name a Target, because the NULL shortcut
				// applies only to conditional rows.
				final Target pokTarget = Target.valueOf(conditionalObject.toUpperCase());
				final String conditionalObjectStatString = line[10].toUpperCase();

				final Lookup lookupValue;
				if(conditionalObjectStatString.equals("LEVEL"))
				{
					lookupValue = new LevelLookup(pokTarget);
				}
				else
				{
					lookupValue = new CurrentStatLookup(pokTarget,
					                                    Stat.valueOf(conditionalObjectStatString));
				}

		        final int amountLow = Integer.parseInt(line[12]);
		        final int amountHigh = Integer.parseInt(line[13]);

				effect = new DoFixedDamageCallback(Target.OPPONENT,
				                                   new ScaleValueLookup(lookupValue,
				                                                        amountLow,
				                                                        amountHigh));
			}

			// The reset is put in front for both branches, and the whole is then gated by a hit
			// check on the opponent.
			effect = new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                   effect);

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  effect));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Moves with extra damage under a condition. Column 10 is a whole-number factor multiplied by
	 * 100, so 2 becomes 200. That is the scale on which the fallback branch below and loadRest
	 * pass 100.0 to ScaleValueLookup.
	 */
	private void loadDamageMovesExtraForCondition(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "extra_for_condition.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 12);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final String effectConditionString = line[8].toUpperCase();
			final String effectConditionObjectString = line[9].toUpperCase();
			final Integer effectPctMultiplier = 100 * Integer.parseInt(line[10]);

			Callback effect = null;
			// OPPONENT_MOVE_CATEGORY builds two scalings of LastDamageDealtLookup(OPPONENT), one
			// by the factor and one by 100.0. Both are passed to
			// IfLastMoveHitByWasThisCategoryLookup for the caster together with the category named
			// in column 9.
			if(effectConditionString.equals("OPPONENT_MOVE_CATEGORY"))
			{
				effect = new DoFixedDamageCallback(Target.OPPONENT,
				                                   new IfLastMoveHitByWasThisCategoryLookup(Target.CASTER,
				                                                                            new ScaleValueLookup(
				                                                                            		new LastDamageDealtLookup(Target.OPPONENT),
				                                                                            		effectPctMultiplier, effectPctMultiplier),
				                                                                            new ScaleValueLookup(
				                                                                            		new LastDamageDealtLookup(Target.OPPONENT),
				                                                                            		100.0,
				                                                                            		100.0),
				                                                                            Move.Category.valueOf(effectConditionObjectString)));
			}
			else if(effectConditionString.equals("OPPONENT_HEIGHT"))
			{
				// OPPONENT_HEIGHT first adds the height from column 9 to the move's canHitHeights
				// set. It then gives DoDamageCallback an IfPokemonHasHeightLookup that chooses
				// between FixedValueLookup(factor) and FixedValueLookup(1) by the opponent's
				// height.
				move.getCanHitHeights().add(Height.valueOf(effectConditionObjectString));
				effect = new DoDamageCallback(Target.OPPONENT,
				                              new IfPokemonHasHeightLookup(Target.OPPONENT,
				                                                           new FixedValueLookup(effectPctMultiplier),
				                                                           new FixedValueLookup(1),
				                                                           Height.valueOf(effectConditionObjectString)));
			}

			effect = new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                   effect);

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  effect));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Multi-hit moves. The hit check and the reset run once, and RepeatedWithinThisTurnCallback
	 * repeats its body between the counts in columns 8 and 9. A side effect, when present, sits
	 * inside that body, so it is part of each repetition.
	 */
	private void loadMultiDamageWithinTurnMaybeStatusSideEffects(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "multi_damage_within_turn_maybe_status_side_effects.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 15);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final Integer hitsPerTurnLow = Integer.parseInt(line[8]);
			final Integer hitsPerTurnHigh = Integer.parseInt(line[9]);

			// Columns 11 to 13 (target, status and chance) are read only when column 10 is true.
			final boolean hasSideEffect = Boolean.parseBoolean(line[10]);

			Callback damageCallback = new DoDamageCallback(Target.OPPONENT);
			if(hasSideEffect)
			{
				final Target effectTarget = Target.valueOf(line[11].toUpperCase());
				final NonVolatileStatus effectNVS = NonVolatileStatus.valueOf(line[12].toUpperCase());
				final Integer effectChance = Integer.parseInt(line[13]);

				damageCallback = new MultiCallbackCallback(damageCallback,
				                                           new IfNoSubstituteCallback(effectTarget,
				                                                                      new StochasticCallback(new DoNonVolatileStatusCallback(effectTarget,
				                                                                                                                             effectNVS),
				                                                                                             effectChance)));
			}
			damageCallback = new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                                            new RepeatedWithinThisTurnCallback(hitsPerTurnLow,
			                                                                                                               hitsPerTurnHigh,
			                                                                                                               damageCallback)));

			move.addCallback(damageCallback);

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Multi-turn moves. MultiTurnCallback gets the turn range from columns 8 and 9, a hit-gated
	 * reset-and-damage body, and a SetFlagCallback on the caster. Whatever flag column 10 names is
	 * set with the confusion range of 2 to 5 turns.
	 */
	private void loadDamageMultiTurnBecomeConfused(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "multi_turn_become_confused.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 12);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final Integer numTurnsLow = Integer.parseInt(line[8]);
			final Integer numTurnsHigh = Integer.parseInt(line[9]);
			final Flag effectFlag = Flag.valueOf(line[10].toUpperCase());

			move.addCallback(new MultiTurnCallback(numTurnsLow,
			                                       numTurnsHigh,
			                                       new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                                        new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                                                                  new DoDamageCallback(Target.OPPONENT))),
			                                        new SetFlagCallback(Target.CASTER,
			                                                            effectFlag,
			                                                            this.MIN_CONFUSION_TURNS,
			                                                            this.MAX_CONFUSION_TURNS)));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Damaging moves that also hurt or heal the caster. Column 8 is a signed percentage, column 9
	 * picks its base (the caster's initial HP or the last damage the caster dealt), and column 10
	 * decides where the recoil callback goes relative to the hit check.
	 */
	private void loadDamageRecoilGainHP(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "recoil_gain_hp.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 12);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final Integer recoilPct = Integer.parseInt(line[8]);
			final String recoilTargetString = line[9].toUpperCase();
			final Boolean recoilBeforeHit = Boolean.parseBoolean(line[10]);

			Callback damageCallback = new DoDamageCallback(Target.OPPONENT);

			Lookup recoilTgtLookup = null;
			if(recoilTargetString.equals("CASTER_HP"))
			{
				recoilTgtLookup = new InitialStatLookup(Target.CASTER, Stat.HP);
			}
			else if(recoilTargetString.equals("DAMAGE_DEALT"))
			{
				recoilTgtLookup = new LastDamageDealtLookup(Target.CASTER);
			}
			else
			{
				// An unknown base ends the whole JVM with status -1 instead of throwing, so the
				// constructor's caller cannot catch it.
				System.err.println("[ERROR] Registry.loadDamageRecoilGainHP: unknown recoil target " + recoilTargetString);
				System.exit(-1);
			}

			Callback recoilCallback = null;
			// Example: -25 with DAMAGE_DEALT builds DoFixedDamageCallback(CASTER,
			// ScaleValueLookup(LastDamageDealtLookup(CASTER), 25, 25), false, true), while 50
			// builds a RecoverCallback with 50 and 50. Zero counts as non-negative and builds a
			// RecoverCallback.
			if(recoilPct < 0)
			{
				// negative percentage: the caster takes recoil damage
				recoilCallback = new DoFixedDamageCallback(Target.CASTER,
				                                           new ScaleValueLookup(recoilTgtLookup,
				                                                                Math.abs(recoilPct),
				                                                                Math.abs(recoilPct)),
				                                           false,
				                                           true);
			}
			else
			{
				// non-negative percentage: the caster regains hp
				recoilCallback = new RecoverCallback(Target.CASTER,
				                                     new ScaleValueLookup(recoilTgtLookup,
				                                                          Math.abs(recoilPct),
				                                                          Math.abs(recoilPct)));
			}

			Callback bothCallbacks = null;
			if(recoilBeforeHit)
			{
				// When column 10 is true, the recoil is handed to StochasticIfMoveHitsCallback as
				// its own third argument, next to the reset-and-damage body instead of inside it.
				bothCallbacks = new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                 new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
				                                                                           damageCallback),
				                                                 recoilCallback);
			}
			else
			{
				// dream eater only works against sleeping targets
				bothCallbacks = new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                 new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
				                                                                           damageCallback,
				                                                                           recoilCallback),
				                                                 line[0].toUpperCase().equals("DREAM EATER") ? new NonVolatileStatus[] {NonVolatileStatus.SLEEP} : NonVolatileStatus.values());
			}

			move.addCallback(bothCallbacks);

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Same reset-and-damage body as the plain damage table, but the hit check receives true as its
	 * third argument.
	 */
	private void loadSwift(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "swift.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                                            new DoDamageCallback(Target.OPPONENT)),
			                                                  true));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Trapping moves. On hit they reset, deal damage and set TRAPPED on the opponent with the turn
	 * range from columns 8 and 9, each raised by one. Example: 2 and 5 in the CSV become
	 * SetFlagCallback(OPPONENT, TRAPPED, 3, 6).
	 */
	private void loadTraps(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "traps.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 11);
			final int trappedTurnsLow = Integer.parseInt(line[8]);
			final int trappedTurnsHigh = Integer.parseInt(line[9]);

			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MultiCallbackCallback(new ResetLastDamageDealtCallback(),
			                                                  	new DoDamageCallback(Target.OPPONENT),
			                                                  	new SetFlagCallback(Target.OPPONENT,
			                                                                        Flag.TRAPPED,
			                                                                        trappedTurnsLow + 1,
			                                                                        trappedTurnsHigh + 1
			                                                  	))));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Charge and two-turn moves. Columns 8 to 12 hold whether there is a charge turn, whether that
	 * turn has an effect, the effect's type (a Height or Stat name) and value, and whether there
	 * is a second-turn effect.
	 */
	private void loadDamageTwoTurnDeterministic(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "two_turn_deterministic.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 14);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final boolean twoTurnIndicator = Boolean.parseBoolean(line[8]);
			final boolean chargeTurnHasEffect = Boolean.parseBoolean(line[9]);
			final String chargeTurnEffectTypeString = line[10].toUpperCase();
			final String chargeTurnEffectValueString = line[11].toUpperCase();
			final boolean secondTurnHasEffect = Boolean.parseBoolean(line[12]);

			Callback chargeEffect = null;
			if(twoTurnIndicator)
			{
				// A Height name sets the caster's height, a Stat name changes that stat by the
				// integer in column 11, and an unknown name ends the JVM. A charge turn with no
				// effect gets DoNothingCallback.
				if(chargeTurnHasEffect)
				{
					if(Arrays.stream(Height.values()).anyMatch(height -> height.name().equals(chargeTurnEffectTypeString)))
					{
						chargeEffect = new SetHeightCallback(Target.CASTER, Height.valueOf(chargeTurnEffectTypeString));
					}
					else if(Arrays.stream(Stat.values()).anyMatch(stat -> stat.name().equals(chargeTurnEffectTypeString)))
					{
						chargeEffect = new SetStatMultiplierCallback(Target.CASTER,
						                                             Stat.valueOf(chargeTurnEffectTypeString),
						                                             Integer.parseInt(chargeTurnEffectValueString));
					}
					else
					{
						System.err.println("[ERROR] Registry.loadDamageTwoTurnDeterministic: charge move w/ "
						                 + " unknown charge effect type ["
						                 + chargeTurnEffectTypeString
						                 + "]");
						System.exit(-1);
					}
				}
				else
				{
					chargeEffect = new DoNothingCallback();
				}
			}

			Callback secondEffect = null;
			// The second-turn effect is always DoNothingCallback; column 12 only decides whether
			// one exists.
			if(secondTurnHasEffect)
			{
				secondEffect = new DoNothingCallback();
			}

			DoDamageCallback dealDamageCallback = new DoDamageCallback(Target.OPPONENT);
			MultiCallbackCallback baseDamageCallbacks = new MultiCallbackCallback(new ResetLastDamageDealtCallback(), dealDamageCallback);
			Callback baseEffectCallback = null;

			// This height test runs whether or not the move has a charge turn. For height moves,
			// the hit-gated damage is followed in the same list by SetHeightCallback(CASTER,
			// NONE).
			if(Arrays.stream(Height.values()).anyMatch(ht -> ht.name().equals(chargeTurnEffectTypeString)))
			{
				// the caster comes back down after the attack
				baseEffectCallback = new MultiCallbackCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT, baseDamageCallbacks),
				                                                                           new SetHeightCallback(Target.CASTER,
				                                                                                                 Height.NONE));
			}
			else
			{
				baseEffectCallback = baseDamageCallbacks;
			}

			Callback customEffect = null;
			// With a charge turn, the base effect is wrapped in one more
			// StochasticIfMoveHitsCallback, and height moves get a second NONE reset after it.
			// TwoTurnCallback then pairs the charge effect with this attack.
			if(twoTurnIndicator)
			{
				Callback twoTurnCallback = new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                                     baseEffectCallback);
				if(Arrays.stream(Height.values()).anyMatch(ht -> ht.name().equals(chargeTurnEffectTypeString)))
				{
					customEffect = new MultiCallbackCallback(twoTurnCallback,
					                                         new SetHeightCallback(Target.CASTER,
					                                                               Height.NONE));
				}
				else
				{
					customEffect = twoTurnCallback;
				}
				customEffect = new TwoTurnCallback(chargeEffect,
				                                   customEffect);
			}
			else if(secondTurnHasEffect)
			{
				// Without a charge turn but with a second-turn effect, TwoTurnCallback runs the
				// base effect first and DoNothingCallback second, all under one hit check.
				customEffect = new StochasticIfMoveHitsCallback(Target.OPPONENT,
				                                                new TwoTurnCallback(baseEffectCallback,
				                                                                    secondEffect));
			}

			move.addCallback(customEffect);

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Bide rows need only the common columns. Its behaviour is held entirely in BideCallback, and
	 * this loader adds no hit check.
	 */
	private void loadBide(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "damage" + "/" + "bide.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			move.addCallback(new BideCallback());

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Status moves that change stat multipliers. Column 9 counts the stats. With a count other
	 * than 1, column 10 is split on ";", so "ATK;DEF" becomes {ATK, DEF}.
	 */
	private void loadStatusChangeStats(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "change_stats.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 13);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final String effectTargetString = line[8].toUpperCase();
			final String effectStatCountString = line[9].toUpperCase();
			final String effectStatTypeString = line[10].toUpperCase();
			final String effectAmountString = line[11].toUpperCase();

			final int effectStatCount = Integer.parseInt(effectStatCountString);

			Stat[] effectStatTypes = null;
			if(effectStatCount == 1)
			{
				effectStatTypes = new Stat[1];
				effectStatTypes[0] = Stat.valueOf(effectStatTypeString);
			}
			else
			{
				String[] effectStatTypeStrings = effectStatTypeString.split(";");
				effectStatTypes = new Stat[effectStatTypeStrings.length];
				for(int eidx = 0; eidx < effectStatTypeStrings.length; ++eidx)
				{
					effectStatTypes[eidx] = Stat.valueOf(effectStatTypeStrings[eidx]);
				}
			}

			Callback callback = null;
			// BOTH supports only RESET, which adds one ResetStatMultiplierCallback for each Target
			// constant other than BOTH. The array has room for exactly two such targets, and any
			// other amount ends the JVM with status 1.
			if(effectTargetString.equals("BOTH"))
			{
				Callback[] callbacksArr = new Callback[2];

				if(effectAmountString.equals("RESET"))
				{
					// one reset per concrete target (every target except BOTH)
					int idx = 0;
					for(Target target : Target.values())
					{
						if(!target.equals(Target.BOTH))
						{
							callbacksArr[idx] = new ResetStatMultiplierCallback(target, effectStatTypes);
							++idx;
						}
					}
				}
				else
				{
					System.err.println("[ERROR] CoreRegistry.loadStatusChangeStats: unknown effectAmountString [" + effectAmountString + " ] for target=BOTH");
					System.exit(1);
				}

				callback = new MultiCallbackCallback(callbacksArr);
			}
			else
			{
				final Target effectTarget = Target.valueOf(effectTargetString);

				Callback statsCallback = null;
				// INVULNERABLE builds SetStatsUnchangeableCallback for the target. Otherwise each
				// listed stat gets its own SetStatMultiplierCallback with the same amount; the
				// array is sized by column 9, so that count must equal the number of ";"-separated
				// names.
				if(effectAmountString.equals("INVULNERABLE"))
				{
					statsCallback = new SetStatsUnchangeableCallback(effectTarget);
				}
				else
				{
					final Integer effectAmount = Integer.parseInt(effectAmountString) ;
					Callback[] callbacksArr = new Callback[effectStatCount];
					int idx = 0;
					for(Stat statType : effectStatTypes)
					{
						callbacksArr[idx] = new SetStatMultiplierCallback(effectTarget, statType, effectAmount);
						++idx;
					}
					statsCallback = new MultiCallbackCallback(callbacksArr);
				}

				// effects on the caster always apply, effects on the opponent have to hit first
				if(effectTarget.equals(Target.CASTER))
				{
					callback = statsCallback;
				}
				else
				{
					// The hit check is aimed at the effect target itself and receives every
					// NonVolatileStatus.
					callback = new StochasticIfMoveHitsCallback(effectTarget, statsCallback, NonVolatileStatus.values());
				}
			}

			move.addCallback(callback);
			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Status moves that inflict a non-volatile status or a flag. Each effect sits inside
	 * IfNoSubstituteCallback, and the whole is gated by a hit check aimed at column 8's target,
	 * with every NonVolatileStatus passed as the last argument.
	 */
	private void loadStatusChangeStatus(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "change_status.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 11);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			final Target effectTarget = Target.valueOf(line[8].toUpperCase());
			final String effectTypeString = line[9].toUpperCase();

			Callback callback = null;
			// Same lookup order and durations as the damaging status table: NonVolatileStatus
			// names first, then Flag names. Sleep and freeze are timed, confusion gets 2 to 5
			// turns, and other flags get 1 to 1.
			if(Arrays.stream(NonVolatileStatus.values()).anyMatch(nvs -> nvs.name().equals(effectTypeString)))
			{
				NonVolatileStatus status = NonVolatileStatus.valueOf(effectTypeString);
				if(status.equals(NonVolatileStatus.SLEEP) || status.equals(NonVolatileStatus.FREEZE))
				{
					callback = new IfNoSubstituteCallback(effectTarget, new DoTimedNonVolatileStatusCallback(effectTarget,
				                                                                         status,
				                                                                         this.MAX_SLEEP_FREEZE_TURNS));
				}
				else
				{
					callback = new IfNoSubstituteCallback(effectTarget, new DoNonVolatileStatusCallback(effectTarget,
					                                                                       NonVolatileStatus.valueOf(effectTypeString)));
				}

			}
			else if(Arrays.stream(Flag.values()).anyMatch(flag -> flag.name().equals(effectTypeString)))
			{
				Flag status = Flag.valueOf(effectTypeString);
				if(status.equals(Flag.CONFUSED))
				{
					callback = new IfNoSubstituteCallback(effectTarget, new SetFlagCallback(effectTarget,
				                                                             status,
				                                                             this.MIN_CONFUSION_TURNS,
				                                                             this.MAX_CONFUSION_TURNS));
				}
				else
				{
					callback = new IfNoSubstituteCallback(effectTarget, new SetFlagCallback(effectTarget, status, 1, 1));
				}
			}

			move.addCallback(new StochasticIfMoveHitsCallback(effectTarget,
			                                                  callback,
			                                                  NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Type-copying moves. Eleven columns are asserted but only the first eight are read, and no
	 * hit check is added around CopyTypesCallback.
	 */
	private void loadStatusChangeType(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "change_type.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 11);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			move.addCallback(new CopyTypesCallback());

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Copying moves hand all their behaviour to MirrorMoveCallback, with no hit check added.
	 */
	private void loadStatusCopy(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "copy.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			move.addCallback(new MirrorMoveCallback());

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadStatusDisable(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "disable.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Hit check on the opponent with every NonVolatileStatus passed. The focus-energy,
			// forced-switch, leech-seed, metronome and no-effect loaders below use the same shape.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new DisableCallback(),
			                                                  NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadStatusFocusEnergy(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "focus_energy.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// The FOCUS_ENERGY flag is set on the caster with a fixed range of 2 to 2, yet the hit
			// check still names the opponent.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new SetFlagCallback(Target.CASTER,
			                                                                      Flag.FOCUS_ENERGY,
			                                                                      2,
			                                                                      2),
			                                                  NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadStatusForceTgtToSwitch(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "force_tgt_switch.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// On hit, RandomSwitchCallback acts on the opponent.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                 new RandomSwitchCallback(Target.OPPONENT),
			                                 NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadStatusLeechSeed(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "leech_seed.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Seeding uses Integer.MAX_VALUE for both ends of the turn range, and
			// IfNoSubstituteCallback checks the opponent before the flag is set.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new IfNoSubstituteCallback(Target.OPPONENT,
			                                                  new SetFlagCallback(Target.OPPONENT,
			                                                                      Flag.SEEDED,
			                                                                      Integer.MAX_VALUE,
			                                                                      Integer.MAX_VALUE)),
			                                                  NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadMetronome(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "metronome.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 9);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Metronome's behaviour is left to MetronomeCallback behind the usual hit check.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new MetronomeCallback(),
			                                                  NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadRegainHP(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "regain_hp.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 10);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Healing scales the caster's InitialStatLookup HP by the absolute value of column 8,
			// so -50 and 50 both build ScaleValueLookup(..., 50, 50). No hit check is added.
			int healPercentage = Integer.parseInt(line[8].toUpperCase());

			move.addCallback(new RecoverCallback(Target.CASTER,
			                                     new ScaleValueLookup(new InitialStatLookup(Target.CASTER, Stat.HP),
			                                                          Math.abs(healPercentage),
			                                                          Math.abs(healPercentage))));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadRest(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "rest.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 10);
			// Rest adds no hit check; its three callbacks are listed in a single
			// MultiCallbackCallback.
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// full heal, clear the current status, then fall asleep
			move.addCallback(new MultiCallbackCallback(new RecoverCallback(Target.CASTER,
				                                                           new ScaleValueLookup(new InitialStatLookup(Target.CASTER,
				                                                                                                      Stat.HP),
				                                                           100.0,
				                                                           100.0)),
			                                           new HealCurrentNonVolatileStatusCallback(Target.CASTER),
			                                           new DoTimedNonVolatileStatusCallback(Target.CASTER,
			                                                                                NonVolatileStatus.SLEEP,
			                                                                                this.MAX_SLEEP_FREEZE_TURNS)));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadSubstitute(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "substitute.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 10);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Substitute behaviour is held entirely in MakeSubstituteCallback; ten columns are
			// asserted, but only the first eight are read.
			move.addCallback(new MakeSubstituteCallback());

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadUseless(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "useless.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 7);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Moves with no effect still get the same hit check as the other status moves, around
			// a DoNothingCallback.
			move.addCallback(new StochasticIfMoveHitsCallback(Target.OPPONENT,
			                                                  new DoNothingCallback(),
			                                                   NonVolatileStatus.values()));

			this.getAllMoves().put(line[0], move);
		}
	}

	private void loadStatusBarriers(final String basePath)
	throws IOException
	{
		List<String[]> lines = CoreRegistry.readCSV(basePath + "/" + "status" + "/" + "barriers.csv", ",");

		Iterator<String[]> linesIterator = lines.iterator();
		linesIterator.next(); // extract header
		while(linesIterator.hasNext())
		{
			String[] line = linesIterator.next();

			assert(line.length >= 12);
			Move move = this.makeMoveFromLineCriticalHitRatioSpecified(line);

			// Column 10 names the Move.Category that the barrier is made for; columns 8 and 9 are
			// not read.
			final Move.Category category = Move.Category.valueOf(line[10].toUpperCase());

			// barriers last 5 turns
			move.addCallback(new MakeBarrierCallback(Target.CASTER, category, 5));

			this.getAllMoves().put(line[0], move);
		}
	}

	/**
	 * Loaders run in a fixed order into one HashMap, and each put overwrites an earlier entry with
	 * the same name. A status-table row therefore replaces a damage-table or test move that has
	 * the same name.
	 */
	private void loadAllMoves(final String basePath)
	throws IOException
	{
		this.allMoves = new HashMap<String, Move>();

		this.loadDamageMovesNoSideEffects(basePath);
		this.loadDamageMovesWithStatusSideEffects(basePath);
		this.loadDamageMovesWithStatSideEffects(basePath);
		this.loadDamageMovesOHKO(basePath);
		this.loadDamageMovesAmountByCondition(basePath);
		this.loadDamageMovesExtraForCondition(basePath);
		this.loadMultiDamageWithinTurnMaybeStatusSideEffects(basePath);
		this.loadDamageMultiTurnBecomeConfused(basePath);
		this.loadDamageRecoilGainHP(basePath);
		this.loadSwift(basePath);
		this.loadTraps(basePath);
		this.loadDamageTwoTurnDeterministic(basePath);
		this.loadBide(basePath);

		// Test moves are inserted between the damage and status tables. They replace a
		// damage-table move of the same name and are replaced by a status-table move of the same
		// name.
		this.loadTestMoves(basePath);

		this.loadStatusChangeStats(basePath);
		this.loadStatusChangeStatus(basePath);
		this.loadStatusChangeType(basePath);
		this.loadStatusCopy(basePath);
		this.loadStatusDisable(basePath);
		this.loadStatusFocusEnergy(basePath);
		this.loadStatusForceTgtToSwitch(basePath);
		this.loadStatusLeechSeed(basePath);

		this.loadMetronome(basePath);

		this.loadRegainHP(basePath);
		this.loadRest(basePath);
		this.loadSubstitute(basePath);
		this.loadUseless(basePath);
		this.loadStatusBarriers(basePath);
	}

	/**
	 * Loads one movesets/n.csv per species, for n from 1 to the species count. No header row is
	 * skipped, so the first column of every row, the first row included, becomes a move name. A
	 * missing file stops construction with an exception.
	 */
	private void loadAllMoveSets(final String basePath)
	throws IOException
	{
		this.allMoveSets = new ArrayList<Set<String> >(this.getAllPokemon().size());

		for(int dexIdx = 0; dexIdx < this.getAllPokemon().size(); ++dexIdx)
		{
			Set<String> moveNames = new HashSet<String>();

			for(String[] line : CoreRegistry.readCSV(basePath + "/" + "movesets" + "/" + (dexIdx + 1) + ".csv"))
			{
				assert(line.length >= 1);
				moveNames.add(line[0]);
			}

			this.allMoveSets.add(moveNames);
		}
	}

	/**
	 * Adds moves built in code instead of read from CSV; basePath is not used. addCallback returns
	 * the Move, which lets each definition be built and stored in one expression.
	 */
	private void loadTestMoves(final String basePath)
	{
		// Arguments follow the order used in makeMoveFromLineCriticalHitRatioSpecified. Bap
		// therefore has accuracy 40, PP 60, max damage 100, base power 1 and critical-hit ratio 0,
		// and its damage has no hit check or reset.
		this.getAllMoves().put("Bap", new Move("Bap",
				                               Type.NORMAL,
				                               Move.Category.PHYSICAL,
				                               40,
				                               60,
				                               100,
				                               1,
				                               0).addCallback(new DoDamageCallback(Target.OPPONENT)));
		// makeSick and makeReallySick have accuracy 0 and PP 100. Their statuses are applied
		// directly, with no hit check or substitute check.
		this.getAllMoves().put("makeSick", new Move("makeSick",
		                                            Type.POISON,
		                                            Move.Category.STATUS,
		                                            0,
		                                            100,
		                                            100,
		                                            1,
		                                            0).addCallback(new DoNonVolatileStatusCallback(Target.OPPONENT,
		                                                                                           NonVolatileStatus.POISON)));
		this.getAllMoves().put("makeReallySick", new Move("makeReallySick",
		                                                  Type.POISON,
		                                                  Move.Category.STATUS,
		                                                  0,
		                                                  100,
		                                                  100,
		                                                  1,
		                                                  0).addCallback(new DoNonVolatileStatusCallback(Target.OPPONENT,
		                                                                                                 NonVolatileStatus.TOXIC)));
		// freeze uses a bound of 3 turns instead of MAX_SLEEP_FREEZE_TURNS.
		this.getAllMoves().put("freeze", new Move("freeze",
		                                          Type.ICE,
		                                          Move.Category.STATUS,
		                                          0,
		                                          5,
		                                          100,
		                                          1,
		                                          0).addCallback(new DoTimedNonVolatileStatusCallback(Target.OPPONENT,
		                                                                                              NonVolatileStatus.FREEZE,
		                                                                                              3)));
		// These MultiTurnCallback test moves use a range of 2 to 4 turns, built both with and
		// without a second callback, the same two shapes the multi-turn CSV loader uses.
		this.getAllMoves().put("doNothingTwoToFourTimes", new Move("doNothingTwoToFourTimes",
		                                                           Type.NORMAL,
		                                                           Move.Category.STATUS,
		                                                           0, 5, 100, 1, 0)
		                             .addCallback(new MultiTurnCallback(2, 4, new DoNothingCallback())));
		this.getAllMoves().put("doNothingTwoToFourTimesThenDamage", new Move("doNothingTwoToFourTimesThenDamage",
		                                                                     Type.NORMAL,
		                                                                     Move.Category.STATUS,
		                                                                     0, 5, 100, 1, 0)
		                             .addCallback(new MultiTurnCallback(2, 4, new DoNothingCallback(), new DoDamageCallback(Target.OPPONENT))));
		this.getAllMoves().put("doDamageTwoToFourTimes", new Move("doDamageTwoToFourTimes",
		                                                          Type.NORMAL,
		                                                          Move.Category.STATUS,
		                                                          0,
		                                                          5,
		                                                          100,
		                                                          1,
		                                                          0)
		                             .addCallback(new MultiTurnCallback(2, 4, new DoDamageCallback(Target.OPPONENT))));
		// These two-turn test moves use SetHeightCallback(CASTER, IN_AIR) as their first stage,
		// and no later callback sets the height back to NONE, unlike the CSV two-turn loader.
		this.getAllMoves().put("flyAndDoNothing", new Move("flyAndDoNothing",
		                                                   Type.NORMAL,
		                                                   Move.Category.STATUS,
		                                                   0,
		                                                   5,
		                                                   100,
		                                                   1,
		                                                   0)
		                             .addCallback(new TwoTurnCallback(new SetHeightCallback(Target.CASTER, Height.IN_AIR),
		                             	                              new DoNothingCallback())));
		this.getAllMoves().put("flyAndDoDamage", new Move("flyAndDoDamage",
		                                                  Type.NORMAL,
		                                                  Move.Category.STATUS,
		                                                  0,
		                                                  5,
		                                                  100,
		                                                  1,
		                                                  0)
		                             .addCallback(new TwoTurnCallback(new SetHeightCallback(Target.CASTER, Height.IN_AIR),
		                             	                              new DoDamageCallback(Target.OPPONENT))));

	}

	/**
	 * Builds a Pokemon from a 1-based dex number. It reads row dexIdx - 1, unboxes the base stats,
	 * and passes both types (the second possibly null) to Pokemon.makeNewPokemon. No validation
	 * happens here; validatePokemon is a separate call.
	 */
	public Pokemon spawnPokemon(final int dexIdx,
	                            final int level,
	                            final int[] ivs,
	                            final int[] evs)
	{
		final Quadruple<String, Type, Type, Integer[]> pokemon = this.getPokemonData(dexIdx - 1);
		final int[] base = new int[Stat.values().length];

		for(Stat stat : Stat.values())
		{ // base stats are stored as Integer[] but passed on as int[]
			base[stat.ordinal()] = pokemon.getFourth()[stat.ordinal()].intValue();
		}

		return Pokemon.makeNewPokemon(dexIdx,
		                              pokemon.getFirst(),
		                              new Type[] {pokemon.getSecond(), pokemon.getThird()},
		                              level,
		                              ivs,
		                              evs,
		                              base);
	}

	/**
	 * Same steps as the overload above, but it also passes the given moves to
	 * Pokemon.makeNewPokemon.
	 */
	public Pokemon spawnPokemon(final int dexIdx,
	                            final int level,
	                            final int[] ivs,
	                            final int[] evs,
	                            final Move[] moves)
	{
		final Quadruple<String, Type, Type, Integer[]> pokemon = this.getPokemonData(dexIdx - 1);
		final int[] base = new int[Stat.values().length];

		for(Stat stat : Stat.values())
		{ // base stats are stored as Integer[] but passed on as int[]
			base[stat.ordinal()] = pokemon.getFourth()[stat.ordinal()].intValue();
		}

		return Pokemon.makeNewPokemon(dexIdx,
		                              pokemon.getFirst(),
		                              new Type[] {pokemon.getSecond(), pokemon.getThird()},
		                              level,
		                              ivs,
		                              evs,
		                              base,
		                              moves);
	}

	/**
		Given a path to an IMMUTABLE (i.e. resource) CSV file and a delimiter, return a list of length num rows in the CSV file.
		Each element in the list is itself a list of length num columns, where each element is this list are the tokens from the CSV file
		split by the delimiter (e.g. comma).
	*/
	public static List<String[]> readCSV(String path, String delimiter)
	throws IOException
	{
		List<String[]> records = null;

		BufferedReader br = null;

		try
		{
			records = new LinkedList<String[]>();

			// The path is resolved by the system class loader, so it is relative to the classpath
			// root. For a missing resource getSystemResource returns null, and the openStream call
			// then throws NullPointerException rather than IOException. The reader decodes with
			// the platform default charset.
			br = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResource(path).openStream()));

			String line = null;
			while ((line = br.readLine()) != null)
			{
				// split takes a regular expression and drops trailing empty strings, so a row that
				// ends in empty cells yields a shorter array. A blank line yields a one-element
				// array that holds the empty string.
				records.add(line.split(delimiter));
			}
		}
		finally
		{
			// Closing in finally releases the stream even when reading throws; br stays null when
			// opening the resource failed.
			if(br != null)
			{
				br.close();
			}
		}

		return records;
	}

	/**
		Given a path to an IMMUTABLE (i.e. resource) CSV file, return a list of length num rows in the CSV file.
		Each element in the list is itself a list of length num columns, where each element is this list are the tokens from the CSV file
		split by a COMMA.
	*/
	public static List<String[]> readCSV(String path)
	throws IOException
	{
		// Comma-delimited shorthand for the two-argument overload; every loader in this class
		// reads CSV through it or through that overload.
		return CoreRegistry.readCSV(path, ",");
	}

	/**
	 * Test function for reading CSV and spawning registry.
	 * */
	public static void main(String args[]) {
		// Prints each species as its 0-based index, name, primary type and secondary type; a
		// missing secondary type prints as null. An IOException during loading is printed, not
		// rethrown.
		try
		{
			final CoreRegistry registry = new CoreRegistry();
			for(int i = 0; i < registry.getNumPokemon(); ++i)
			{
				Quadruple<String, Type, Type, Integer[]> pokemon = registry.getPokemonData(i);
				System.out.println(i + " " + pokemon.getFirst() + " " + pokemon.getSecond() + " " + pokemon.getThird());

			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
}
