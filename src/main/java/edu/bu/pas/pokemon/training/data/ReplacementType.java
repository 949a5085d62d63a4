package edu.bu.pas.pokemon.training.data;

/**
 * This enum defines how we decide to replace samples in a ReplayBuffer
 * when we reach the max capacity.
 */
public enum ReplacementType
{

    /**
     * Picks a uniformly random slot among all capacity slots, so any sample may be overwritten.
     */
    RANDOM,
    /**
     * Overwrites slots in insertion order, turning the arrays into a circular buffer.
     */
    OLDEST;

}
