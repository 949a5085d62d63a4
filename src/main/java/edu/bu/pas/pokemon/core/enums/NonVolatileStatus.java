/*
 * Lasting statuses; a move can be limited to targets with certain ones.
 */
package edu.bu.pas.pokemon.core.enums;

public enum NonVolatileStatus
{
    NONE, SLEEP, FREEZE, BURN, PARALYSIS, POISON, TOXIC;
}
