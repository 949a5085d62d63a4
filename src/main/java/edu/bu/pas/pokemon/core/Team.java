/*
 * Holds one side's battle state: up to MAX_TEAMSIZE Pokemon, which one is active, last damage
 * taken, owning agent, battle index, last move and reflect and light screen turn counters.
 * TeamView freezes this into a read-only snapshot, and Team(TeamView) rebuilds a Team from one
 * with no agent. copy() deep-copies the Pokemon and last move but shares the agent. fromFile
 * builds a team from a CSV file, validating each row through the CoreRegistry, and ends the
 * process on malformed input.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.enums.Stat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Team 
{

    /**
     * Also bounds the CSV in fromFile to MAX_TEAMSIZE + 1 lines, one of them the header.
     */
    public static final int MAX_TEAMSIZE = 6;

    /**
     * Read-only snapshot of a Team. The view list is unmodifiable and its getter is private, so
     * callers reach members only through getPokemonView, getActivePokemonView and size.
     */
    public static class TeamView 
    {

        private final List<Pokemon.PokemonView> pokemonViews;
        private final int                       activePokemonIdx;
        private final int                       lastDamageTaken;
        private final int                       battleIdx;
        private final Move.MoveView             lastMoveView;
        private final int                       numReflectTurnsRemaining;
        private final int                       numLightScreenTurnsRemaining;

        public TeamView(Team team)
        {
            List<Pokemon.PokemonView> tmp = new ArrayList<Pokemon.PokemonView>(team.getPokemon().size());
            for (Pokemon pokemon : team.getPokemon()) 
            {
                // Each Pokemon builds its view with this TeamView passed in.
                tmp.add(pokemon.getView(this));
            }
            this.pokemonViews = Collections.unmodifiableList(tmp);
            this.activePokemonIdx = team.getActivePokemonIdx();
            this.lastDamageTaken = team.getLastDamageTaken();
            this.battleIdx = team.getBattleIdx();
            // A team with no last move gives a view with no last move view.
            this.lastMoveView = team.getLastMove() == null ? null : team.getLastMove().getView();
            this.numReflectTurnsRemaining = team.getNumReflectTurnsRemaining();
            this.numLightScreenTurnsRemaining = team.getNumLightScreenTurnsRemaining();
        }

        private final List<Pokemon.PokemonView> getPokemonViews() { return this.pokemonViews; }
        public final int getActivePokemonIdx() { return this.activePokemonIdx; }
        public final int size() { return this.getPokemonViews().size(); }
        public final int getLastDamageTaken() { return this.lastDamageTaken; }
        /**
         * Throws IndexOutOfBoundsException when the active index is -1, as on a team made by
         * Team(Agent).
         */
        public final Pokemon.PokemonView getActivePokemonView() { return this.getPokemonViews().get(this.getActivePokemonIdx()); }
        public final Pokemon.PokemonView getPokemonView(int i) { return this.getPokemonViews().get(i); }
        public final int getBattleIdx() { return this.battleIdx; }
        public final Move.MoveView getLastMoveView() { return this.lastMoveView; }
        public final int getNumReflectTurnsRemaining() { return this.numReflectTurnsRemaining; }
        public final int getNumLightScreenTurnsRemaining() { return this.numLightScreenTurnsRemaining; }

    }

    /**
     * This list is shared with whoever passed it to the constructor.
     */
    private List<Pokemon> pokemon;
    private int           activePokemonIdx;
    private int           lastDamageTaken;
    private Agent         agent;
    /**
     * Starts at -1 from the convenience constructors until setBattleIdx is called.
     */
    private int           battleIdx;
    private Move          lastMove;
    private int           numReflectTurnsRemaining;
    private int           numLightScreenTurnsRemaining;

    /**
     * The assert runs only when assertions are enabled. Each Pokemon already in the list gets this
     * team set as its owner.
     */
    public Team(
        List<Pokemon> pokemon,
        int           activePokemonIdx,
        int           lastDamageTaken,
        Agent         agent,
        int           battleIdx,
        Move          lastMove,
        int           numReflectTurnsRemaining,
        int           numLightScreenTurnsRemaining
    ) {
        assert(pokemon.size() <= Team.MAX_TEAMSIZE);

        this.pokemon = pokemon;
        this.activePokemonIdx = activePokemonIdx;
        this.lastDamageTaken = lastDamageTaken;
        this.agent = agent;
        this.battleIdx = battleIdx;
        this.lastMove = lastMove;
        this.numReflectTurnsRemaining = numReflectTurnsRemaining;
        this.numLightScreenTurnsRemaining = numLightScreenTurnsRemaining;

        for(Pokemon p : pokemon) {
            p.setTeam(this);
        }
    }

    public Team(Agent agent)
    {
        // Empty team with active index -1, so getActivePokemon throws until switchActivePokemonTo
        // picks a member.
        this(new ArrayList<Pokemon>(Team.MAX_TEAMSIZE), -1, 0, agent, -1, null, 0, 0);
    }

    public Team(Pokemon[] pokemons, Agent agent)
    {
        // Arrays.asList is fixed-size, so it is copied into an ArrayList that later adds can grow;
        // the first Pokemon starts active.
        this(new ArrayList<Pokemon>(Arrays.asList(pokemons)), 0, 0, agent, -1, null, 0, 0);
    }

    public Team(TeamView view) 
    {
        // Starts from an empty list with the view's capacity and no agent; Pokemon are rebuilt
        // from their views afterwards, and the last move view, if any, becomes a plain Move.
        this(new ArrayList<Pokemon>(view.size()),
             view.getActivePokemonIdx(),
             view.getLastDamageTaken(),
             null,
             view.getBattleIdx(),
             view.getLastMoveView() == null ? null : new Move(view.getLastMoveView()),
             view.getNumReflectTurnsRemaining(),
             view.getNumLightScreenTurnsRemaining()
        );

        for(int i = 0; i < view.size(); ++i) {
            this.getPokemon().add(Pokemon.fromView(view.getPokemonView(i)));
        }
    }

    public final List<Pokemon> getPokemon() { return this.pokemon; }
    public final int getActivePokemonIdx() { return this.activePokemonIdx; }
    public final int getLastDamageTaken() { return this.lastDamageTaken; }
    /**
     * The index is not checked here; an out-of-range value only fails when getActivePokemon reads
     * it.
     */
    public void     switchActivePokemonTo(int activePokemonIdx) { this.activePokemonIdx = activePokemonIdx; }
    public final Pokemon getActivePokemon() { return this.getPokemon().get(this.getActivePokemonIdx()); }
    public final Agent getAgent() { return this.agent; }
    public final int getBattleIdx() { return this.battleIdx; }
    public final Move getLastMove() { return this.lastMove; }
    public final int getNumReflectTurnsRemaining() { return this.numReflectTurnsRemaining; }
    public final int getNumLightScreenTurnsRemaining() { return this.numLightScreenTurnsRemaining; }

    public void setBattleIdx(int battleIdx) { this.battleIdx = battleIdx; }
    public void setLastMove(Move lastMove) { this.lastMove = lastMove; }
    public void setNumReflectTurnsRemaining(int numReflectTurnsRemaining) { this.numReflectTurnsRemaining = numReflectTurnsRemaining; }
    public void setNumLightScreenTurnsRemaining(int numLightScreenTurnsRemaining) { this.numLightScreenTurnsRemaining = numLightScreenTurnsRemaining; }

    /**
     * Null entries and fainted Pokemon are skipped: a list of three with one fainted gives 2.
     */
    public final int getNumAlivePokemon()
    {
        int numAlive = 0;
        for(Pokemon pokemon : this.getPokemon()) 
        {
            if(pokemon != null && !pokemon.hasFainted()) {
                numAlive += 1;
            }
        }
        return numAlive;
    }

    public void setLastDamageTaken(int lastDamageTaken)
    {
        this.lastDamageTaken = lastDamageTaken;
    }

    public Team.TeamView getView() { return new Team.TeamView(this); }

    /**
     * Each Pokemon and the last move are copied so changes to the copy leave this team untouched,
     * while the agent reference is shared.
     */
    public Team copy() 
    { 
        List<Pokemon> tmp = new ArrayList<Pokemon>(this.getPokemon().size());
        for (Pokemon pokemon : this.getPokemon()) 
        {
            tmp.add(Pokemon.copyOf(pokemon));
        }
        return new Team(
            tmp,
            this.getActivePokemonIdx(),
            this.getLastDamageTaken(),
            this.getAgent(),
            this.getBattleIdx(),
            this.getLastMove() == null ? null : this.getLastMove().copy(),
            this.getNumReflectTurnsRemaining(),
            this.getNumLightScreenTurnsRemaining()
        ); 
    }

    /**
     * Only the Pokemon list, active index, last damage taken and battle index are compared; agent,
     * last move and screen counters are ignored.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean eq = false;

        if(o instanceof Team) {
            Team them = (Team)o;
            eq = this.getPokemon().equals(them.getPokemon())
              && this.getActivePokemonIdx() == them.getActivePokemonIdx()
              && this.getLastDamageTaken() == them.getLastDamageTaken()
              && this.getBattleIdx() == them.getBattleIdx();
        }

        return eq;
    }

    /**
     * Any size, column-count or IO problem prints an error and exits with status 2, so on return
     * the team is built. Non-numeric fields throw NumberFormatException, which is not caught here.
     */
    public static Team fromFile(CoreRegistry registry, String filename, Agent agent)
    {
        Team t = null;

        try {

            List<String[]> csv = CoreRegistry.readCSV(filename);
            
            // A file of 8 lines fails here; 2 through 7 lines pass.
            if(csv.size() > Team.MAX_TEAMSIZE + 1) {
                System.err.println("[ERROR] Team.fromFile: file [" + filename
                    + "] cannot have more than " + (Team.MAX_TEAMSIZE + 1) + " lines (1 for header, " + Team.MAX_TEAMSIZE + " for pokemon)");
                System.exit(2);
            } else if(csv.size() < 2) {
                System.err.println("[ERROR] Team.fromFile: file [" + filename
                    + "] cannot have less than 2 lines (1 for header, 1 pokemon minimum)");
                System.exit(2);
            }

            Iterator<String[]> iter = csv.iterator();
            // The first row is a header and is dropped before parsing.
            iter.next(); // discard header

            List<Pokemon> pokemon = new ArrayList<Pokemon>(Team.MAX_TEAMSIZE);
            // Counts data rows from 1 for error messages, not counting the header.
            int lineNum = 1;
            while(iter.hasNext()) {
                String[] line = iter.next();

                // A wrong column count ends the process, like the line-count checks above.
                if(line.length != 18) {
                    System.err.println("[ERROR] Team.fromFile: file [" + filename + "] must have eactly 18"
                        + " entries in line=" + lineNum + " but has " + line.length + " entries");
                    System.exit(2);
                }

                // Row layout: id, level, four move names, then six IVs and six EVs in HP, ATK, DEF,
                // SPD, SPATK, SPDEF order.
                int dexIdx = Integer.parseInt(line[0]);
                int level = Integer.parseInt(line[1]);
                String move1 = line[2];
                String move2 = line[3];
                String move3 = line[4];
                String move4 = line[5];

                int hpIV      = Integer.parseInt(line[6]);
                int atkIV     = Integer.parseInt(line[7]);
                int defIV     = Integer.parseInt(line[8]);
                int spdIV     = Integer.parseInt(line[9]);
                int spatkIV   = Integer.parseInt(line[10]);
                int spdefIV   = Integer.parseInt(line[11]);
                int hpEV      = Integer.parseInt(line[12]);
                int atkEV     = Integer.parseInt(line[13]);
                int defEV     = Integer.parseInt(line[14]);
                int spdEV     = Integer.parseInt(line[15]);
                int spatkEV   = Integer.parseInt(line[16]);
                int spdefEV   = Integer.parseInt(line[17]);

                // Sized to every Stat value, with each slot starting at 1 so any stat not in the
                // file keeps that value before the six columns overwrite theirs.
                int[] ivs = new int[Stat.values().length];
                for(int i = 0; i < ivs.length; ++i) { ivs[i] = 1; }
                ivs[Stat.HP.ordinal()] = hpIV;
                ivs[Stat.ATK.ordinal()] = atkIV;
                ivs[Stat.DEF.ordinal()] = defIV;
                ivs[Stat.SPD.ordinal()] = spdIV;
                ivs[Stat.SPATK.ordinal()] = spatkIV;
                ivs[Stat.SPDEF.ordinal()] = spdefIV;

                int[] evs = new int[Stat.values().length];
                for(int i = 0; i < evs.length; ++i) { evs[i] = 1; }
                evs[Stat.HP.ordinal()] = hpEV;
                evs[Stat.ATK.ordinal()] = atkEV;
                evs[Stat.DEF.ordinal()] = defEV;
                evs[Stat.SPD.ordinal()] = spdEV;
                evs[Stat.SPATK.ordinal()] = spatkEV;
                evs[Stat.SPDEF.ordinal()] = spdefEV;

                // Validation runs on the raw move names before they are resolved to Move objects.
                registry.validatePokemon(dexIdx, level, move1, move2, move3, move4, ivs, evs);

                List<Move> _moves = new ArrayList<Move>(4);
                String[] moves = { move1, move2, move3, move4 };
                for(String move : moves) { 
                    // An empty slot or the text "null" is skipped, and a name not in this species'
                    // move set is dropped, so a Pokemon can end up with fewer than four moves. The
                    // move set is looked up at dexIdx - 1, so id 25 uses index 24.
                    if(move != null && !move.equals("null")) { 
                        if(registry.getMoveSet(dexIdx - 1).contains(move)) {
                            _moves.add(registry.getMove(move));
                        }
                    }
                }

                pokemon.add(registry.spawnPokemon(dexIdx, level, ivs, evs, _moves.toArray(new Move[_moves.size()])));

                ++lineNum;
            }

            // Built through the array constructor, so the first listed Pokemon starts active and
            // the battle index is -1.
            t = new Team(pokemon.toArray(new Pokemon[pokemon.size()]), agent);

        } catch (IOException e) {
            System.err.println("[ERROR] Team.fromFile: error when parsing [" + filename + "]");
            e.printStackTrace();
            System.exit(2);
        }

        return t;
    }

}
