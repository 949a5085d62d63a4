/*
 * Contract for a loss: forward scores predictions against targets, and backwards returns the loss
 * gradient with respect to predictions.
 */
package edu.bu.pas.pokemon.nn;

import edu.bu.pas.pokemon.linalg.Matrix;

public abstract class LossFunction
{
    public LossFunction()
    {}

    public abstract Matrix forward(Matrix predictions, Matrix targets) throws Exception;
    public abstract Matrix backwards(Matrix predictions, Matrix targets) throws Exception;

}
