/*
 * Abstract double-to-double function that Functions passes to Matrix.apply.
 */
package edu.bu.pas.pokemon.linalg;

public abstract class ElementWiseOperator
{

    public abstract double operate(double input);

}
