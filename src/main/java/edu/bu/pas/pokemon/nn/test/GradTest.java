/*
 * Exercises the network code on a small random regression problem: a dense layer followed by a
 * sigmoid, trained with mean squared error, with optional finite-difference gradient checking,
 * plus a save/load round trip. Each training loop resets the optimizer, runs a forward pass and
 * the loss, backpropagates through the model, and steps the optimizer. checkGrads compares the
 * gradients that backwards left on the parameters with central-difference estimates of the loss.
 * main runs the Adam training loop and then the save/load test, printing the stack trace of any
 * exception.
 */
package edu.bu.pas.pokemon.nn.test;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.LossFunction;
import edu.bu.pas.pokemon.nn.Optimizer;
import edu.bu.pas.pokemon.nn.Parameter;
import edu.bu.pas.pokemon.nn.layers.Dense;
import edu.bu.pas.pokemon.nn.layers.Sigmoid;
import edu.bu.pas.pokemon.nn.losses.MeanSquaredError;
import edu.bu.pas.pokemon.nn.models.Sequential;
import edu.bu.pas.pokemon.nn.optimizers.AdamOptimizer;
import edu.bu.pas.pokemon.nn.optimizers.SGDOptimizer;

import java.util.ArrayList;
import java.util.List;

public class GradTest
{

    private static final double EPSILON = 1e-9;
    private static final double DELTA = 1e-5;

    /**
     * Precondition: backwards must already have run on the same x and groundTruths with the
     * current weights, since the analytical gradients are read from the parameters rather than
     * computed here.
     */
    public static void checkGrads(
        Sequential model,
        LossFunction lossFunction,
        Matrix x,
        Matrix groundTruths,
        double epsilon,
        double delta
    ) throws Exception, IndexOutOfBoundsException
    {
        List<Parameter> params = model.getParameters();
        List<Matrix> allNumericGrads = new ArrayList<Matrix>(params.size());
        for(Parameter pRef : params)
        {
            // The copy only supplies a matrix of the right shape; every entry is overwritten with
            // a numeric estimate.
            Matrix g = pRef.getValue().copy();
            for(int i = 0; i < g.getShape().getNumRows(); ++i)
            {
                for(int j = 0; j < g.getShape().getNumCols(); ++j)
                {
                    double gg = 0;
                    
                    double originalDataPointValue = pRef.getValue().get(i, j);

                    // positive component
                    pRef.getValue().set(i, j, originalDataPointValue + epsilon);
                    // Each entry costs two full forward passes. For example, for loss w*w at w = 3
                    // and epsilon 0.001 the two losses are 9.006001 and 8.994001, so the estimate
                    // is 0.012 / 0.002 = 6.
                    gg += lossFunction.forward(model.forward(x), groundTruths).item();

                    // negative component
                    pRef.getValue().set(i, j, originalDataPointValue - epsilon);
                    gg -= lossFunction.forward(model.forward(x), groundTruths).item();

                    // central difference
                    gg /= 2*epsilon;

                    // The weight must be restored before moving on, otherwise every later estimate
                    // would be taken at a shifted point.
                    g.set(i ,j, gg);

                    // reset value
                    pRef.getValue().set(i, j, originalDataPointValue);
                }
            }

            allNumericGrads.add(g);
        }

        for(int paramNumber = 0; paramNumber < params.size(); ++paramNumber)
        {
            Parameter p = params.get(paramNumber);
            Matrix analyticalGrad = p.getGradient();
            Matrix numericGrad = allNumericGrads.get(paramNumber);
            // This is the relative error ||a - n|| / ||a + n||; if both gradients are all zero it
            // is 0/0 = NaN, and NaN > delta is false, so that case passes.
            double relNorm = analyticalGrad.subtract(numericGrad).norm(2).item() / analyticalGrad.add(numericGrad).norm(2).item();
            if(relNorm > delta)
                throw new Exception("failed grad check (p.shape=" + p.getValue().getShape() + "): relNorm=" + relNorm + " delta=" + delta);
        }
    }

    public static void trainSingleLayerWithGradCheck() throws Exception, IndexOutOfBoundsException
    {
        int batchSize = 5;
        int in = 3;
        int out = 2;

        Matrix x = Matrix.randn(batchSize, in);
        Matrix groundTruths = Matrix.randn(batchSize, out);

        int numEpochs = 10000000;
        double alpha = 0.00001;

        Sequential model = new Sequential();
        model.add(new Dense(in, out));
        model.add(new Sigmoid(2.0));
        LossFunction lossFunction = new MeanSquaredError();
        
        Optimizer optimizer = new SGDOptimizer(model.getParameters(), alpha);
        
        for(int epochCtr = 0; epochCtr < numEpochs; ++epochCtr)
        {
            optimizer.reset();
            Matrix preds = model.forward(x);
            double avg_error = lossFunction.forward(preds, groundTruths).item();
            System.out.println(avg_error);
            Matrix lossGrads = lossFunction.backwards(preds, groundTruths); 
            model.backwards(x, lossGrads); //model does a forward pass of its own so make sure that forward and backwards are not out of sync
            checkGrads(model, lossFunction, x, groundTruths, EPSILON, DELTA); //throws an exception when not correct!
            // Stepping only after the check keeps the numeric estimates at the same weights the
            // analytical gradients were computed for.
            optimizer.step();
        }
    }

    public static void trainSingleLayerWithAdam() throws Exception, IndexOutOfBoundsException
    {
        int batchSize = 5;
        int in = 3;
        int out = 2;

        Matrix x = Matrix.randn(batchSize, in);
        Matrix groundTruths = Matrix.randn(batchSize, out);

        int numEpochs = 10000000;
        double alpha = 0.00001;

        Sequential model = new Sequential();
        model.add(new Dense(in, out));
        model.add(new Sigmoid(2.0));
        LossFunction lossFunction = new MeanSquaredError();
        
        // Betas 0.9 and 0.999 set how slowly the first-moment and second-moment averages forget
        // old gradients.
        Optimizer optimizer = new AdamOptimizer(model.getParameters(), alpha, 0.9, 0.999);

        for(int epochCtr = 0; epochCtr < numEpochs; ++epochCtr)
        {
            optimizer.reset();
            Matrix preds = model.forward(x);
            double avg_error = lossFunction.forward(preds, groundTruths).item();
            System.out.println(avg_error);
            Matrix lossGrads = lossFunction.backwards(preds, groundTruths); 
            model.backwards(x, lossGrads); //model does a forward pass of its own so make sure that forward and backwards are not out of sync
            optimizer.step();
        }
    }

    public static void testSaveAndLoad() throws Exception
    {
        Sequential m1 = new Sequential();
        m1.add(new Dense(5,1));
        m1.add(new Sigmoid());
        // The path is relative, so test.txt lands in the working directory, and save writes one
        // parameter per line.
        m1.save("test.txt");
        
        Sequential m2 = new Sequential();
        m2.add(new Dense(5,1));
        m2.add(new Sigmoid());
        // load fills parameters line by line in order, so m2 must have the same layers in the same
        // order as m1 for each line to reach the matching parameter.
        m2.load("test.txt");
    }

    public static void main(String[] args)
    {
        try {
            System.out.println();
            System.out.println();

            trainSingleLayerWithAdam();

            testSaveAndLoad();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
