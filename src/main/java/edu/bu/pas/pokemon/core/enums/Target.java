/*
 * Which side's active pokemon a callback acts on.
 */
package edu.bu.pas.pokemon.core.enums;

public enum Target
{
    CASTER, OPPONENT, BOTH;
}
