/*
 * Wraps Math.exp and Math.tanh as ElementWiseOperator subclasses; exp and tanh build a new
 * operator on each call and return whatever in.apply produces.
 */
package edu.bu.pas.pokemon.linalg;

public class Functions
{

    public static class ExpElementWiseOperator extends ElementWiseOperator
    {

        @Override
        public double operate(double x)
        {
            return Math.exp(x);
        }

    }

    public static class TanhElementWiseOperator extends ElementWiseOperator
    {

        @Override
        public double operate(double x)
        {
            return Math.tanh(x);
        }

    }

    /**
     * Whether in itself is changed depends on Matrix.apply.
     */
    public static Matrix exp(Matrix in)
    {
        return in.apply(new ExpElementWiseOperator());
    }

    public static Matrix tanh(Matrix in)
    {
        return in.apply(new TanhElementWiseOperator());
    }

}
