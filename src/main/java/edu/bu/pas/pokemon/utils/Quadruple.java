/*
 * Immutable holder for four values of independent types. Equality compares the values, and the
 * hash nests a pairing-style formula over the element hashes.
 */
package edu.bu.pas.pokemon.utils;

public class Quadruple<T1, T2, T3, T4>
{

    private final T1 first;
    private final T2 second;
    private final T3 third;
    private final T4 fourth;

    public Quadruple(T1 first, T2 second, T3 third, T4 fourth)
    {
        this.first          = first;
        this.second         = second;
        this.third          = third;
        this.fourth         = fourth;
    }

    public T1 getFirst() { return this.first; }
    public T2 getSecond() { return this.second; }
    public T3 getThird() { return this.third; }
    public T4 getFourth() { return this.fourth; }

    @Override
    public int hashCode()
    {
        // pairing-function style combination of the element hashes
        // only works for non-null values
        int A = this.getFirst().hashCode();
        int B = this.getSecond().hashCode();
        int C = this.getThird().hashCode();
        int D = this.getFourth().hashCode();

        int a = A + B;
        int b = C + D;

        // Each step adds n(n+1)/2 to one component. For example, element hashes 1, 2, 3, 4 give
        // a=3, b=7, c=6+2=8, d=28+4=32, e=40 and f=820+32=852. Int overflow wraps silently.
        int c = a*(a+1)/2 + B;
        int d = b*(b+1)/2 + D;

        int e = c + d;

        int f = e*(e+1)/2 + d;

        return f;
    }

    @Override
    public boolean equals(final Object o)
    {
        boolean result = false;
        // Type parameters are not checked, and subclasses pass instanceof. Each element pair
        // counts as equal when both are null or when this side's equals accepts the other's.
        if(o instanceof Quadruple)
        {
            Quadruple other = (Quadruple)o;
            boolean firstEquals = this.getFirst() == null     ? other.getFirst() == null  : this.getFirst().equals(other.getFirst());
            boolean secondEquals = this.getSecond() == null   ? other.getSecond() == null : this.getSecond().equals(other.getSecond());
            boolean thirdEquals = this.getThird() == null     ? other.getThird() == null  : this.getThird().equals(other.getThird());
            boolean fourthEquals = this.getFourth() == null   ? other.getFourth() == null : this.getFourth().equals(other.getFourth());

            result = firstEquals && secondEquals && thirdEquals && fourthEquals;
        }
        return result;
    }


}
