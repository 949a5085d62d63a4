package edu.bu.pas.pokemon.training.data;

import edu.bu.pas.pokemon.linalg.Matrix;

import java.util.Random;

/**
 * Features X (size x F) and targets Y (size x 1) sharing one row order, as built by
 * ReplayBuffer.toDataset. X is null when there were no samples, and rng may be null.
 */
public class Dataset
{

    private final Matrix    X;
    private final Matrix    Y;
    private final Random    rng;

    /**
     * The references are stored as given. Nothing is copied, and nothing checks that X and Y have
     * the same number of rows.
     */
    public Dataset(Matrix X, Matrix Y, Random rng)
    {
        this.X      = X;
        this.Y      = Y;
        this.rng    = rng;
    }

    public final Matrix getX() { return this.X; }
    public final Matrix getY() { return this.Y; }
    public final Random getRandom() { return this.rng; }

}
