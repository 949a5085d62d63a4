/*
 * Computes mean squared error over a batch whose rows are samples. forward returns a 1x1 matrix
 * holding the summed squared differences divided by twice the row count, and backwards returns the
 * matching gradient with respect to the predictions.
 */
package edu.bu.pas.pokemon.nn.losses;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.LossFunction;

public class MeanSquaredError extends LossFunction
{

    public MeanSquaredError()
    {
        super();
    }

    @Override
    public Matrix forward(Matrix predictions, Matrix groundTruths) throws Exception
    {
        assert(predictions.getShape().equals(groundTruths.getShape()));
        // numRows is treated as the batch size!
        return Matrix.full(1,1, predictions.subtract(groundTruths).pow(2.0).sum().item()/(2.0*predictions.getShape().getNumRows()));
    }

    @Override
    public Matrix backwards(Matrix predictions, Matrix groundTruths) throws Exception
    {
        // The 1/2 in forward cancels the 2 from differentiating the square, so the gradient is
        // (predictions - truths) / rows; e.g. two rows with differences 1 and 3 give loss 10/4 =
        // 2.5 and gradient [0.5, 1.5].
        assert(predictions.getShape().equals(groundTruths.getShape()));
        // numRows is treated as the batch size!
        return predictions.subtract(groundTruths).ediv(Matrix.full(1,1, predictions.getShape().getNumRows()));
    }

}
