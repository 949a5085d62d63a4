/*
 * Pass-through layer with no parameters: forward returns the input and backwards returns the
 * upstream gradient unchanged.
 */
package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

public class Identity extends Module
{

    public Identity() {}

    @Override
    public Matrix forward(Matrix input) throws Exception
    {
        // Returns the same object, not a copy.
        return input;
    }

    @Override
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        return gradOutput; 
    }

    @Override
    public List<Parameter> getParameters()
    {
        // A fresh empty list on each call.
        return new ArrayList<Parameter>(0);
    }

}
