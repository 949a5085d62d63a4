/*
 * Holds the parameter list, learning rate and optional clip bounds that a subclass's step uses to
 * update parameters. With the two-argument constructor, both clip bounds stay null. reset zeroes
 * every parameter's gradient.
 */
package edu.bu.pas.pokemon.nn;

import java.util.List;

public abstract class Optimizer
{

    private List<Parameter> parameters;
    private double lr;
    private Double lClipValue;
    private Double rClipValue;

    public Optimizer(List<Parameter> parameters, double lr)
    {
        this.parameters = parameters;
        this.lr = lr;
        // Null here means no clip bound was given.
        this.lClipValue = null;
        this.rClipValue = null;
    }

    /**
     * If only one clip value is provided, assume l and r bounds are [-v, v]
     * @param parameters
     * @param lr
     * @param clipValue
     */
    public Optimizer(List<Parameter> parameters, double lr, double clipValue)
    {
        // A single value v gives the bounds [-|v|, |v|], so 3 and -3 both give [-3, 3].
        this(parameters, lr, -1 * Math.abs(clipValue), Math.abs(clipValue));
    }

    public Optimizer(List<Parameter> parameters, double lr, double lClip, double rClip)
    {
        this(parameters, lr);
        this.lClipValue = lClip;
        this.rClipValue = rClip;
    }

    public final List<Parameter> getParameters()
    {
        return this.parameters;
    }
    public double getLearningRate() { return this.lr; }
    public final Double getLClipValue() { return this.lClipValue; }
    public final Double getRClipValue() { return this.rClipValue; }

    /**
     * Parameter gradients start null and layers such as Dense add into them, so reset has to run
     * before the first backwards pass.
     */
    public void reset()
    {
        for(Parameter parameter : this.getParameters())
        {
            parameter.reset();
        }
    }

    public abstract void step() throws Exception;

}
