/*
 * Runs a two-team turn-based battle and enumerates its possible outcomes for planning agents. In a
 * live turn, getMoves asks each team's Agent for a move unless the active pokemon is locked into
 * one. applyMoves then orders the two moves by priority and speed, runs pre-move status checks and
 * applies each move, and applyPostTurnConditions deals end-of-turn damage, replaces fainted
 * pokemon and counts down team effects. BattleView is the snapshot handed to agents; its
 * applyPreMoveConditions and applyPostTurnConditions rebuild a Battle from the view and return the
 * views that can follow. Every Battle built from another battle or from a view holds the same
 * Random instance, so draws in a simulated copy also advance the live generator.
 */
package edu.bu.pas.pokemon.core;

import edu.bu.pas.pokemon.core.callbacks.DoDamageCallback;
import edu.bu.pas.pokemon.core.callbacks.MultiCallbackCallback;
import edu.bu.pas.pokemon.core.callbacks.ResetLastDamageDealtCallback;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.NonVolatileStatus;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.core.enums.Target;
import edu.bu.pas.pokemon.core.enums.Type;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Battle
{

    public static final int           MAX_TEAMSIZE = 6;

    /**
     * Snapshot given to agents: the two team views, the turn number and the Random of the battle
     * it was built from.
     */
    public static class BattleView
    {

        private final Team.TeamView[]  teamViews;
        private int                    turnNumber;
        /**
         * The same Random object as the source battle, not a new generator.
         */
        private final Random           random;

        public BattleView(final Battle battle)
        {
            this.teamViews= new Team.TeamView[]{battle.getTeam1().getView(), battle.getTeam2().getView()};
            this.turnNumber = battle.getTurnNumber();
            this.random = battle.getRandom();
        }

        private final Team.TeamView[]  getTeamViews() { return this.teamViews; }

        public final Random            getRandom() { return this.random; }

        public final Team.TeamView     getTeam1View() { return this.getTeamViews()[0]; }

        public final Team.TeamView     getTeam2View() { return this.getTeamViews()[1]; }

        public final Team.TeamView     getTeamView(final int teamIdx) { return this.getTeamViews()[teamIdx]; }

        /**
         * The game is over once any team has no pokemon left that haven't fainted
         * @return a flag signifying if the game is finished or not
         */
        public boolean                 isOver()
        {
            // The game ends as soon as either team has no non-null, unfainted pokemon; a team
            // whose slots are all null or all fainted counts as out, e.g. team 1 all fainted and
            // team 2 with one survivor gives true.
            boolean flg = false;
            for(final Team.TeamView team : this.getTeamViews())
            {   
                boolean hasInPlayPokemon = false;
                // Walks the team by slot index up to size() and skips empty (null) slots.
                for(int pIdx = 0; pIdx < team.size(); ++pIdx)
                {
                    final Pokemon.PokemonView pokemon = team.getPokemonView(pIdx);
                    if(pokemon != null)
                    {
                        hasInPlayPokemon = hasInPlayPokemon || !pokemon.hasFainted();
                    }
                }
                flg = flg || !hasInPlayPokemon;
            }
            return flg;
        }

        /**
         * Returns a list of all VALID successors of the battle view when a pre-move condition is applied
         * to a given players pokemon
         * @param playerIdx the team whose active pokemon the pre-move conditions are applied to
         * @return pairs of (probability, resulting view)
         */
        public List<Pair<Double, BattleView>>
                                       applyPreMoveConditions(final int playerIdx)
        {
            // Capacity 2 because at most two outcomes are produced: still frozen or asleep, or
            // cured.
            List<Pair<Double, BattleView>> listOfViewsAndProbs = new ArrayList<Pair<Double, BattleView>>(2);

            // thaw and sleep are determinisitic
            final Battle tmp = new Battle(this);
            // Passing false runs only the deterministic counter countdown and skips the random
            // cure draw; that branch is enumerated below as a separate outcome instead of being
            // sampled.
            tmp.applyPreMoveConditions(playerIdx, false);
            final BattleView view1 = tmp.getView();
            BattleView view2 = null;
            // A second outcome exists only when the active pokemon is alive and still frozen or
            // asleep after the countdown, i.e. its counter has not yet reached 0.
            final Pokemon activePokemon = tmp.getTeam(playerIdx).getActivePokemon();
            if(activePokemon != null && !activePokemon.hasFainted())
            {
                if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE) ||
                   activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP))
                {
                    // Builds the cured outcome by clearing the status on the simulated battle
                    // after view1 was taken.
                    activePokemon.setNonVolatileStatus(NonVolatileStatus.NONE);
                    view2 = tmp.getView();
                }
            }

            if(view2 != null)
            {
                // The uncured outcome gets the complement of the cure chance, 1 - 0.098 = 0.902,
                // so the two probabilities sum to 1.
                listOfViewsAndProbs.add(new Pair<Double, BattleView>(.902, view1));
                // the probability of a sleeping/frozen pokemon being cured at random
                listOfViewsAndProbs.add(new Pair<Double, BattleView>(.098, view2));
            } else
            {
                // Status ended by the countdown, pokemon fainted or absent, or not frozen or
                // asleep: one certain outcome.
                listOfViewsAndProbs.add(new Pair<Double, BattleView>(1.0, view1));
            }

            return listOfViewsAndProbs;
        }

        /**
         * Returns all of the possible views that can result from the pokemon on either team fainting
         * during an opponent's turn
         * @return all of the possible views that can result from fainting
         */
        public List<BattleView>        applyPostTurnConditions()
        {
            // Returns one view per combination of replacements the fainted active pokemon could be
            // swapped to, after end-of-turn effects are applied to a rebuilt battle.
            List<BattleView> listOfViews = new LinkedList<BattleView>();

            final Battle tmp = new Battle(this);
            tmp.applyPostTurnConditions();

            final Team team1 = tmp.getTeam1();
            final Team team2 = tmp.getTeam2();

            final Pokemon activePokemon1 = team1.getActivePokemon();
            final Pokemon activePokemon2 = team2.getActivePokemon();

            // A finished game has no replacements to enumerate, so the post-turn state is the
            // single outcome.
            if(tmp.isOver())
            {
                listOfViews.add(tmp.getView());
            } else if(!activePokemon1.hasFainted() && !activePokemon2.hasFainted())
            {
                // Nothing fainted, so the post-turn copy is the only outcome.
                listOfViews.add(tmp.getView());
            } else if(activePokemon1.hasFainted() && activePokemon2.hasFainted())
            {
                // Both actives fainted: one view per pair of unfainted pokemon, one from each
                // team, e.g. two survivors on each side give four views. Each view is taken right
                // after switching both teams on the shared simulated battle.
                int t1Idx = 0;
                for(final Pokemon t1Pokemon : team1.getPokemon())
                {
                    int t2Idx = 0;
                    for(final Pokemon t2Pokemon : team2.getPokemon())
                    {
                        if(!t1Pokemon.hasFainted() && !t2Pokemon.hasFainted())
                        {
                            team1.switchActivePokemonTo(t1Idx);
                            team2.switchActivePokemonTo(t2Idx);
                            listOfViews.add(tmp.getView());
                        }
                        ++t2Idx;
                    }
                    ++t1Idx;
                }
            } else if(activePokemon1.hasFainted())
            {
                // Only team 1's active fainted: one view for each unfainted team 1 pokemon it
                // could switch to.
                int t1Idx = 0;
                for(final Pokemon t1Pokemon : team1.getPokemon())
                {
                    if(!t1Pokemon.hasFainted())
                    {
                        team1.switchActivePokemonTo(t1Idx);
                        listOfViews.add(tmp.getView());
                    }
                    ++t1Idx;
                }
            } else // here we know activePokemon2.hasFainted()
            {
                // Only team 2's active fainted: one view for each unfainted team 2 pokemon.
                int t2Idx = 0;
                for(final Pokemon t2Pokemon : team2.getPokemon())
                {
                    if(!t2Pokemon.hasFainted())
                    {
                        team2.switchActivePokemonTo(t2Idx);
                        listOfViews.add(tmp.getView());
                    }
                    ++t2Idx;
                }
            }

            return listOfViews;
        }

    }

    /**
     * Index 0 is team 1 and index 1 is team 2; every teamIdx in this class indexes this array.
     */
    private Team[]                   teams;
    private int                      turnNumber;
    private Random                   random;

    /**
     * Registers each team's agent with its index and stamps each team with its battle index.
     * Agent.registerTeamIdx only takes effect while the agent's index is still -1, so copies built
     * through this constructor leave an already registered agent with its first index.
     */
    public Battle(final Team team1,
                  final Team team2,
                  final Random random,
                  final int turnNumber)
    {
        this.teams = new Team[]{team1, team2};
        this.turnNumber = turnNumber;
        this.random = random;
        for(int i = 0; i < this.getTeams().length; ++i)
        {
            if(this.getTeams()[i].getAgent() != null)
            {
                this.getTeams()[i].getAgent().registerTeamIdx(i);
            }
        }

        team1.setBattleIdx(0);
        team2.setBattleIdx(1);
    }

    /**
     * Starts the turn counter at 0.
     */
    public Battle(final Team team1, final Team team2, final Random random)
    {
        this(team1, team2, random, 0);
    }

    /**
     * Convenience constructor that uses a fresh {@link Random}
     */
    public Battle(final Team team1, final Team team2)
    {
        this(team1, team2, new Random());
    }

    /**
     * Rebuilds Team objects from the two team views and reuses the view's Random; the turn number
     * comes from the three-argument constructor, so it is 0.
     */
    public Battle(final BattleView view)
    {
        this(new Team(view.getTeam1View()), new Team(view.getTeam2View()), view.getRandom());
    }

    /**
     * Copies both teams with Team.copy but keeps the same Random and turn number, so random draws
     * made on the copy advance the original battle's generator.
     */
    public Battle(final Battle other)
    {
        this(other.getTeam1().copy(), other.getTeam2().copy(), other.getRandom(), other.getTurnNumber());
    }

    private final Team[]             getTeams() { return this.teams; }

    public final Team                getTeam1() { return this.getTeams()[0]; }

    public final Team                getTeam2() { return this.getTeams()[1]; }

    public final Team                getTeam(final int teamIdx) { return this.getTeams()[teamIdx]; }

    public final int                 getTurnNumber() { return this.turnNumber; }

    public final Random              getRandom() { return this.random; }

    private void                     setTurnNumber(final int tn) { this.turnNumber = tn; }

    /**
     * The only change to the turn counter after construction; nothing in this class calls it, so
     * the driver of the battle must.
     */
    public void                      nextTurn()
    {
        this.setTurnNumber(this.getTurnNumber() + 1);
    }

    /**
     * Builds a new BattleView on each call.
     */
    public BattleView                          getView() { return new BattleView(this); }

    /**
     * Override to handle any special game-specific interactions that occur at the beginning of a turn
     */
    public void                                applyPreTurnConditions()
    {

    }

    /**
     * Apply the pre-move conditions to a pokemon. Note: this method will randomly cure pokemon with sleep and freeze
     * with a small probability every turn.
     * @param teamIdx the team to apply pre-move conditions to
     */
    public void                                applyPreMoveConditions(final int teamIdx)
    {
        // Live play: the random cure is enabled; BattleView.applyPreMoveConditions uses the false
        // variant to enumerate it instead.
        this.applyPreMoveConditions(teamIdx, true);
    }

    /**
     * Counts down the freeze or sleep counter, floored at 0, and clears the status when it reaches
     * 0. For example, sleep with counter 2 becomes 1 and stays asleep; the next call makes it 0
     * and wakes the pokemon. Only if the status survives that and the flag is true, a draw of at
     * most 0.098 cures it at once and zeroes its counter.
     */
    public void                                applyPreMoveConditions(final int teamIdx, final boolean keepRandomThawingAndWakingEnabled)
    {
        final Pokemon activePokemon = this.getTeams()[teamIdx].getActivePokemon();
        if(activePokemon != null && !activePokemon.hasFainted())
        {
            if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE))
            {
                activePokemon.setNonVolatileStatusCounter(NonVolatileStatus.FREEZE, Math.max(0, activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.FREEZE) - 1)); // count down the turns until unfreezing. the random chance of unfreezing is handled below
                if(activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.FREEZE) == 0)
                {
                    activePokemon.setNonVolatileStatus(NonVolatileStatus.NONE);
                } // thawed!
            }
            if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP))
            {
                activePokemon.setNonVolatileStatusCounter(NonVolatileStatus.SLEEP, Math.max(0, activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.SLEEP) - 1)); // count down the turns until waking up. the random chance of waking is handled below
                if(activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.SLEEP) == 0)
                {
                    activePokemon.setNonVolatileStatus(NonVolatileStatus.NONE);
                } // awake!
            }

            if(keepRandomThawingAndWakingEnabled && (activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE) ||
               activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP)))
            {
                // the probability of a sleeping/frozen pokemon being cured at random
                if(this.getRandom().nextDouble() <= 0.098)
                {
                    // the pokemon happens to be cured
                    activePokemon.setNonVolatileStatusCounter(activePokemon.getNonVolatileStatus(), 0);
                    activePokemon.setNonVolatileStatus(NonVolatileStatus.NONE);
                }
            } 
        }
    }

    /**
     * Picks each team's move for this turn. A pokemon with an active move keeps using it without
     * asking its agent. Otherwise the agent's choice is resolved by name to the pokemon's own Move
     * object. Null results mean no action: no agent, an agent returning null, a move with no PP
     * left, or a name the pokemon cannot use.
     */
    public Pair<Move, Move>          getMoves()
    {
        final Move[] moves = new Move[2];
        for(int i = 0; i < this.getTeams().length; ++i)
        {
            final Pokemon activePokemon = this.getTeams()[i].getActivePokemon();
            if(activePokemon.getActiveMove() != null)
            {
                moves[i] = activePokemon.getActiveMove();
            } else
            {    
                final Agent agent = this.getTeams()[i].getAgent();
                if(agent != null)
                {
                    final Move.MoveView moveView = agent.getMove(this.getView());
                    if(moveView == null)
                    {
                        // this would indicate that the {@link Pokemon}'s {@link Agent} has signalled that it will take no action. 
                    } else if(moveView.getPP() <= 0)
                    {
                        System.err.println("[ERROR]: Battle.getMoves: moveView [" + moveView + "] cannot be used anymore!");
                        moves[i] = null;
                    } else
                    {
                        // Name lookup table of the active pokemon's equipped moves; a later move
                        // with a repeated name replaces an earlier one.
                        final Map<String, Move> nameToMove = new HashMap<String, Move>();
                        for(final Move move : activePokemon.getMoves())
                        {
                            if(move != null)
                            {
                                nameToMove.put(move.getName(), move);
                            }
                        }
                        // Struggle is always selectable and is added after the equipped moves, so
                        // it overrides any equipped move of the same name.
                        nameToMove.put("Struggle", new StruggleMove());
                        // The switch check ignores case, but the move is stored under the key
                        // Switch and looked up by the view's exact name below.
                        if(moveView.getName().toUpperCase().equals("SWITCH"))
                        {
                            nameToMove.put("Switch", new SwitchMove((SwitchMove.SwitchMoveView)moveView));
                        }

                        if(!nameToMove.containsKey(moveView.getName()))
                        {
                            System.err.println("[ERROR] Battle.getMoves: agent for team [" + (i+1) + "] selected move [" + moveView.getName() + "] for pokemon [" + activePokemon.getName() + "] but that move is not currently equipped by [" + activePokemon.getName() + "]!");
                            moves[i] = null; // this is being sent from an {@link Agent} so we hold the "agent accountable" for selecting a move to use
                        } else
                        {
                            // Returns the pokemon's own Move instance, so the PP decrement in
                            // applyMoves changes the equipped move.
                            moves[i] = nameToMove.get(moveView.getName());
                        }
                    }
                }
            }
        }

        return new Pair<Move, Move>(moves[0], moves[1]);
    }

    /**
     * Determine which {@link Pokemon} (represented by its index) should apply a {@link Move} first.
     * @param moves is the tuple of moves representing what each team's active pokemon intends to do this turn
     * @param activePokemon is the tuple of pokemon currently being sent out. we don't explicitly need this since the order of the pokemon in the {@link Team} will suffice, but this is a bit more explicit and ideally less error prone
     * @return the team indices (so 0 or 1) in the order in which they act, as a {@link Pair}.
     */
    public Pair<Integer, Integer>    getMoveOrder(final Pair<Move, Move> moves, final Pair<Pokemon, Pokemon> activePokemon)
    {
        // A null move gets priority -1, so it sorts after any move of priority 0 or more. Higher
        // priority acts first; ties go to the faster active pokemon, and equal speeds are settled
        // by a coin flip from the shared Random.
        Pair<Integer, Integer> moveOrder = null;

        final int priority1 = (moves.getFirst() == null ? -1 : moves.getFirst().getPriority());
        final int priority2 = (moves.getSecond() == null ? -1 : moves.getSecond().getPriority());
        if(priority1 != priority2)
        {
            if(priority1 > priority2)
            {
                moveOrder = new Pair<Integer, Integer>(0, 1);
            } else
            {
                moveOrder = new Pair<Integer, Integer>(1, 0);
            }
        } else
        {
            int speed1 = activePokemon.getFirst().getCurrentStat(Stat.SPD);
            int speed2 = activePokemon.getSecond().getCurrentStat(Stat.SPD);
            if(activePokemon.getFirst().getNonVolatileStatus().equals(NonVolatileStatus.PARALYSIS))
            {
                // Paralysis cuts speed to three quarters with integer division, e.g. 101 becomes
                // 303 / 4 = 75.
                speed1 = 3 * speed1 / 4;
            }
            if(activePokemon.getSecond().getNonVolatileStatus().equals(NonVolatileStatus.PARALYSIS))
            {
                speed2 = 3 * speed2 / 4;
            }
            if(speed1 > speed2)
            {
                moveOrder = new Pair<Integer, Integer>(0, 1);
            } else if(speed2 > speed1)
            {
                moveOrder = new Pair<Integer, Integer>(1, 0);
            } else
            {
                final int firstIdx = this.getRandom().nextInt(2);
                // Pairs the random first index with the other one, e.g. 1 gives (1, 0).
                moveOrder = new Pair<Integer, Integer>(firstIdx, (firstIdx + 1) % 2);
            }
        }
        return moveOrder;
    }

    /**
     * Checks whether a move may run now. A null move (no action) is always allowed. A switch needs
     * an unfainted target slot and an untrapped caster. Any other move needs PP left, unless the
     * pokemon is locked into an active move. It also needs a caster that can move, a name matching
     * the locked move if there is one, and a caster that is still its team's active pokemon.
     */
    public static boolean canApplyMove(final Battle state, final Pokemon pokemon, final Move move, final int teamIdx)
    {
        boolean flg = false;
        if(move == null)
        {
            flg = true;
        } else if(move instanceof SwitchMove)
        {
            final int newIdx = ((SwitchMove)move).getNewActiveIdx();
            flg = !state.getTeam(teamIdx).getPokemon().get(newIdx).hasFainted() && !pokemon.getFlag(Flag.TRAPPED);
        } else
        {
            boolean hasPP = true;
            if(move != null && pokemon.getActiveMove() == null)
            {
                hasPP = move.getPP() > 0;
            }
            final boolean canMove =  Battle.canMove(state, pokemon);
            boolean isSameMove = true;
            if(pokemon.getActiveMove() != null)
            {
                isSameMove = pokemon.getActiveMove().getName().equals(move.getName());
            }
            final boolean isActivePokemon = pokemon.getTeam().getActivePokemon().equals(pokemon);

            flg = hasPP && canMove && isSameMove && isActivePokemon;
        }
        return flg;
    }

    /**
     * False for a frozen, asleep, fainted or flinched pokemon; other statuses, such as paralysis,
     * are handled as chances in applyMoves.
     */
    public static boolean canMove(final Battle state, final Pokemon pokemon)
    {
        return !pokemon.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE)                 && // frozen pokemon can't move
                         !pokemon.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP)        && // asleep pokemon can't move
                         !pokemon.hasFainted()                                                  && // fainted pokemon can't move
                         !pokemon.getFlag(Flag.FLINCHED);                                             // flinched pokemon can't move
    }

    /**
     * Same rules as the Battle overload, over views, for callers that only hold a BattleView.
     */
    public static boolean canApplyMove(final BattleView state, final Pokemon.PokemonView pokemon, final Move.MoveView move, final int teamIdx)
    {
        boolean flg = false;
        if(move == null)
        {
            flg = true;
        } else if(move instanceof SwitchMove.SwitchMoveView)
        {
            final int newIdx = ((SwitchMove.SwitchMoveView)move).getNewActiveIdx();
            flg = !state.getTeamView(teamIdx).getPokemonView(newIdx).hasFainted() && !pokemon.getFlag(Flag.TRAPPED);
        } else
        {
            boolean hasPP = true;
            if(move != null && pokemon.getActiveMoveView() == null)
            {
                hasPP = move.getPP() > 0;
            }
            final boolean canMove =  Battle.canMove(state, pokemon);
            boolean isSameMove = true;
            if(pokemon.getActiveMoveView() != null)
            {
                isSameMove = pokemon.getActiveMoveView().getName().equals(move.getName());
            }
            final boolean isActivePokemon = pokemon.getTeamView().getActivePokemonView().equals(pokemon);

            flg = hasPP && canMove && isSameMove && isActivePokemon;
        }
        return flg;
    }

    public static boolean canMove(final BattleView state, final Pokemon.PokemonView pokemon)
    {
        return !pokemon.getNonVolatileStatus().equals(NonVolatileStatus.FREEZE)                 && // frozen pokemon can't move
                         !pokemon.getNonVolatileStatus().equals(NonVolatileStatus.SLEEP)        && // asleep pokemon can't move
                         !pokemon.hasFainted()                                                  && // fainted pokemon can't move
                         !pokemon.getFlag(Flag.FLINCHED);                                             // flinched pokemon can't move
    }

    /**
     * Resolves both moves in the order fixed by getMoveOrder before either acts. The two pokemon
     * are captured at the start, so if the first move switches out or knocks out the second team's
     * active pokemon, canApplyMove rejects the second move (it is no longer active or cannot
     * move).
     */
    public void                      applyMoves(final Pair<Move, Move> moves)
    {
        final Pokemon pokemon1 = this.getTeam1().getActivePokemon();
        final Pokemon pokemon2 = this.getTeam2().getActivePokemon();

        final Pair<Pokemon, Pokemon> activePokemons = new Pair<Pokemon, Pokemon>(pokemon1, pokemon2);
        final Pair<Integer, Integer> order = this.getMoveOrder(moves, activePokemons);
        final Move[] armedMoves = new Move[2];
        armedMoves[0] = moves.getFirst();
        armedMoves[1] = moves.getSecond();
        final int[] teamIdxs = new int[2];
        teamIdxs[0] = order.getFirst();
        teamIdxs[1] = order.getSecond();

        for(int mIdx = 0; mIdx < teamIdxs.length; ++mIdx)
        {
            // armedMoves is indexed by team while teamIdxs is in acting order, so move is the
            // acting team's chosen move.
            final int teamIdx = teamIdxs[mIdx];
            Move move = armedMoves[teamIdx];
            final Team team = this.getTeams()[teamIdx];
            final Pokemon pokemon = (teamIdx == 0 ? activePokemons.getFirst() : activePokemons.getSecond());
            {
                // apply thawing/-sleep conditions to the active pokemon before using its move. this also has the side effect of preventing a sleeping pokemon from performing actions
                this.applyPreMoveConditions(teamIdx);
            }

            // Pre-move conditions run before this check, so a pokemon that wakes or thaws this
            // turn may act and one still asleep or frozen fails canMove.
            if(Battle.canApplyMove(this, pokemon, move, teamIdx))
            {
                // Switches skip the paralysis and confusion rolls.
                if(move != null && !(move instanceof SwitchMove)) // ugliness, force this move to NULL if ineligible due to a condition
                {    
                    if(pokemon.getNonVolatileStatus().equals(NonVolatileStatus.PARALYSIS))
                    {    
                        // Paralysis wastes the move on a draw of at most 0.25.
                        if(this.getRandom().nextDouble() <= 0.25)          
                        {   
                            move = null;
                        }
                    }

                    // Runs even if paralysis already nulled the move, so a paralyzed, confused
                    // pokemon can still end up hitting itself.
                    if(pokemon.getFlag(Flag.CONFUSED))
                    {
                        // a confused pokemon hurts itself instead half of the time
                        if(this.getRandom().nextDouble() <= 0.5)
                        {
                            // Replaces the chosen move with a one-off NORMAL physical move whose
                            // callbacks reset the last damage dealt and then damage the caster
                            // itself.
                            move = new Move("SelfDamage", 
                                                 Type.NORMAL, 
                                                 Move.Category.PHYSICAL, 
                                                 40, 
                                                 null, 
                                                 Integer.MAX_VALUE, 
                                                 1, 
                                                 0).addCallback(new MultiCallbackCallback(
                                                                  new ResetLastDamageDealtCallback(),
                                                                  new DoDamageCallback(
                                                                      Target.CASTER,
                                                                      false,
                                                                      false,
                                                                      true
                                                                      )));
                        }
                    }
                }

                System.out.println(team.getActivePokemon().getName() + (move == null ? " did not select a move" : " used " + move.getName()));

                if(move != null)
                {
                    // The target is always the other team, (teamIdx + 1) % 2, e.g. team 1 acting
                    // targets team 0.
                    move.apply(this, teamIdx, ((teamIdx + 1)) % 2);
                }

                // PP is spent after the move is applied and only when no active move is locked in;
                // for the fresh SelfDamage and Struggle objects the decrement changes nothing
                // stored on the pokemon.
                if(move != null && pokemon.getActiveMove() == null) // only decrement the PP if it's a default move - not an active one
                {
                    move.setPP(move.getPP() - 1);
                }
            } else
            {
                if(team.getActivePokemon().getFlag(Flag.FLINCHED))
                {
                    // flinched!
                }
            }
        } 
    }

    /**
     * Ends a turn in four passes over both teams: leech seed drain, then status, trap and
     * confusion effects, then fainted pokemon replacement and flinch clearing, then screen
     * countdowns. Replacement comes after all damage, so a pokemon knocked out by seed or status
     * is replaced in the same call.
     */
    public void                      applyPostTurnConditions()
    {
        for(int i = 0; i < this.getTeams().length; ++i)
        {
            final Pokemon activePokemon = this.getTeams()[i].getActivePokemon();
            if(activePokemon != null && !activePokemon.hasFainted())
            {
                int initialHP = activePokemon.getInitialStat(Stat.HP);
                int damage = 0;
                if(activePokemon.getFlag(Flag.SEEDED))
                {
                    // Seed drains one eighth of initial HP, e.g. 200 HP loses 25, and gives it to
                    // the other team's active pokemon if that one has not fainted.
                    damage += initialHP / 8;
                    activePokemon.setCurrentStat(Stat.HP, activePokemon.getCurrentStat(Stat.HP) - damage);
                    
                    final Pokemon otherPokemon = this.getTeams()[(i + 1) % 2].getActivePokemon();
                    if(otherPokemon != null && !otherPokemon.hasFainted())
                    {
                        otherPokemon.setCurrentStat(Stat.HP, otherPokemon.getCurrentStat(Stat.HP) + damage);           
                    }
                }
            }
        }

        for(int i = 0; i < this.getTeams().length; ++i)
        {
            final Pokemon activePokemon = this.getTeams()[i].getActivePokemon();
            if(activePokemon != null && !activePokemon.hasFainted())
            {
                // Damage is dealt only for poison, toxic, burn or an active trap; confusion counts
                // down every turn.
                if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.POISON) ||
                   activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.TOXIC)  ||
                   activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.BURN)   ||
                   (activePokemon.getFlag(Flag.TRAPPED) && activePokemon.getFlagCounter(Flag.TRAPPED) > 0) // you can be trapped and also have a nv status
                )
                {
                    // Reached when the pokemon is poisoned, badly poisoned (TOXIC), burned, or
                    // trapped with turns left; paralysis alone deals nothing.
                    int initialHP = activePokemon.getInitialStat(Stat.HP);
                    int damage = 0;
                    if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.BURN) || activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.POISON))
                    {
                        // Burn and poison deal one eighth of initial HP, e.g. 160 HP loses 20.
                        damage = initialHP / 8;
                    } else if(activePokemon.getNonVolatileStatus().equals(NonVolatileStatus.TOXIC))
                    {
                        // Toxic damage grows with its counter, evaluated as (counter * initialHP)
                        // / 16: with 160 HP, counter 1 deals 10 and counter 2 deals 20. The
                        // counter then rises by one, capped at 15.
                        damage += activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.TOXIC) * initialHP / 16;
                        activePokemon.setNonVolatileStatusCounter(NonVolatileStatus.TOXIC, Math.min(15, activePokemon.getNonVolatileStatusCounter(NonVolatileStatus.TOXIC) + 1));
                    } // paralysis does no damage

                    if(activePokemon.getFlag(Flag.TRAPPED) && activePokemon.getFlagCounter(Flag.TRAPPED) > 0)
                    {
                        // Trapping adds one sixteenth of initial HP on top of any status damage
                        // and counts down, releasing the pokemon when the counter reaches 0.
                        damage += initialHP / 16;
                        activePokemon.setFlagCounter(Flag.TRAPPED, activePokemon.getFlagCounter(Flag.TRAPPED) - 1);
                        if(activePokemon.getFlagCounter(Flag.TRAPPED) == 0)
                        {
                            activePokemon.setFlag(Flag.TRAPPED, false);
                        }
                    }
                    activePokemon.setCurrentStat(Stat.HP, activePokemon.getCurrentStat(Stat.HP) - damage);
                }
                // Confusion counts down every turn whether or not damage was dealt, clearing the
                // flag at 0.
                if(activePokemon.getFlag(Flag.CONFUSED) && activePokemon.getFlagCounter(Flag.CONFUSED) > 0)
                {
                    activePokemon.setFlagCounter(Flag.CONFUSED, activePokemon.getFlagCounter(Flag.CONFUSED) - 1);
                    if(activePokemon.getFlagCounter(Flag.CONFUSED) == 0)
                    {
                        activePokemon.setFlag(Flag.CONFUSED, false);
                    }
                }
            }
        }

        for(int i = 0; i < this.getTeams().length; ++i)
        {
            final Team team = this.getTeams()[i];
            final Pokemon activePokemon = team.getActivePokemon();
            if(activePokemon != null && activePokemon.hasFainted())
            {
                // A replacement is asked for only when the team has an agent and a living pokemon;
                // a null choice leaves the fainted pokemon active.
                if(team.getAgent() != null && team.getNumAlivePokemon() > 0)
                {
                    final Integer nextPokemonTeamIdx = team.getAgent().chooseNextPokemon(this.getView());
                    if(nextPokemonTeamIdx != null)
                    {
                        team.switchActivePokemonTo(nextPokemonTeamIdx);
                    }
                }
            } else if(activePokemon != null)
            {
                // Flinch only lasts for the turn it was set in.
                activePokemon.setFlag(Flag.FLINCHED, false);
            }
        }

        for(int i = 0; i < this.getTeams().length; ++i)
        {
            final Team team = this.getTeams()[i];
            // Reflect and light screen counters stop at 0.
            if(team.getNumReflectTurnsRemaining() > 0)
            {
                team.setNumReflectTurnsRemaining(team.getNumReflectTurnsRemaining() - 1);
            }
            if(team.getNumLightScreenTurnsRemaining() > 0)
            {
                team.setNumLightScreenTurnsRemaining(team.getNumLightScreenTurnsRemaining() - 1);
            }
        }
    }

    /**
     * One turn's move phase: collect both moves, then resolve them.
     */
    public void                      getAndApplyMoves()
    {
        this.applyMoves(this.getMoves());
    }

    /**
     * If your game requires special a condition to trigger an end of game, then override this method
     * @return a flag signifying if the game is finished or not
     */
    public boolean                   isOver()
    {
        // Same end rule as BattleView.isOver, read from the live teams.
        boolean flg = false;
        for(final Team team : this.getTeams())
        {   
            boolean hasInPlayPokemon = false;
            for(final Pokemon pokemon : team.getPokemon())
            {
                if(pokemon != null)
                {
                    hasInPlayPokemon = hasInPlayPokemon || !pokemon.hasFainted();
                }
            }
            flg = flg || !hasInPlayPokemon;
        }
        return flg;
    }

    public Battle                    copy()
    {
        return new Battle(this);
    }

    /**
     * Loads both teams through the registry and pairs them in a battle with a fresh Random.
     */
    public static Battle             fromFiles(final CoreRegistry registry, final String team1Path, final String team2Path, final Agent agent1, final Agent agent2)
    {
        final Team team1 = Team.fromFile(registry, team1Path, agent1);
        final Team team2 = Team.fromFile(registry, team2Path, agent2);
        return new Battle(team1, team2);
    }
}
