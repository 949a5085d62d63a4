/*
 * Holds two values as one immutable unit whose equality and hash depend on both elements, so pairs
 * can serve as keys in hash-based collections. A null element equals only another null element and
 * hashes as zero.
 */
package edu.bu.pas.pokemon.utils;

/**
 * Immutable holder of two values that compares element by element; nulls are allowed.
 */
public class Pair<F, S>
{

    private final F first;
    private final S second;

    public Pair(F first, S second)
    {
        this.first          = first;
        this.second         = second;
    }

    public F getFirst() { return this.first; }
    public S getSecond() { return this.second; }

    @Override
    public int hashCode()
    {
        int A = this.getFirst() == null ? 0 : this.getFirst().hashCode();
        int B = this.getSecond() == null ? 0 : this.getSecond().hashCode();

        // Cantor pairing of the element hashes
        int a = A + B;
        // Equal pairs always give equal hashes because only the element hashes go in. For example,
        // A = 1 and B = 2 give a = 3, so the result is 3*4/2 + 2 = 8. Large element hashes wrap
        // around in int arithmetic, but the result stays deterministic.
        return a*(a+1)/2 + B;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        // The check accepts a Pair with any type arguments, and a null argument fails instanceof,
        // so the result is false.
        if(o instanceof Pair)
        {
            Pair other = (Pair)o;
            boolean firstEquals = this.getFirst() == null     ? other.getFirst() == null  : this.getFirst().equals(other.getFirst());
            boolean secondEquals = this.getSecond() == null   ? other.getSecond() == null : this.getSecond().equals(other.getSecond());

            result = firstEquals && secondEquals;
        }
        return result;
    }

}
