/*
 * Positions that decide whether a move can reach its target.
 */
package edu.bu.pas.pokemon.core.enums;

public enum Height
{
    NONE, IN_AIR, UNDERGROUND;
}
