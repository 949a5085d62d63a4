package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Row-major flatten: element (r, s) of an h x w input goes to column r * w + s.
 */
public class Flatten extends Module
{

    public Flatten() {} 


    /**
     * Input must be of shape [h, w]
     * Output must be of shape [1, h * w]
     * @param input
     * @return
     */
    @Override
    public Matrix forward(Matrix input) throws Exception
    {
        Matrix out = Matrix.zeros(1, input.getShape().getNumRows() * input.getShape().getNumCols());
        int c = 0;
        for(int r = 0; r < input.getShape().getNumRows(); ++r)
        for(int s = 0; s < input.getShape().getNumCols(); ++s)
        {
            out.set(0, c, input.get(r, s));
            // Example: in a 2x3 input, element (1, 0) lands in column 3.
            c += 1;
        }
        return out;
    }



    /**
     * Needs to put the gradients back into the original input shape
     * @param input
     * @param gradOutput
     * @return
     * @throws Exception
     */
    @Override
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        // Reverses forward's row-major order. gradOutput must be 1 x h*w, and only input's shape
        // is read.
        Matrix gradInput = Matrix.zeros_like(input);
        int c = 0;
        for(int r = 0; r < input.getShape().getNumRows(); ++r)
        for(int s = 0; s < input.getShape().getNumCols(); ++s)
        {
            gradInput.set(r, s, gradOutput.get(0, c));
            c += 1;
        }
        return gradInput;
    }

    @Override
    public List<Parameter> getParameters()
    {
        return new ArrayList<Parameter>(0);
    }

}
