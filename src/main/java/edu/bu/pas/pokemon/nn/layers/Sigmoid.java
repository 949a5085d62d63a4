package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Functions;
import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

public class Sigmoid extends Module 
{

    // this is here for implementing a sigmoid-esque that maps into some given range, e.g., [0, 255] 
    private Matrix coeff; // must be a 1x1 matrix because you can scale a multiplication

    public Sigmoid() 
    {
        this(1);
    }

    public Sigmoid(double coefficient)
    {
        // The coefficient is kept as a 1x1 matrix so the elementwise ops can combine it with an
        // input of any shape.
        this.coeff = Matrix.full(1, 1, coefficient);
    }

    private Matrix getCoeff() { return this.coeff; }

    // sigmoid(x) = coeff / (1 + e^{-x})
    @Override 
    public Matrix forward(Matrix input) throws Exception
    {
        // scale element wise so that output is in [0, 1] when coeff is 1 
        // i.e., coeff\(1 + e^{-x})
        return this.getCoeff().ediv(Matrix.ones(1, 1).add(Functions.exp(Matrix.full(1, 1, -1).emul(input))));
    }

    
    @Override 
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        // Dividing by coeff recovers the plain sigmoid s, and the derivative is coeff * s * (1 -
        // s). Example: at x = 0, s = 0.5, giving coeff * 0.25. A coefficient of 0 divides by zero
        // here.
        Matrix out = this.forward(input).ediv(this.getCoeff());
        return gradOutput.emul(out.emul(Matrix.ones(1, 1).subtract(out)).emul(this.getCoeff()));
    }

    @Override 
    public List<Parameter> getParameters()
    {
        return new ArrayList<Parameter>(0);
    }

}
