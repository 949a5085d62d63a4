/*
 * Adam-style optimizer in which each parameter gets a zero-initialized first-moment and
 * second-moment matrix of its own shape, kept in two lists aligned by index with the parameter
 * list. Every step blends the current gradient into both moments and divides the first by the
 * square root of the second. It may clip that ratio, then moves the parameter by the negative
 * learning rate times it. The moment lists persist between steps, so the parameter list must keep
 * its order and size after construction.
 */
package edu.bu.pas.pokemon.nn.optimizers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Optimizer;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.ArrayList;
import java.util.List;

public class AdamOptimizer extends Optimizer
{

    public static final double EPSILON = 1e-12;

    private double beta1;
    private double beta2;

    public AdamOptimizer(List<Parameter> parameters, double alpha, double beta1, double beta2)
    {
        super(parameters, alpha);
        this.beta1 = beta1;
        this.beta2 = beta2;

        List<Matrix> mts = new ArrayList<Matrix>(parameters.size());
        List<Matrix> vts = new ArrayList<Matrix>(parameters.size());
        for(Parameter p : this.getParameters())
        {
            mts.add(Matrix.zeros_like(p.getValue()));
            vts.add(Matrix.zeros_like(p.getValue()));
        }
        this.setMTs(mts);
        this.setVTs(vts);
    }

    public AdamOptimizer(List<Parameter> parameters, double alpha, double beta1, double beta2, double clipValue)
    {
        // A single clip value becomes a symmetric range, so 0.5 or -0.5 both give [-0.5, 0.5].
        this(parameters, alpha, beta1, beta2, -1.0*Math.abs(clipValue), Math.abs(clipValue));
    }

    public AdamOptimizer(List<Parameter> parameters, double alpha, double beta1, double beta2, double l_clip, double r_clip)
    {
        super(parameters, alpha, l_clip, r_clip);
        this.beta1 = beta1;
        this.beta2 = beta2;

        List<Matrix> mts = new ArrayList<Matrix>(parameters.size());
        List<Matrix> vts = new ArrayList<Matrix>(parameters.size());
        for(Parameter p : this.getParameters())
        {
            mts.add(Matrix.zeros_like(p.getValue()));
            vts.add(Matrix.zeros_like(p.getValue()));
        }
        this.setMTs(mts);
        this.setVTs(vts);
    }

    public final double getBeta1() { return this.beta1; }
    public final double getBeta2() { return this.beta2; }
    protected List<Matrix> getMTs() { return this.mts; }
    protected List<Matrix> getVTs() { return this.vts; }
    protected void setMTs(List<Matrix> mts) { this.mts = mts; }
    protected void setVTs(List<Matrix> vts) { this.vts = vts; }

    private List<Matrix> mts; // stateful inbetween optimization steps
    private List<Matrix> vts; // stateful inbetween optimization steps

    @Override
    public void step() throws Exception
    {
        Matrix negLr = Matrix.full(1, 1, -this.getLearningRate());
        Double l_clip = this.getLClipValue();
        Double r_clip = this.getRClipValue();

        // Clipping applies only when the base class reports both bounds.
        boolean clipEnabled = l_clip != null && r_clip != null;

        int i = 0;
        for(Parameter p : this.getParameters())
        {
            Matrix grad = p.getGradient();
            Matrix mt = this.getMTs().get(i);
            Matrix vt = this.getVTs().get(i);

            // These are exponential moving averages; with beta1 0.9, beta2 0.999 and a first
            // gradient of 0.1, mt becomes 0.01 and vt becomes 0.00001.
            mt = (mt.emul(Matrix.full(1,1, this.getBeta1())))
                .add(grad.emul(Matrix.full(1,1, 1.0 - this.getBeta1())));
            
            vt = (vt.emul(Matrix.full(1,1, this.getBeta2())))
                .add(grad.pow(2.0).emul(Matrix.full(1,1, 1.0 - this.getBeta2())));
            
            this.getMTs().set(i, mt);
            this.getVTs().set(i, vt);
            
            // Epsilon is added inside the square root so an all-zero vt does not divide by zero;
            // the numbers above give 0.01 / sqrt(0.00001) ≈ 3.16 before clipping.
            Matrix delta = mt.ediv(vt.add(Matrix.full(1,1, EPSILON)).sqrt());

            if(clipEnabled)
                delta = Matrix.clip(delta, l_clip, r_clip);

            p.step(negLr.emul(delta));
            ++i;
        }
    }

}
