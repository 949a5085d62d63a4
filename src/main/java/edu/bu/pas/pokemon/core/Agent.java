package edu.bu.pas.pokemon.core;

import net.sourceforge.argparse4j.inf.Namespace;

/**
 * Base Agent class for pokemon agents.
 */
public abstract class Agent
{

    /**
     * Stays -1 until a Battle registers this agent; 0 means team 1, anything else is read as team
     * 2.
     */
    private int                      myTeamIdx; // this is needed in {@link Battle} to determine which team is represented by your TeamView

    public Agent()
    {
        this.myTeamIdx = -1;
    }

    public final int                 getMyTeamIdx() { return this.myTeamIdx; }

    private void                     setMyTeamIdx(final int idx) { this.myTeamIdx = idx; }

    /**
     * Only the first registration sticks, so building a copied Battle with the same agent never
     * moves it to the other team.
     */
    public void                      registerTeamIdx(final int idx)
    {
        if(this.getMyTeamIdx() == -1) // the team index can only be set once
        {
            this.setMyTeamIdx(idx);
        }
    }

    /**
     * An unregistered agent (index -1) falls to the else branch and is handed team 2's view.
     */
    public Team.TeamView             getMyTeamView(final Battle.BattleView state)
    {
        return this.getMyTeamIdx() == 0 ? state.getTeam1View() : state.getTeam2View();
    }

    /**
     * Mirror of getMyTeamView, with the same fallback to team 1 while the index is still -1.
     */
    public Team.TeamView             getOpponentTeamView(final Battle.BattleView state)
    {
        return this.getMyTeamIdx() == 0 ? state.getTeam2View() : state.getTeam1View();
    }

    /**
     * Default does nothing; subclasses override to read command line options.
     */
    public void                      initialize(final Namespace args)
    {

    }

    /**
     * Elect the next pokemon to swap out when the {@link Agent}'s current {@link Pokemon} has fainted.
     * @param state is the current {@link BattleView}
     * @return the team index associated with the next pokemon for this agent to use to battle (so that this agent can index into its team {@link TeamView}
     */
    public abstract Integer          chooseNextPokemon(final Battle.BattleView state);

    /**
     * Elect the next move to use in the {@link Battle}.
     * @param state is the current {@link BattleView}
     * @return the {@link MoveView} you wish for the current team's {@link PokemonView} to use
     */
    public abstract Move.MoveView    getMove(final Battle.BattleView state);

    /**
     * Hook to allow the agent to perform any learning or tear down at the end of a simulation
     * @param finalState is the battle view at the end of the game
     */
    public abstract void             afterGameEnds(final Battle.BattleView finalState);

}
