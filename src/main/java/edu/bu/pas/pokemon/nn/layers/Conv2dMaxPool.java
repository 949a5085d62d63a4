package edu.bu.pas.pokemon.nn.layers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.linalg.Shape;
import edu.bu.pas.pokemon.nn.Module;
import edu.bu.pas.pokemon.nn.Parameter;
import edu.bu.pas.pokemon.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each output cell keeps only the strongest response across all kernels, so the max is taken over
 * kernels, not over a spatial window. Input and output are single 2-D matrices.
 */
public class Conv2dMaxPool extends Module
{

    public static enum PaddingType
    {
        SAME,
        VALID

    }

    private int              numKernels;
    private int              stride;
    private Shape            kernelSize;
    private PaddingType      paddingType;

    private List<Parameter>  Ks;
    private Parameter        b;

    public Conv2dMaxPool(int numKernels, Shape kernelSize, int stride)
    {
        this(numKernels, kernelSize, stride, PaddingType.VALID, null);
    }

    public Conv2dMaxPool(int numKernels, Shape kernelSize, PaddingType paddingType)
    {
        this(numKernels, kernelSize, 1, paddingType, null);
    }

    public Conv2dMaxPool(int numKernels, Shape kernelSize)
    {
        this(numKernels, kernelSize, 1, PaddingType.VALID, null);
    }

    public Conv2dMaxPool(int numKernels, Shape kernelSize, int stride, PaddingType paddingType, Random random)
    {
        this.numKernels = numKernels;
        this.stride = stride;
        this.kernelSize = kernelSize;
        this.paddingType = paddingType;

        // Null padding falls back to VALID, so the switches below always hit a case.
        if(paddingType == null)
        {
            this.paddingType = PaddingType.VALID;
        }

        this.Ks = new ArrayList<Parameter>(numKernels);
        // One kernelSize matrix per kernel. b is a 1 x numKernels row, and column i is the bias of
        // kernel i.
        for(int i = 0; i < numKernels; ++i) { this.Ks.add(new Parameter(Matrix.randn(kernelSize.getNumRows(), kernelSize.getNumCols(), random))); }
        this.b = new Parameter(Matrix.randn(1, numKernels, random));
    }

    public List<Parameter> getKernels() { return this.Ks; }
    public Parameter getBias() { return this.b; }

    public final int getNumKernels() { return this.numKernels; }
    public final int getStride() { return this.stride; }
    public final Shape getKernelShape() { return this.kernelSize; }
    public final PaddingType getPaddingType() { return this.paddingType; }

    /**
     * Compute how large the padding buffers are on each side: left, right, top, bottom
     * @return
     */
    private Shape computePadBuffer()
    {
        Shape pad = null;
        switch(this.getPaddingType())
        {
        // Example: a 3x5 kernel pads 1 row and 2 columns on each side. Even sizes round down, so 4
        // gives 1.
        case SAME:
            pad = new Shape(
            // number of rows to pad
            (this.getKernelShape().getNumRows() - 1) / 2,
            // number of columns to pad
            (this.getKernelShape().getNumCols() - 1) / 2);
            break;
        case VALID:
            pad = new Shape(0, 0);
            break;
        default:
            System.err.println("[ERROR] Conv2d.computePadBuffer: unknown padding type " + this.getPaddingType());
            System.exit(-1);
        }
        return pad;
    }


    /**
     * Pad the input matrix so that it maps accordingly.
     *  - the padding buffer is easy to compute
     *  - use {@link #computePadBuffer()}
     *  - implementation hint: Matrix.set()
     * @param input
     * @return
     * @throws Exception
     */
    private Matrix pad(Matrix input) throws Exception
    {
        Shape padBuffer = this.computePadBuffer();
        // Padding goes on both sides. A 4x6 input with pad (1, 2) becomes 6x10, with the input at
        // rows 1-4 and cols 2-7.
        Matrix paddedInput = Matrix.zeros(
            input.getShape().getNumRows() + 2 * padBuffer.getNumRows(),
            input.getShape().getNumCols() + 2 * padBuffer.getNumCols());


        int rowBuffer = padBuffer.getNumRows();
        int colBuffer = padBuffer.getNumCols();

        for(int r = 0; r < input.getShape().getNumRows(); ++r)
        for(int c = 0; c < input.getShape().getNumCols(); ++c)
        {
            paddedInput.set(rowBuffer + r, colBuffer + c, input.get(r, c));
        }

        return paddedInput;
    }

    /**
     * Compute and return the output shape
     * @param inputShape
     * @return
     */
    private Shape getOutputShape(Shape inputShape)
    {
        int inRows = inputShape.getNumRows();
        int inCols = inputShape.getNumCols();

        int kernelRows = this.getKernelShape().getNumRows();
        int kernelCols = this.getKernelShape().getNumCols();

        Shape outputShape = null;

        switch(this.getPaddingType())
        {
        case SAME:
            // WARNING: this assumes the kernelSizes are odd
            outputShape = new Shape((inRows - 1) / this.getStride() + 1, (inCols - 1) / this.getStride() + 1);
            break;
        case VALID:
            // Example: a 10x10 input with a 3x3 kernel gives an 8x8 shape at stride 1, 4x4 at stride 2.
            outputShape = new Shape((inRows - kernelRows) / this.getStride() + 1, (inCols - kernelCols) / this.getStride() + 1);
            break;
        default:
            System.err.println("[ERROR] Conv2d.computePadBuffer: unknown padding type " + this.getPaddingType());
            System.exit(-1);
        }
        return outputShape;
    }

    /**
     * Given input slice x, compute x * k + b for every kernel k and report
     * the largest response along with the index of the kernel that produced it.
     * @param slice
     * @return
     * @throws Exception
     */
    private Pair<Double, Double> getMaxResponseFromSlice(Matrix slice) throws Exception
    {
        // final value: index of which kernel produces maximum response
        double maxResponse = -Double.MAX_VALUE;
        // Stays -1 when there are no kernels. Otherwise any finite response beats the
        // -Double.MAX_VALUE start.
        int maxResponseKernelIdx = -1;
        int thisResponseKernelIdx = 0;

        // now cycle through each kernel and take the max output
        for(Parameter kernel : this.getKernels())
        {
            // Response is slice times kernel elementwise, summed, plus the bias at the same kernel
            // index. Because of the strict >, a tie keeps the earlier kernel.
            double thisResponse = slice.emul(kernel.getValue()).sum().item() + this.getBias().getValue().get(0, thisResponseKernelIdx);
            if(thisResponse > maxResponse)
            {
                maxResponse = thisResponse;
                maxResponseKernelIdx = thisResponseKernelIdx;
            }
            ++thisResponseKernelIdx;
        }

        // return a value that makes it easy to collect input gradients
        // by passing both max value AND max kernel index
        return new Pair<Double, Double>(maxResponse, (double) maxResponseKernelIdx);
    }

    /**
     * Beaware!  This keep track of which kernel index was the maximum!
     * @param input
     * @return
     * @throws Exception
     */
    private Pair<Matrix, Matrix> forwardReportIndices(Matrix input) throws Exception
    {
        int kernelRows = this.getKernelShape().getNumRows();
        int kernelCols = this.getKernelShape().getNumCols();

        Matrix paddedInput = this.pad(input);
        // The shape comes from the unpadded input, while the slices below are cut from the padded
        // one.
        Shape outputShape = this.getOutputShape(input.getShape());

        int outputRows = outputShape.getNumRows();
        int outputCols = outputShape.getNumCols();

        Matrix output = Matrix.zeros(outputRows, outputCols);
        // Same shape as output. Each cell holds the winning kernel's index stored as a double,
        // because Pair carries one type; backwards casts it back to int.
        Matrix kernelIdxs = Matrix.zeros_like(output);

        for(int orow = 0; orow < outputRows; ++orow)
        for(int ocol = 0; ocol < outputCols; ++ocol)
        {
            // Top-left corner of the window in padded coordinates. The window spans kernelRows x
            // kernelCols.
            int irow = orow * this.getStride();
            int icol = ocol * this.getStride();

            Pair<Double,Double> maxResponseFromSlice = this.getMaxResponseFromSlice(paddedInput.getSlice(irow, irow + kernelRows,
                                                                                                         icol, icol + kernelCols));
            output.set(orow, ocol, maxResponseFromSlice.getFirst());
            kernelIdxs.set(orow, ocol, maxResponseFromSlice.getSecond());
        }

        return new Pair<Matrix, Matrix>(output, kernelIdxs);
    }

    /**
     * input must be of shape:
     *    [h, w]
     *
     * For kernels of shape [kh, kw] and stride s, the output shape is:
     *    [(h - kh) / s + 1, (w - kw) / s + 1] if paddingType == VALID
     *    [(h - 1) / s + 1, (w - 1) / s + 1]   if paddingType == SAME
     */
    @Override
    public Matrix forward(Matrix input) throws Exception
    {
        // Drops the kernel indices, and backwards recomputes them from the input.
        return forwardReportIndices(input).getFirst();
    }

   /**
    * Compute dloss/dx for a node y by accumulating the gradient from the layer in front of y:
    *                                       dloss
    *    dloss/dx =     sum_{all y} ---------------- * dy/dx
    *                                 [:, ychannel]
    * 
    * NOTE: accumulate the gradient!!!!!!!
    */
    @Override
    public Matrix backwards(Matrix input, Matrix gradOutput) throws Exception
    {
        // input shape
        int inRows = input.getShape().getNumRows();
        int inCols = input.getShape().getNumCols();

        // kernel shape
        int kernelRows = this.getKernelShape().getNumRows();
        int kernelCols = this.getKernelShape().getNumCols();

        // this is the size of the padding buffer that we need
        Shape padBuffer = this.computePadBuffer();
        // Needed again at the end to cut the unpadded region back out of gradInput.
        int rBuff = padBuffer.getNumRows();
        int cBuff = padBuffer.getNumCols();

        // size of the gradOutput (aka size of the output)
        int outputRows = gradOutput.getShape().getNumRows();
        // The loop bounds come from gradOutput, so it must have forward's output shape.
        int outputCols = gradOutput.getShape().getNumCols();

        // pad the input because our forward pass computed everything on a padded input
        Matrix paddedInput = this.pad(input);

        // forward pass is needed so that we know where the maxes came from
        Matrix kernelIdxs = this.forwardReportIndices(input).getSecond();

        /*======================================================================
        ========================================================================
        ========================================================================
        ========================================================================

        Task: Compute the gradients of all Kernels (self.Ks in get getKernels())
              and the bias (self.b in from getBias())

        Note: each dloss/dK and dloss/db has a gradient accumulate variable
              THAT ALSO NEEDS TO BE INCREMENTED

        ========================================================================
        ========================================================================
        ========================================================================
        ======================================================================*/

        // first let's take care of the gradients of each kernel
        Matrix gradInput = Matrix.zeros_like(paddedInput);
        // Kept in padded coordinates so no window falls outside it. Overlapping windows add into
        // the same cells.
        for(int orow = 0; orow < outputRows; ++orow)
        for(int ocol = 0; ocol < outputCols; ++ocol)
        {
            int irow = orow * this.getStride();
            int icol = ocol * this.getStride();

            int irowEnd = irow + kernelRows;
            int icolEnd = icol + kernelCols;

            // this is how we keep track of which K has what gradient
            int thisResponseKernelIdx = (int) kernelIdxs.get(orow, ocol);

            // Only the kernel that won this cell gets gradient: the slice scaled by the 1x1
            // upstream gradient. Its gradient must be non-null, so reset() has to have run.
            this.getKernels().get(thisResponseKernelIdx).setGradient(
                this.getKernels().get(thisResponseKernelIdx).getGradient().add(
                    paddedInput.getSlice(irow, irowEnd, icol, icolEnd).emul(
                        // need this to scale the local gradient computation by the gradient from the above layer
                        // i.e., as opposed to just paddedInput.getSlice(irow, irowEnd, icol, icolEnd)
                        // which would capture the derivative of the slice w.r.t the convolutional kernel, but not
                        // the gradient from the above layer
                        gradOutput.getSlice(orow, orow + 1, ocol, ocol + 1)
                    )
                )
            );

            // let's also take care of the gradients of the input as well
            // NOTE: the gradInput is the slice of the paddedInput
            //       NOT the slice of *THE WHOLE NETWORK INPUT*
            // so, this is pretty cheap for us at the top levels of the backwards pass
            // only the kernel that won this cell passes gradient back to the input
            for(Parameter k : this.getKernels().subList(thisResponseKernelIdx, thisResponseKernelIdx + 1))
            {
                // again, to capture the effects of back prop from above
                gradInput.copySlice(irow, irowEnd, icol, icolEnd,
                    gradInput.getSlice(irow, irowEnd, icol, icolEnd).add(
                        k.getValue().emul(
                            gradOutput.getSlice(orow, orow + 1, ocol, ocol + 1)
                        )
                    )
                );
            }

            // compute the gradient of the bias i.e., how much to nudge it up or down based on the loss:
            // only the winning kernel's bias gets this cell's upstream gradient
            this.getBias().getGradient().set(0, thisResponseKernelIdx,
                this.getBias().getGradient().get(0, thisResponseKernelIdx) + gradOutput.get(orow, ocol));
        }

        // we had to padded the input, but now we need to "unnudge" our network input
        return gradInput.getSlice(rBuff, rBuff + inRows, cBuff, cBuff + inCols);
    }

    @Override
    public List<Parameter> getParameters()
    {
        // Kernels come first in index order and the bias last, giving numKernels + 1 entries.
        List<Parameter> params = new ArrayList<Parameter>(this.getNumKernels() + 1);
        params.addAll(this.getKernels());
        params.add(this.getBias());
        return params;
    }

}
