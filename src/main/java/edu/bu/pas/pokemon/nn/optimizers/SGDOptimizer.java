/*
 * Plain gradient descent in which each step moves every parameter by the negative learning rate
 * times its gradient, clipping the gradient first when both clip bounds are set.
 */
package edu.bu.pas.pokemon.nn.optimizers;

import edu.bu.pas.pokemon.linalg.Matrix;
import edu.bu.pas.pokemon.nn.Optimizer;
import edu.bu.pas.pokemon.nn.Parameter;

import java.util.List;

public class SGDOptimizer extends Optimizer 
{

	public SGDOptimizer(List<Parameter> parameters, double alpha)
	{
		super(parameters, alpha);
	}
	
	public SGDOptimizer(List<Parameter> parameters, double alpha, double clipValue)
	{
		super(parameters, alpha, -1.0*Math.abs(clipValue), Math.abs(clipValue));
	}

	public SGDOptimizer(List<Parameter> parameters, double alpha, double l_clip, double r_clip)
	{
		super(parameters, alpha, l_clip, r_clip);
	}

	@Override
	public void step() throws Exception 
	{
		Matrix negLr = Matrix.full(1, 1, -this.getLearningRate());
		Double l_clip = this.getLClipValue();
		Double r_clip = this.getRClipValue();

		boolean clipEnabled = l_clip != null && r_clip != null;

		for(Parameter p : this.getParameters())
		{
			// clip the gradient if clipping is enabled
			Matrix grad = p.getGradient();
			if(clipEnabled)
				grad = Matrix.clip(grad, l_clip, r_clip);

			// E.g. learning rate 0.01 and gradient entry 2 give a change of -0.02; with clip value
			// 0.5 the entry becomes 0.5 and the change becomes -0.005.
			p.step(negLr.emul(grad));
		}
	}

}
