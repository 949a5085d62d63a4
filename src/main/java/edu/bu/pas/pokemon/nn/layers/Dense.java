/*
 * Fully connected layer. forward computes input times W plus b for a batch of rows. backwards adds
 * the weight and bias gradients into the parameters' stored gradients and returns the gradient for
 * the input.
 */
package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Dense extends Module
{

    /**
     * W is inDim x outDim, and b is a single 1 x outDim row.
     */
    private Parameter W;
    private Parameter b;

    public Dense(int inDim, int outDim)
    {
        this(inDim, outDim, null);
    }

    public Dense(int inDim, int outDim, Random random)
    {
        this.W = new Parameter(Matrix.randn(inDim, outDim, random));
        this.b = new Parameter(Matrix.randn(1, outDim, random));
    }

    public Parameter getWeight() { return this.W; }
    public Parameter getBias() { return this.b; }

    /**
     * Input should be a batch, i.e., shape = [batchsize, inDim]
     */
    @Override
    public Matrix forward(Matrix input) throws Exception
    {
        // An [n, inDim] batch times the [inDim, outDim] W gives [n, outDim], and the 1 x outDim
        // bias is added across those rows.
        return input.matmul(this.getWeight().getValue()).add(this.getBias().getValue());
    }

    @Override
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        Matrix inputT = input.transpose();
        Matrix weightT = this.getWeight().getValue().transpose();

        // wrt W
        Parameter weight = this.getWeight();
        // inputT times gradOutput is [inDim, n] times [n, outDim], which is [inDim, outDim]. It
        // sums over the batch and is added to the existing gradient, so repeated calls accumulate
        // until reset or step.
        weight.setGradient(
            weight.getGradient().add(
                inputT.matmul(gradOutput)
            )
        );

        // wrt b
        Parameter bias = this.getBias();
        // sum(0) collapses the n batch rows into one 1 x outDim row of column totals, matching b's
        // shape.
        bias.setGradient(
            bias.getGradient().add(gradOutput.sum(0))
        );

        // [n, outDim] times [outDim, inDim] gives the [n, inDim] gradient passed to the previous
        // layer.
        return gradOutput.matmul(weightT);
    }

    @Override
    public List<Parameter> getParameters()
    {
        List<Parameter> params = new ArrayList<Parameter>(2);
        params.add(this.getWeight());
        params.add(this.getBias());
        return params;
    }

}
