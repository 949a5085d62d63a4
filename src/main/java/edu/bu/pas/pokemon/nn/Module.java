/*
 * Layer contract: forward maps an input matrix to an output, and backwards takes that same input
 * plus the upstream gradient and returns the input's gradient.
 */
package edu.bu.pas.pokemon.nn;

import edu.bu.pas.pokemon.linalg.Matrix;

import java.util.List;

/**
* Module for a Neural Network.
*/
public abstract class Module
{

    public Module()
    {}

    public abstract Matrix forward(Matrix input) throws Exception;
    public abstract Matrix backwards(Matrix input, Matrix gradOutput) throws Exception;

    public abstract List<Parameter> getParameters();

}
