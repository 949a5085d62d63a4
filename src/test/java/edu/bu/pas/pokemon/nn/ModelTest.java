/*
 * Checks neural network training end to end on small Sequential models. Each gradient test builds
 * a model from a fixed seed and hands it to a shared loop. That loop trains with an optimizer
 * while comparing backpropagated gradients against numeric ones. A last test saves one model's
 * weights to a temporary file and loads them into a differently initialized model with the same
 * layers.
 */
package edu.bu.pas.pokemon.nn;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.linalg.Shape;
import edu.bu.pas.pokemon.nn.layers.Conv2dMaxPool;
import edu.bu.pas.pokemon.nn.layers.Dense;
import edu.bu.pas.pokemon.nn.layers.ReLU;
import edu.bu.pas.pokemon.nn.layers.Sigmoid;
import edu.bu.pas.pokemon.nn.losses.MeanSquaredError;
import edu.bu.pas.pokemon.nn.models.Sequential;
import edu.bu.pas.pokemon.nn.optimizers.AdamOptimizer;
import edu.bu.pas.pokemon.nn.optimizers.SGDOptimizer;
import edu.bu.pas.pokemon.nn.test.GradTest;

import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ModelTest
{

    /**
     * Trains for a few epochs, checking the analytic gradients against central differences
     * before every step, then checks that the loss fell and that a corrupted gradient is caught.
     */
    static void trainWithGradCheck(Sequential model, Matrix x, Matrix y, Optimizer optimizer) throws Exception
    {
        LossFunction loss = new MeanSquaredError();
        // The starting loss is kept so the end of training can require a strict decrease.
        double first = loss.forward(model.forward(x), y).item();
        for(int epoch = 0; epoch < 50; ++epoch)
        {
            // Reset comes before the backward pass, and the check sits between backwards and step.
            // Each check therefore sees the gradients of the current parameters before the
            // optimizer changes them.
            optimizer.reset();
            model.backwards(x, loss.backwards(model.forward(x), y));
            GradTest.checkGrads(model, loss, x, y, 1e-6, 1e-5);
            optimizer.step();
        }
        assertTrue(loss.forward(model.forward(x), y).item() < first, "loss did not fall");

        optimizer.reset();
        model.backwards(x, loss.backwards(model.forward(x), y));
        // Adding 1.0 to one entry of the first parameter's gradient is a deliberate error. The
        // check must throw, which shows it does not accept every gradient.
        Matrix w = model.getParameters().get(0).getGradient();
        w.set(0, 0, w.get(0, 0) + 1.0);
        assertThrows(Exception.class, () -> GradTest.checkGrads(model, loss, x, y, 1e-6, 1e-5));
    }

    @Test
    public void gradCheckDenseSigmoidSGD() throws Exception
    {
        Random rng = new Random(1);
        Sequential model = new Sequential();
        model.add(new Dense(3, 2, rng));
        model.add(new Sigmoid(2.0));
        trainWithGradCheck(model, Matrix.randn(5, 3, rng), Matrix.randn(5, 2, rng),
                           new SGDOptimizer(model.getParameters(), 0.1));
    }

    @Test
    public void gradCheckDenseReLUAdam() throws Exception
    {
        // With this seed some pre-activations are negative, where ReLU's gradient must be 0.
        Random rng = new Random(2);
        Sequential model = new Sequential();
        model.add(new Dense(3, 4, rng));
        model.add(new ReLU());
        model.add(new Dense(4, 1, rng));
        trainWithGradCheck(model, Matrix.randn(6, 3, rng), Matrix.randn(6, 1, rng),
                           new AdamOptimizer(model.getParameters(), 0.01, 0.9, 0.999));
    }

    @Test
    public void gradCheckDenseConv2dMaxPoolSGD() throws Exception
    {
        // A 4x5 map, two 2x2 kernels at stride 2: a 2x2 output. Each cell's gradient goes to the
        // kernel that won it, its bias, and through it to the Dense layer below.
        Random rng = new Random(6);
        Sequential model = new Sequential();
        model.add(new Dense(3, 5, rng));
        model.add(new Conv2dMaxPool(2, new Shape(2, 2), 2, Conv2dMaxPool.PaddingType.VALID, rng));
        // The 2x2 target matches that output shape.
        trainWithGradCheck(model, Matrix.randn(4, 3, rng), Matrix.randn(2, 2, rng),
                           new SGDOptimizer(model.getParameters(), 0.01));
    }

    @Test
    public void saveThenLoadGivesSameOutput(@TempDir Path dir) throws Exception
    {
        String file = dir.resolve("model.txt").toString();
        Matrix x = Matrix.randn(4, 5, new Random(3));
        Sequential m1 = new Sequential();
        m1.add(new Dense(5, 1, new Random(4)));
        m1.add(new Sigmoid());
        m1.save(file);

        Sequential m2 = new Sequential();
        m2.add(new Dense(5, 1, new Random(5)));
        m2.add(new Sigmoid());
        // The second model uses another seed, so its output must differ before loading; otherwise
        // the final comparison could pass without load doing anything.
        assertNotEquals(m1.forward(x).toString(), m2.forward(x).toString());
        m2.load(file);
        Matrix a = m1.forward(x);
        Matrix b = m2.forward(x);
        for(int r = 0; r < 4; ++r)
        {
            // Exact equality, not a tolerance, requires loading to reproduce the saved weights
            // without loss.
            assertTrue(a.get(r, 0) == b.get(r, 0), "row " + r + " differs after load");
        }
    }

}
