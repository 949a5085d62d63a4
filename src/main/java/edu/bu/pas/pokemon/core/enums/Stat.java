/*
 * Stats that have stages; ACC and EVASIVE stages feed the hit chance.
 */
package edu.bu.pas.pokemon.core.enums;

public enum Stat
{
    HP, ATK, DEF, SPD, SPATK, SPDEF, ACC, EVASIVE;
}
