/*
 * Immutable holder for three values. Equality tolerates nulls, and the hash combines the element
 * hashes with a nested pairing-style formula.
 */
package edu.bu.pas.pokemon.utils;

public class Triple<K, V, X>
{

    private final K first;
    private final V second;
    private final X third;

    public Triple(K first, V second, X third)
    {
        this.first          = first;
        this.second         = second;
        this.third          = third;
    }

    public K getFirst() { return this.first; }
    public V getSecond() { return this.second; }
    public X getThird() { return this.third; }

    @Override
    public int hashCode()
    {
        // pairing-function style combination of the element hashes
        int A = this.getFirst() == null ? 0 : this.getFirst().hashCode();
        int B = this.getSecond() == null ? 0 : this.getSecond().hashCode();
        int C = this.getThird() == null ? 0 : this.getThird().hashCode();

        int a = A + B;
        // For element hashes 1, 2, 3: a=3, b=6+2+3=11, c=66+3=69. Int overflow wraps silently.
        int b = a*(a+1)/2 + B + C;
        int c = b*(b+1)/2 + C;

        return c;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        // Type parameters are not checked, and a subclass instance with equal elements also counts
        // as equal.
        if(o instanceof Triple)
        {
            Triple other = (Triple)o;
            boolean firstEquals = this.getFirst() == null     ? other.getFirst() == null  : this.getFirst().equals(other.getFirst());
            boolean secondEquals = this.getSecond() == null   ? other.getSecond() == null : this.getSecond().equals(other.getSecond());
            boolean thirdEquals = this.getThird() == null     ? other.getThird() == null  : this.getThird().equals(other.getThird());

            result = firstEquals && secondEquals && thirdEquals;
        }
        return result;
    }


}
