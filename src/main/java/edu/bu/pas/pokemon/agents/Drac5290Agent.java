/*
 * Rebuilds a battle from the view and evaluates every pairing of live pokemon on both teams. For
 * each move it records the probability-weighted damage and whether any outcome knocks out the
 * target. getPotentialMatchups returns two maps keyed by (attacker index, defender index): one for
 * my moves and one for the opponent's. The ranking helpers average or sum these into sorted lists.
 * getMove uses them to choose between attacking through getMoveToDo and a SwitchMove, and
 * chooseNextPokemon takes the top of the overall ranking. The class holds no fields, so each call
 * recomputes all matchups from the view.
 */
package edu.bu.pas.pokemon.agents;

import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.core.Pokemon;
import edu.bu.pas.pokemon.core.SwitchMove;
import edu.bu.pas.pokemon.core.Team;
import edu.bu.pas.pokemon.core.enums.Flag;
import edu.bu.pas.pokemon.core.enums.Stat;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Scores every matchup between both teams by the expected damage of each move
 * and decides from these scores whether to attack or to switch.
 */
public class Drac5290Agent
    extends Agent
{
    /**
     * Result of one move in one pairing. averageDamage accumulates, over the move's possible
     * outcomes, probability times HP lost. canKill is set if any outcome, however unlikely, leaves
     * the target at 0 HP or below.
     */
    public static class AverageMoveResult
    {
        private final String moveName;
        private double   averageDamage;
        private boolean canKill;

        public AverageMoveResult(String moveName) {
            this.moveName        = moveName;
            this.averageDamage   = 0.0;
            this.canKill         = false;
        }

        public final String getMoveName() {return this.moveName;}
        public       double getAverageDamage() {return this.averageDamage;}
        public       boolean getCanKill() {return this.canKill;}

        public void  setAverageDamage(
            double averageDamage)
        {this.averageDamage = averageDamage;}
        public void setCanKill(
            boolean canKill)
        {this.canKill = canKill;}
    }

    public Drac5290Agent()
    {
        super();
    }

    @Override
    public Integer chooseNextPokemon(final BattleView view)
    {
        int myTeamIdx  = this.getMyTeamIdx();
        // With two teams indexed 0 and 1, adding one modulo 2 gives the other team's index.
        int oppTeamIdx = (this.getMyTeamIdx() + 1) % 2;
        // These teams are used only to read initial HP in the ranking. The matchups themselves
        // come from the separate battle that getPotentialMatchups builds.
        Battle b = new Battle(view);
        Team myTeam  = b.getTeam(myTeamIdx);
        Team oppTeam = b.getTeam(oppTeamIdx);

        Integer bestIdx = null;
        Pair<Map<Pair<Integer, Integer>, List<AverageMoveResult>>, Map<Pair<Integer, Integer>, List<AverageMoveResult>>> potentialMatchups = this.getPotentialMatchups(view);
        Map<Pair<Integer,Integer>, List<AverageMoveResult>> myPotentialMatchups  = potentialMatchups.getFirst();
        Map<Pair<Integer,Integer>, List<AverageMoveResult>> oppPotentialMatchups = potentialMatchups.getSecond();

        // The map is empty when no live pairing produced any of my moves, for example when all my
        // pokemon have fainted; bestIdx then stays null.
        if(myPotentialMatchups.size() > 0) {
            // Takes the index with the best dealt-to-taken score, which sorts first.
            bestIdx = this.getMyBestPokemonOrder(myPotentialMatchups, oppPotentialMatchups, myTeam, oppTeam).get(0).getKey();
        }
        return bestIdx;
    }

    public Pair<Map<Pair<Integer, Integer>, List<AverageMoveResult>>, Map<Pair<Integer, Integer>, List<AverageMoveResult>>> getPotentialMatchups(final BattleView view)
    {
        int myTeamIdx  = this.getMyTeamIdx();
        int oppTeamIdx = (this.getMyTeamIdx() + 1) % 2;
        Battle b = new Battle(view);
        Team myTeam  = b.getTeam(myTeamIdx);
        Team oppTeam = b.getTeam(oppTeamIdx);
        //We need our own best pokemon in advance and also the opponent's
        Map<Pair<Integer, Integer>, List<AverageMoveResult>> myPotentialMatchups = new HashMap<>();
        Map<Pair<Integer, Integer>, List<AverageMoveResult>> oppPotentialMatchups = new HashMap<>();
        // Each live pokemon of mine is made active on the battle copy, and the inner loop does the
        // same for each live opponent. This way getPotentialEffects evaluates every (i, j) pairing
        // with exactly those two pokemon facing each other.
        for(int i=0; i < myTeam.getPokemon().size(); i += 1) {
            Pokemon myPokemon = myTeam.getPokemon().get(i);
            if(myPokemon == null) continue;
            if (myPokemon.hasFainted()) continue;
            myTeam.switchActivePokemonTo(i);
            // HP read after the switch is the baseline for the damage in every outcome of this
            // pairing.
            int myTeamPokemonNewHealth = myPokemon.getCurrentStat(Stat.HP);
            for(int j=0; j < oppTeam.getPokemon().size(); j += 1) {
                Pokemon oppPokemon = oppTeam.getPokemon().get(j);
                if(oppPokemon == null) continue;
                if (oppPokemon.hasFainted()) continue;
                oppTeam.switchActivePokemonTo(j);
                int oppTeamPokemonNewHealth = oppPokemon.getCurrentStat(Stat.HP);

                // expected damage of each opponent move against my pokemon
                for(Move moveA: oppPokemon.getAvailableMoves()) {

                    AverageMoveResult avgMoveResult = new AverageMoveResult(moveA.getName());
                    // Each outcome pairs a probability with the resulting battle. For example, a
                    // 0.9 chance of losing 40 HP plus a 0.1 chance of losing 0 gives 0.9*40 +
                    // 0.1*0 = 36 expected damage.
                    for(Pair<Double, Battle> movePossibility: moveA.getPotentialEffects(b, oppTeamIdx, myTeamIdx)) {
                        Pokemon p = movePossibility.getSecond().getTeam(myTeamIdx).getActivePokemon();
                        // Damage is measured on my active pokemon in the outcome battle, so
                        // healing or recoil on the attacker does not count here.
                        int damageA = myTeamPokemonNewHealth - p.getCurrentStat(Stat.HP);
                        avgMoveResult.setAverageDamage(avgMoveResult.getAverageDamage() + movePossibility.getFirst() * damageA);
                        if(p.getCurrentStat(Stat.HP) <= 0) {
                            avgMoveResult.setCanKill(true);
                        }
                    }
                    // keyed by (oppPokeIdx, myPokeIdx)
                    Pair<Integer, Integer> pairOfPotentialAttack = new Pair<>(j, i);
                    // The list for a pairing is created at its first move. A pokemon with no
                    // available moves therefore leaves no key for its pairings, and lookups by
                    // that pair find nothing.
                    if(oppPotentialMatchups.containsKey(pairOfPotentialAttack) == false) {
                        oppPotentialMatchups.put(pairOfPotentialAttack, new ArrayList<>(4));
                    }
                    oppPotentialMatchups.get(pairOfPotentialAttack).add(avgMoveResult);
                }
                // Mirror of the loop above: my active pokemon's moves against the opponent's,
                // measured on the opponent's HP.
                for(Move moveB: myPokemon.getAvailableMoves()) {
                    AverageMoveResult avgMoveResult = new AverageMoveResult(moveB.getName());
                    for(Pair<Double, Battle> movePossibility: moveB.getPotentialEffects(b, myTeamIdx, oppTeamIdx)) {
                        Pokemon p = movePossibility.getSecond().getTeam(oppTeamIdx).getActivePokemon();
                        int damageB = oppTeamPokemonNewHealth - p.getCurrentStat(Stat.HP);
                        avgMoveResult.setAverageDamage(avgMoveResult.getAverageDamage() + movePossibility.getFirst() * damageB);
                        if(p.getCurrentStat(Stat.HP) <= 0) {
                            avgMoveResult.setCanKill(true);
                        }
                    }
                    // Keyed (myIdx, oppIdx) so that, in both maps, the first element is the
                    // attacker.
                    Pair<Integer, Integer> pairOfPotentialAttack = new Pair<>(i, j);
                    if(myPotentialMatchups.containsKey(pairOfPotentialAttack) == false) {
                        myPotentialMatchups.put(pairOfPotentialAttack, new ArrayList<>(4));
                    }
                    myPotentialMatchups.get(pairOfPotentialAttack).add(avgMoveResult);
                }

            }
        }
        return new Pair<>(myPotentialMatchups, oppPotentialMatchups);
    }

    // Getting my most damaging pokemon order to the opposing pokemon at the given idx
    public List<Entry<Integer, Double>> getMyMostDamagingPokemonOrderTo(Map<Pair<Integer, Integer>, List<AverageMoveResult>> potentialMatchups, int oppPokemonIdx)
    {
        Map<Integer, Double> myMostDamagingToOpponentPokemonMap = new HashMap<>();
        for(Map.Entry<Pair<Integer, Integer>, List<AverageMoveResult>> entry: potentialMatchups.entrySet()) {
            // Keeps only entries whose defender is the given opponent index. The score is the mean
            // over the attacker's moves, not the maximum, so one strong move among weak ones is
            // diluted.
            if(oppPokemonIdx == entry.getKey().getSecond()) {
                double averageDamage = 0.0;
                for(AverageMoveResult avgMoveResult: entry.getValue())
                {
                    averageDamage += avgMoveResult.getAverageDamage();
                }
                // The more damage, the more negative the score
                myMostDamagingToOpponentPokemonMap.put(entry.getKey().getFirst(), -averageDamage/entry.getValue().size());
            }
        }
        // For example, expected damages of 30 and 10 give a mean of 20 and a score of -20, while
        // another pokemon averaging 5 scores -5. The ascending sort puts -20 first. The list is
        // empty when no entry has the given defender.
        List<Map.Entry<Integer, Double>> myMostDamagingPokemonOrderTo = new ArrayList<>(myMostDamagingToOpponentPokemonMap.entrySet());
        myMostDamagingPokemonOrderTo.sort(Map.Entry.comparingByValue());//most negative first
        return myMostDamagingPokemonOrderTo;
    }

    // My pokemon ordered by the damage the opposing pokemon at the given idx does to them
    public List<Entry<Integer, Double>> getMyLeastAffectedPokemonOrderTo(Map<Pair<Integer, Integer>, List<AverageMoveResult>> potentialMatchups, int myPokemonIdx)
    {
        // getMove passes the opponent map and the opponent's active index. Entries whose attacker
        // is that index give, keyed by defender (my pokemon's index), the mean expected damage
        // taken. The ascending sort lists the least hurt first.
        Map<Integer, Double> myLeastAffectedByOpponentPokemonMap = new HashMap<>();
        // Take every matchup whose attacker is the given pokemon idx
        for(Map.Entry<Pair<Integer, Integer>, List<AverageMoveResult>> entry: potentialMatchups.entrySet()) {
            if(myPokemonIdx == entry.getKey().getFirst()) {
                double averageDamage = 0.0;
                for(AverageMoveResult avgMoveResult: entry.getValue())
                {
                    averageDamage += avgMoveResult.getAverageDamage();
                }
                // Divides by the number of moves recorded for the pairing, which is at least one
                // because a list exists only once a move is added.
                myLeastAffectedByOpponentPokemonMap.put(entry.getKey().getSecond(), averageDamage/entry.getValue().size());
            }
        }
        List<Entry<Integer, Double>> myLeastAffectedByOpponentPokemonOrderTo = new ArrayList<>(myLeastAffectedByOpponentPokemonMap.entrySet());
        myLeastAffectedByOpponentPokemonOrderTo.sort(Map.Entry.comparingByValue());//Least dmg first
        return myLeastAffectedByOpponentPokemonOrderTo;
    }

    // My pokemon ordered by damage dealt relative to damage taken, best first
    public List<Entry<Integer, Double>> getMyBestPokemonOrder(Map<Pair<Integer, Integer>, List<AverageMoveResult>> myPotentialMatchups,
                                                            Map<Pair<Integer, Integer>, List<AverageMoveResult>> oppPotentialMatchups,
                                                            Team myTeam,
                                                            Team oppTeam)
    {
        // average damage I do relative to max health of opp pokemon (sum up)
        // average damage opponent does to me relative to max health of mine (sum up)
        Map<Integer, Double> myPokemonDamageRatioSumMap = new HashMap<>();
        // Dealt side: for each of my pokemon, the ratios against all opponents are added together.
        // Each ratio is the sum, not the mean, of its moves' expected damage divided by that
        // opponent's initial HP.
        for(Map.Entry<Pair<Integer, Integer>, List<AverageMoveResult>> entry: myPotentialMatchups.entrySet()) {
            int myPokemonIdx = entry.getKey().getFirst();
            int oppPokemonIdx = entry.getKey().getSecond();
            // Take opposing pokemon idx and calculate the ratio of damage done relative to opposing pokemon's original health
            int oppPokeOriginalHealth = oppTeam.getPokemon().get(oppPokemonIdx).getInitialStat(Stat.HP);
            // Now make list sum of the avgDamage and do myPotential damage / oppPokeOriginalHealth
            double averageDamage = 0.0;
            for(AverageMoveResult avgMoveResult: entry.getValue())
            {
                averageDamage += avgMoveResult.getAverageDamage();
            }
            // For example, moves with expected damage 20 and 30 against an opponent with initial
            // HP 100 give 0.5, which is added to the ratios against the other opponents.
            double newRatio = averageDamage / oppPokeOriginalHealth;
            if(myPokemonDamageRatioSumMap.containsKey(myPokemonIdx) == false) {
                myPokemonDamageRatioSumMap.put(myPokemonIdx, 0.0);
            }
            myPokemonDamageRatioSumMap.put(myPokemonIdx, myPokemonDamageRatioSumMap.get(myPokemonIdx) + newRatio);
        }
        Map<Integer, Double> oppPokemonDamageRatioSumMap = new HashMap<>();
        // Taken side: keyed by the defender, my pokemon's index, with damage divided by my
        // pokemon's initial HP rather than its current HP.
        for(Map.Entry<Pair<Integer, Integer>, List<AverageMoveResult>> entry: oppPotentialMatchups.entrySet()) {
            int myPokemonIdx = entry.getKey().getSecond();
            // Take my pokemon idx and calculate the ratio of damage taken relative to my pokemon's original health
            int myPokeOriginalHealth = myTeam.getPokemon().get(myPokemonIdx).getInitialStat(Stat.HP);
            // Now make list sum of the avgDamage and do opponent damage / myPokeOriginalHealth
            double averageDamage = 0.0;
            for(AverageMoveResult avgMoveResult: entry.getValue())
            {
                averageDamage += avgMoveResult.getAverageDamage();
            }
            double newRatio = averageDamage / myPokeOriginalHealth;
            if(oppPokemonDamageRatioSumMap.containsKey(myPokemonIdx) == false) {
                oppPokemonDamageRatioSumMap.put(myPokemonIdx, 0.0);
            }
            oppPokemonDamageRatioSumMap.put(myPokemonIdx, oppPokemonDamageRatioSumMap.get(myPokemonIdx) + newRatio);
        }
        // Score = -(damage dealt ratio / damage taken ratio), so the best pokemon sorts first
        Map<Integer, Double> myOwnPokemonOrder = new HashMap<>();
        for(Integer myPokeIdx: myPokemonDamageRatioSumMap.keySet()) {
            // Score is the negative of dealt over taken. For example, dealt 1.5 and taken 0.5 give
            // -3.0, while dealt 1.0 and taken 1.0 give -1.0, so -3.0 sorts first. A taken sum of
            // zero gives -Infinity when dealt is positive and NaN when both are zero; Double
            // ordering puts NaN after every number.
            myOwnPokemonOrder.put(myPokeIdx, -myPokemonDamageRatioSumMap.get(myPokeIdx)/oppPokemonDamageRatioSumMap.get(myPokeIdx));
        }
        List<Map.Entry<Integer, Double>> myBestPokemonOrder = new ArrayList<>(myOwnPokemonOrder.entrySet());
        myBestPokemonOrder.sort(Map.Entry.comparingByValue());
        return myBestPokemonOrder;
    }


    public boolean willPokemonDie(Map<Pair<Integer, Integer>, List<AverageMoveResult>> potentialMatchups, 
                                int attackingPokemonIdx,
                                int defendingPokemonIdx)
    {
        // A pair missing from the map gives an empty list and so false. The pair must be
        // (attacker, defender) as built by getPotentialMatchups, so for the opponent map the
        // opponent's index goes first.
        boolean oppPokemonDies = false;
        // true if any move of the attacking pokemon can knock out the defending pokemon
        for(AverageMoveResult avgMoveResult: potentialMatchups.getOrDefault(new Pair<>(attackingPokemonIdx, defendingPokemonIdx), new ArrayList<>(0))) {
            if(avgMoveResult.getCanKill()) {
                oppPokemonDies = true;
            }
        }
        return oppPokemonDies;
    }

    public Move getMoveToDo(List<AverageMoveResult> averageMoveResults,
                            Team myTeam, 
                            Pokemon myPokemonActive)
    {
        // Matching by name links results computed on the rebuilt battle to the active pokemon's
        // Move objects. Moves sharing a name keep the last one listed.
        Map<String, Move> movesCanUseMap = new HashMap<>();
        for(Move moveToSee: myPokemonActive.getAvailableMoves()) {
            movesCanUseMap.put(moveToSee.getName(), moveToSee);
        }
        //Use light screen if I can
        if(movesCanUseMap.containsKey("Light Screen")) {
            // Light Screen is returned before any damage check whenever the pokemon knows it and
            // the team has no turns of it left, even if another move could knock out the target.
            if(myTeam.getNumLightScreenTurnsRemaining() <= 0) {
                return movesCanUseMap.get("Light Screen");
            }
        }
        //Prefer a priority move that can kill, then any move that can kill, then the most damaging move
        Set<String> moveCanKill = new HashSet<>();
        // The order of preference is: a killing move with priority exactly 1, returned at once in
        // list order; then any killing move; then the highest expected damage.
        Move myMoveToDo = null;
        double maxDamageToDo = Double.NEGATIVE_INFINITY;
        for(AverageMoveResult avgMoveResult: averageMoveResults) {
            if(avgMoveResult.getCanKill() && movesCanUseMap.get(avgMoveResult.getMoveName()).getPriority() == 1){
                return movesCanUseMap.get(avgMoveResult.getMoveName());
            }
            if(avgMoveResult.getCanKill()) {
                moveCanKill.add(avgMoveResult.getMoveName());
            }
            // The null check takes the first entry whatever its damage. The strict comparison
            // keeps the earlier move on equal damage.
            if(avgMoveResult.getAverageDamage() > maxDamageToDo || myMoveToDo == null) {
                maxDamageToDo = avgMoveResult.getAverageDamage();
                myMoveToDo = movesCanUseMap.get(avgMoveResult.getMoveName());
            }
        }
        if(moveCanKill.size() > 0) {
            // With several killing moves, HashSet iteration order, not list order, decides which
            // one is used.
            return movesCanUseMap.get(moveCanKill.iterator().next());
        }
        // Reached only when no move can kill, and null when the result list is empty.
        return myMoveToDo;    
    }

    @Override
    public MoveView getMove(final BattleView view) {
        int myTeamIdx  = this.getMyTeamIdx();
        int oppTeamIdx = (this.getMyTeamIdx() + 1) % 2;
        Battle b = new Battle(view);
        Team myTeam  = b.getTeam(myTeamIdx);
        Team oppTeam = b.getTeam(oppTeamIdx);

        // I need my current active pokemon and opp current pokemon
        Pokemon myPokemonActive = myTeam.getActivePokemon();
        // These indices are read from b before getPotentialMatchups builds its own battle and
        // switches pokemon on it.
        int myActivePokemonIdx = myTeam.getActivePokemonIdx();
        int oppActivePokemonIdx = oppTeam.getActivePokemonIdx();

        Pair<Map<Pair<Integer, Integer>, List<AverageMoveResult>>, Map<Pair<Integer, Integer>, List<AverageMoveResult>>> potentialMatchups = this.getPotentialMatchups(view);
        Map<Pair<Integer,Integer>, List<AverageMoveResult>> myPotentialMatchups  = potentialMatchups.getFirst();
        Map<Pair<Integer,Integer>, List<AverageMoveResult>> oppPotentialMatchups = potentialMatchups.getSecond();

        // Both rankings are computed up front, though only some branches below read them.
        List<Entry<Integer, Double>> myMostDamagingPokemonOrderTo = this.getMyMostDamagingPokemonOrderTo(myPotentialMatchups, oppActivePokemonIdx);
        List<Entry<Integer, Double>> myBestPokemonOrder           = this.getMyBestPokemonOrder(myPotentialMatchups, oppPotentialMatchups, myTeam, oppTeam);

        // Default null
        Move myMoveToDo = null;

        /**
         * If the opponent can attack my pokemon and kill, I swap to least affected
         */
        if(this.willPokemonDie(oppPotentialMatchups, oppActivePokemonIdx, myActivePokemonIdx)) {
            // The ranking includes my active pokemon. If it is itself the least hurt, or it is
            // trapped, it attacks instead of switching.
            List<Entry<Integer, Double>> myLeastAffectedPokemonOrderTo = this.getMyLeastAffectedPokemonOrderTo(oppPotentialMatchups, oppActivePokemonIdx);
            int bestPosToSwapTo = myLeastAffectedPokemonOrderTo.get(0).getKey();
            // A trapped pokemon cannot switch out, so it falls through to attacking.
            if(myPokemonActive.getFlag(Flag.TRAPPED) == false && bestPosToSwapTo != myActivePokemonIdx) {
                System.out.println("[DEBUG]: Drac5290Agent.getMove: Switching to ["+myTeam.getPokemon().get((myLeastAffectedPokemonOrderTo.get(0).getKey())).getName()+"]");
                myMoveToDo = new SwitchMove(bestPosToSwapTo);
            }
            else {
                // Attacks with the best move from the current pairing's results.
                myMoveToDo = this.getMoveToDo(myPotentialMatchups.get(new Pair<>(myActivePokemonIdx, oppActivePokemonIdx)), myTeam, myPokemonActive);
            }
        }
        /**
         * If my active pokemon does the most damage to the opp pokemon, then attack
         */
        else if(myMostDamagingPokemonOrderTo.get(0).getKey() == myActivePokemonIdx) {
            // My active pokemon is the top damage dealer against the opponent's active one, so it
            // stays in.
            myMoveToDo = this.getMoveToDo(myPotentialMatchups.get(new Pair<>(myActivePokemonIdx, oppActivePokemonIdx)), myTeam, myPokemonActive);
        }
        else if(myBestPokemonOrder.get(0).getKey() == myActivePokemonIdx) {
            // My active pokemon is not the top damage dealer here but has the best overall
            // dealt-to-taken score, so it still stays and attacks.
            myMoveToDo = this.getMoveToDo(myPotentialMatchups.get(new Pair<>(myActivePokemonIdx, oppActivePokemonIdx)), myTeam, myPokemonActive);
        }
        // Otherwise switch to my best pokemon unless the opponent could kill it
        else {
            int bestPokemonIdxToSwapTo = myBestPokemonOrder.get(0).getKey();
            // Switching is skipped if any outcome of the opponent's active pokemon's moves could
            // knock out the incoming one; the current pokemon attacks instead.
            if(this.willPokemonDie(oppPotentialMatchups, oppActivePokemonIdx, bestPokemonIdxToSwapTo)) {
                myMoveToDo = this.getMoveToDo(myPotentialMatchups.get(new Pair<>(myActivePokemonIdx, oppActivePokemonIdx)), myTeam, myPokemonActive);
            }
            // At this point we know our switchin pokemon doesn't die and we can switch in
            else {
                myMoveToDo = new SwitchMove(bestPokemonIdxToSwapTo);
            }
        }

        // Both a Move and a SwitchMove provide getView, so either decision is returned as a
        // MoveView.
        return myMoveToDo.getView();
    }

    @Override
    public void afterGameEnds(final BattleView view) {

    }
}
