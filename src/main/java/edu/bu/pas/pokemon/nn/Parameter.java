/*
 * Pairs a trainable matrix with its gradient. Layers add into the gradient during backwards
 * passes. step adds a caller-supplied update to the value and then zeroes the gradient, so each
 * step consumes what has been accumulated.
 */
package edu.bu.pas.pokemon.nn;

import edu.bu.pas.pokemon.linalg.Matrix;

/**
* Could be a kernel, bias, etc.
*/
public class Parameter
{

    private Matrix value;
    private Matrix gradient;

    public Parameter(Matrix value)
    {
        this.value = value;
        this.gradient = null; // no grad stored yet
    }

    /**
     * Private, so the value changes only through step.
     */
    private void setValue(Matrix value)
    {
        this.value = value;
    }

    public void setGradient(Matrix gradient)
    {
        this.gradient = gradient;
    }

    public final Matrix getValue()
    {
        return this.value;
    }

    public final Matrix getGradient()
    {
        return this.gradient;
    }

    /**
     * Replaces the gradient with zeros shaped like the value, for example 3x4 zeros for a 3x4
     * weight.
     */
    public Parameter reset()
    {
        this.setGradient(Matrix.zeros_like(this.getValue()));
        return this;
    }

    /**
     * The update is added as given, so its sign and scaling are up to the caller. A 2x3 update to
     * a 2x3 value succeeds, while a 3x2 update throws and leaves the value unchanged.
     */
    public Parameter step(Matrix update) throws Exception
    {
        if(this.getValue().getShape().getNumRows() == update.getShape().getNumRows() &&
           this.getValue().getShape().getNumCols() == update.getShape().getNumCols() )
        {
            this.setValue(this.getValue().add(update));
            return this.reset();
        } else
        {
            throw new Exception("update must have same shape as value");
        }
    }

    public String toStringData()
    {
        return this.getValue().toStringData();
    }

    /**
     * Passes the text to the current value matrix's loader rather than building a new matrix.
     */
    public void loadStringData(String data) throws Exception
    {
        this.getValue().loadStringData(data);
    }

}
