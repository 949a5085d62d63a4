/*
 * Temporary conditions that SetFlagCallback can set on an active pokemon.
 */
package edu.bu.pas.pokemon.core.enums;

public enum Flag
{
    TRAPPED, FLINCHED, CONFUSED, SEEDED, FOCUS_ENERGY;
}
