package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

public class ReLU extends Module
{

    public ReLU() {}

    /**
     * relu(x) = max(0, x)
     */
    @Override
    public Matrix forward(Matrix input) throws Exception
    {
        // Elementwise max against 0, so [-2, 3] becomes [0, 3].
        return  Matrix.max(input, 0);
    }

    /**
     * dloss   dX     dloss
     * ----- * -- =  -------
     *  dX     dY       dY
     *        dReLU
     * where ------- is 0 or 1 for every input index
     *           dX
     */
    @Override
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        // The assert only fires with assertions enabled (java -ea). Otherwise a smaller gradOutput
        // shows up as the caught IndexOutOfBoundsException, which ends the process.
        assert(  input.getShape().equals(gradOutput.getShape() ));

        Matrix gradInput = gradOutput.copy(); // use copy because we need to apply two operations
        for(int r = 0; r < input.getShape().getNumRows(); ++r)
        for(int s = 0; s < input.getShape().getNumCols(); ++s)
        {
            try {
                // d max(0,x)/dx is 0 for every x <= 0 (0 is taken at the kink x == 0).
                if(input.get(r, s) <= 0.0) {
                    gradInput.set(r, s, 0.0); 
                } 
            } catch(IndexOutOfBoundsException e) {
                e.printStackTrace();
                System.exit(-1);
            }
        }
        return gradInput;
    }

    @Override
    public List<Parameter> getParameters()
    {
        return new ArrayList<Parameter>(0);
    }

}
