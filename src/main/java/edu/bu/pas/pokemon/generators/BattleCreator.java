package edu.bu.pas.pokemon.generators;

import edu.bu.pas.pokemon.RandomBattle;
import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.CoreRegistry;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.Team;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Builds battles between randomly drawn teams. Every draw comes from the given Random, so the same
 * seed gives the same teams and, since the battle keeps that Random, the same battle.
 */
public class BattleCreator
{

    /**
     * Highest dex number a team may draw.
     */
    public static final int MAX_DEX_IDX            = 151;

    /**
     * Most moves a pokemon knows.
     */
    public static final int MAX_MOVES_PER_POKEMON  = 4;

    /**
     * Builds two random teams and a battle between them that uses rng. The pokemon count is kept
     * in [1, Team.MAX_TEAMSIZE] and the move count in [1, MAX_MOVES_PER_POKEMON]; a pokemon whose
     * move set is smaller gets all of its moves. The pokemon on one team are all different.
     */
    public static Battle makeRandomTeams(int numPokemonTeam1,
                                         int numPokemonTeam2,
                                         int numMovesPerPokemon,
                                         Random rng,
                                         Agent agent1,
                                         Agent agent2) throws Exception
    {
        // Team creation builds its own registry (RandomBattle does not pass its own).
        CoreRegistry registry = new CoreRegistry();
        // team1 draws from rng before team2, so swapping these lines changes both teams for a
        // given seed.
        Team team1 = new Team(BattleCreator.makeRandomPokemon(registry, numPokemonTeam1, numMovesPerPokemon, rng), agent1);
        Team team2 = new Team(BattleCreator.makeRandomPokemon(registry, numPokemonTeam2, numMovesPerPokemon, rng), agent2);
        // The battle keeps rng and continues the sequence left after both team draws.
        return new Battle(team1, team2, rng);
    }

    /**
     * Draws numPokemon different pokemon, each with numMoves different moves from its move set.
     */
    private static Pokemon[] makeRandomPokemon(CoreRegistry registry, int numPokemon, int numMoves, Random rng)
        throws Exception
    {
        // Dex numbers are 1-based and capped by both MAX_DEX_IDX and the registry size.
        int numDex = Math.min(BattleCreator.MAX_DEX_IDX, registry.getNumPokemon());
        // The clamp means a request of 0 or less still gives one pokemon, and too large a request
        // gives the team-size limit or numDex.
        numPokemon = Math.max(1, Math.min(Math.min(Team.MAX_TEAMSIZE, numDex), numPokemon));
        numMoves = Math.max(1, Math.min(BattleCreator.MAX_MOVES_PER_POKEMON, numMoves));

        List<Integer> dexIdxs = new ArrayList<Integer>(numDex);
        for(int dexIdx = 1; dexIdx <= numDex; ++dexIdx)
        {
            dexIdxs.add(dexIdx);
        }
        // Shuffling once and taking a prefix keeps the pokemon on one team distinct.
        Collections.shuffle(dexIdxs, rng);

        Pokemon[] pokemon = new Pokemon[numPokemon];
        for(int i = 0; i < numPokemon; ++i)
        {
            // getMoveSet below takes dexIdx - 1, while getPokemon takes the 1-based dexIdx itself.
            int dexIdx = dexIdxs.get(i);
            // Move sets are HashSets, so the names are sorted before shuffling to keep the draw
            // repeatable.
            List<String> names = new ArrayList<String>(registry.getMoveSet(dexIdx - 1));
            Collections.sort(names);
            Collections.shuffle(names, rng);

            // A move set smaller than numMoves is used whole, and an empty one gives an empty
            // array.
            Move[] moves = new Move[Math.min(numMoves, names.size())];
            for(int j = 0; j < moves.length; ++j)
            {
                // Taking the first names of the shuffled list keeps the moves distinct.
                moves[j] = registry.getMove(names.get(j));
            }
            pokemon[i] = RandomBattle.getPokemon(registry, dexIdx, moves);
        }
        return pokemon;
    }

}
