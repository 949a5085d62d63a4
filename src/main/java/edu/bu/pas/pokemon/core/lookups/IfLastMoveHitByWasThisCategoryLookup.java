package edu.bu.pas.pokemon.core.lookups;

import edu.bu.pas.pokemon.core.Battle;
import edu.bu.pas.pokemon.core.Move;
import edu.bu.pas.pokemon.core.enums.Target;

/**
 * One of two lookups, chosen by whether the last move that hit the active pokemon of the target's
 * team has the given category (no such move counts as a mismatch).
 */
public class IfLastMoveHitByWasThisCategoryLookup
    extends Lookup
{

    private final Target        target;
    private final Lookup        ifTrue;
    private final Lookup        ifFalse;
    private final Move.Category category;

    public IfLastMoveHitByWasThisCategoryLookup(Target target, Lookup ifTrue, Lookup ifFalse, Move.Category category)
    {
        this.target = target;
        this.ifTrue = ifTrue;
        this.ifFalse = ifFalse;
        this.category = category;
    }

    @Override
    public double getValue(Battle battle, Move move, int casterIdx, int opponentIdx)
    {
        int teamIdx = Target.CASTER.equals(this.target) ? casterIdx : opponentIdx;
        Move lastMoveHitBy = battle.getTeam(teamIdx).getActivePokemon().getLastMoveHitBy();
        // The null check must come first. A pokemon not yet hit has no last move, which counts as
        // a mismatch and picks ifFalse.
        Lookup chosen = (lastMoveHitBy != null && this.category.equals(lastMoveHitBy.getCategory())) ? this.ifTrue : this.ifFalse;
        // Only the chosen branch is evaluated, so a random lookup in the other branch draws
        // nothing from the battle.
        return chosen.getValue(battle, move, casterIdx, opponentIdx);
    }

}
