package edu.bu.pas.pokemon.agents;

import edu.bu.pas.pokemon.agents.rewards.RewardFunction;
import edu.bu.pas.pokemon.agents.senses.SensorArray;
import edu.bu.pas.pokemon.core.Agent;
import edu.bu.pas.pokemon.core.Battle.BattleView;
import edu.bu.pas.pokemon.core.Move.MoveView;
import edu.bu.pas.pokemon.core.Pokemon.PokemonView;
import edu.bu.pas.pokemon.core.SwitchMove;
import edu.bu.pas.pokemon.core.Team.TeamView;
import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Model;
import edu.bu.pas.pokemon.training.data.ReplayBuffer;

import java.util.LinkedList;
import java.util.List;

import net.sourceforge.argparse4j.inf.Namespace;

/**
 * Base for agents that score each (state, action) pair with a model and act on the highest score.
 */
public abstract class NeuralQAgent
    extends Agent
{

    private Model     model;
    private SensorArray sensorArray;

    public NeuralQAgent()
    {
        super();
        this.model = null;
        this.sensorArray = null;
    }

    public final Model getModel() { return this.model; }
    public final SensorArray getSensorArray() {return this.sensorArray;}
    protected void setSensorArray(SensorArray sensorArray) {this.sensorArray = sensorArray;}
    protected  void setModel(Model model) {this.model = model;}
    

    /**
     * Moves of the active pokemon, if it has not fainted, plus one switch to each other living
     * team member; empty once the battle is over.
     */
    public List<MoveView> getPotentialMoves(final BattleView view)
    {
        List<MoveView> potentialMoves = new LinkedList<MoveView>();
        if(!view.isOver()) //checks if battle is over
        {
            TeamView myTeamView = this.getMyTeamView(view); //gets team
            PokemonView activeMyPokemonView = myTeamView.getActivePokemonView(); //gets active pokemon
            if(!activeMyPokemonView.hasFainted()) //checks if pokemon has fainted
            {
                potentialMoves.addAll(activeMyPokemonView.getAvailableMoves()); //add available moves
            }
            for(int i = 0; i < myTeamView.size(); ++i) //iterates through team views
            {
                if(i == myTeamView.getActivePokemonIdx() || myTeamView.getPokemonView(i) == null) //if the pokemon is active or null
                {continue;}
                if(myTeamView.getPokemonView(i).hasFainted()) //if the pokemon is fainted
                {continue;}
                potentialMoves.add(new SwitchMove(i).getView()); //adds switch move
            }
        }

        //list of all available moves and switches in this state

        return potentialMoves;
    }

    @Override
    public void initialize(Namespace args)
    {
        this.setModel(this.initModel()); //initializes the model
        // An empty inFile leaves the newly built model with its initial parameters.
        if(!"".equals(args.get("inFile"))) //checks if there is an input file
        {
            try
            {
                this.getModel().load((String) args.get("inFile")); //loads model with file
            } 
            catch (Exception e) 
            {
                System.err.println("[ERROR] NeuralEvaluationAgent.initialize: error when loading params from file="
                                   + args.get("inFile"));
                e.printStackTrace();
                // A model that fails to load ends the process instead of going on with untrained
                // parameters.
                System.exit(-1);
            }
        }
    }

    public double eval(BattleView state, MoveView action)
    {
        double out = 0;
        try
        {
            // Expects the model to give one value; item() reads that single entry.
            out = this.getModel().forward(this.getModelInput(state, action)).item(); //tries to compute the value of eval

        } catch(Exception e)
        {
            // A failing forward pass is logged and counts as a score of 0.
            e.printStackTrace();
        }
        return out;
    }

    public Matrix getModelInput(BattleView state, MoveView action)
    {
        return this.getSensorArray().getSensorValues(state,action);
    }

    public MoveView argmax(BattleView state)
    {
        MoveView maxAction = null;
        double maxValue = Double.NEGATIVE_INFINITY;
        for(MoveView action : this.getPotentialMoves(state)) //iterates through every move
        {
            double eval_state_action = this.eval(state, action); //gets value of eval from state, action
            // The null check makes the first move the default even when its score is negative
            // infinity; ties keep the earlier move.
            if(eval_state_action > maxValue || maxAction == null) //if the found value is greater or null
            {
                maxValue = eval_state_action; //sets value to max value
                maxAction = action; //sets move to be made
            }
        }
        // Null when there is no potential move.
        return maxAction;
    }

    public abstract Model initModel();

    /**
     * Builds one target per replay entry: the reward plus the discounted value of the best next
     * action.
     */
    public Matrix makeGroundTruth(ReplayBuffer er, double discountFactor, RewardFunction rf)
    {
        Matrix y = Matrix.zeros(er.size(),1); //creates a new ground truth matrix

        try{
            for(int i = 0; i < er.size(); ++i) //iterates through the replay buffer
            {
                double reward = 0; //for temporal and long term

                BattleView state = er.getState(i); //gets the battle state
                MoveView action = er.getAction(i); //gets the moveview for move
                BattleView nextState = er.getNextState(i); //gets the next battle state
                
                switch(rf.getType()) //sets reward stuff
                {
                    case STATE:
                        reward = rf.getStateReward(state);
                        break;
                    case STATE_ACTION:
                        reward = rf.getStateActionReward(state, action);
                        break;
                    case STATE_ACTION_STATE:
                        reward = rf.getStateActionStateReward(state, action, nextState);
                        break;
                    default:
                        System.err.println("[ERROR] ReplayBuffer.toDataset: unknown reward function type="+rf.getType());
                        System.exit(1);
                }

                // Terminal or missing next states get the reward alone, with no future value.
                if(nextState != null && !nextState.isOver()) //checks if next state is null or isOver
                {
                    // Example: reward 1, discount 0.9 and best next value 2 give a target of 2.8.
                    reward += discountFactor*this.eval(nextState, this.argmax(nextState)); //adds to reward based on argmax and eval functions
                }

                y.set(i, 0, reward);
            }

        }catch(Exception e){
            e.printStackTrace();
            System.exit(-1);
        }

        return y;
    }
    

}
