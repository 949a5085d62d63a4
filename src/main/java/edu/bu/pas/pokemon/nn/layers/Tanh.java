package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Functions;
import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

public class Tanh extends Module 
{

    // this is here for implementing a tanh-esque that maps into some given range
    private Matrix coeff; // must be a 1x1 matrix because you can scale a multiplication

    public Tanh() 
    {
        this(1);
    }

    public Tanh(double coefficient)
    {
        // The coefficient is kept as a 1x1 matrix so the elementwise ops can combine it with an
        // input of any shape.
        this.coeff = Matrix.full(1, 1, coefficient);
    }

    private Matrix getCoeff() { return this.coeff; }

    // tanh(x) scaled by coeff
    @Override 
    public Matrix forward(Matrix input) throws Exception
    {
        // scale element wise so that output is in [-1, 1] when coeff is 1 
        // i.e., coeff * tanh(x)
        return this.getCoeff().emul(Functions.tanh(input));
    }

    
    @Override 
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        // Dividing by coeff recovers the plain tanh t, and the derivative is coeff * (1 - t^2).
        // Example: at x = 0 this is coeff. A coefficient of 0 divides by zero here.
        Matrix out = this.forward(input).ediv(this.getCoeff());
        return gradOutput.emul(Matrix.ones(1, 1).subtract(out.pow(2)).emul(this.getCoeff()));
    }

    @Override 
    public List<Parameter> getParameters()
    {
        return new ArrayList<Parameter>(0);
    }

}
