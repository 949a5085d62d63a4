package edu.bu.pas.pokemon.linalg;

import edu.bu.pas.pokemon.utils.Pair;

import java.util.Arrays;
import java.util.Random;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Dense 2-D matrix of doubles stored row-major in a flat array. Only set, copySlice and
 * loadStringData change the receiver; every other operation returns a new matrix.
 */
public class Matrix
{

    private final Shape     shape;
    /**
     * data.length always equals rows * cols. Every flat index computed below relies on it.
     */
    private final double[]  data;

    /**
     * A numRows x numCols matrix of zeros; 0-sized shapes are allowed.
     */
    private Matrix(int numRows, int numCols)
    {
        this.shape  = new Shape(numRows, numCols);
        this.data   = new double[numRows * numCols];
    }

    /*
     * Factories
     */

    /**
     * New rows x cols matrix of 0.0.
     */
    public static Matrix zeros(int rows, int cols)
    {
        return new Matrix(rows, cols);
    }

    /**
     * New rows x cols matrix of 1.0.
     */
    public static Matrix ones(int rows, int cols)
    {
        return Matrix.full(rows, cols, 1.0);
    }

    /**
     * New rows x cols matrix with every element equal to value.
     */
    public static Matrix full(int rows, int cols, double value)
    {
        Matrix m = new Matrix(rows, cols);
        // Filling the array in place works because getData returns the matrix's own array, not a
        // copy.
        Arrays.fill(m.getData(), value);
        return m;
    }

    /**
     * New rows x cols matrix of i.i.d. N(0,1) samples from a fresh Random.
     */
    public static Matrix randn(int rows, int cols)
    {
        return Matrix.randn(rows, cols, null);
    }

    /**
     * New rows x cols matrix of i.i.d. N(0,1) samples from rng, or from a fresh Random if rng is
     * null.
     */
    public static Matrix randn(int rows, int cols, Random rng)
    {
        // A fresh Random is unseeded, so each call gives different values. Pass rng for repeatable
        // samples.
        Random r = rng == null ? new Random() : rng;
        Matrix m = new Matrix(rows, cols);
        for(int i = 0; i < m.getData().length; ++i)
        {
            // Filled in row-major order, so the same seed and shape always give the same matrix.
            m.getData()[i] = r.nextGaussian();
        }
        return m;
    }

    /**
     * New n x n identity matrix.
     */
    public static Matrix eye(int n)
    {
        Matrix m = new Matrix(n, n);
        for(int i = 0; i < n; ++i)
        {
            // Element (i, i) sits at i*n + i in row-major storage. For n = 3 that is 0, 4 and 8.
            m.getData()[i * n + i] = 1.0;
        }
        return m;
    }

    /**
     * Column (n x 1) of start, start+step, ... with stop excluded, e.g. arange(0,10,1) holds 0..9.
     */
    public static Matrix arange(double start, double stop, double step)
    {
        // A zero step would make the length below a division by zero.
        if(step == 0.0)
        {
            throw new IllegalArgumentException("arange step must be non-zero");
        }
        // The length is ceil((stop - start) / step), floored at 0. arange(0, 1, 0.3) has
        // ceil(3.33) = 4 entries and arange(5, 0, -2) has 3 (5, 3, 1). A step pointing away from
        // stop gives an empty column.
        Matrix m = new Matrix(Math.max(0, (int) Math.ceil((stop - start) / step)), 1);
        for(int i = 0; i < m.getData().length; ++i)
        {
            // Computing start + i*step, not adding step repeatedly, keeps rounding error from
            // piling up.
            m.getData()[i] = start + i * step;
        }
        return m;
    }

    /**
     * New matrix of zeros with m's shape.
     */
    public static Matrix zeros_like(Matrix m)
    {
        return new Matrix(m.getShape().getNumRows(), m.getShape().getNumCols());
    }

    /**
     * New matrix with each element of m clamped to [lo, hi].
     */
    public static Matrix clip(Matrix m, double lo, double hi)
    {
        // lo <= hi is not checked. With lo > hi every element becomes hi.
        return m.map(x -> Math.min(hi, Math.max(lo, x)));
    }

    /**
     * New matrix of Math.max(x, v) for each element x of m.
     */
    public static Matrix max(Matrix m, double v)
    {
        // A NaN element stays NaN, because Math.max returns NaN.
        return m.map(x -> Math.max(x, v));
    }

    /*
     * Element access
     */

    /**
     * The shape of this matrix.
     */
    public Shape getShape()
    {
        return this.shape;
    }

    /**
     * The flat row-major storage.
     */
    private double[] getData()
    {
        return this.data;
    }

    /**
     * Flat index of (r, c); throws IndexOutOfBoundsException if either index is out of range.
     */
    private int checkedIdx(int r, int c)
    {
        if(r < 0 || r >= this.getShape().getNumRows() || c < 0 || c >= this.getShape().getNumCols())
        {
            throw new IndexOutOfBoundsException("(" + r + "," + c + ") out of bounds for " + this.getShape());
        }
        // Each index is checked on its own. The flat index alone could land in range for a wrong
        // pair, such as (0, cols) in a two-row matrix, which maps to (1, 0).
        return this.getShape().getElementIdx(r, c);
    }

    /**
     * Element (r, c); throws IndexOutOfBoundsException if out of range.
     */
    public double get(int r, int c)
    {
        return this.getData()[this.checkedIdx(r, c)];
    }

    /**
     * Writes v at (r, c) in place; throws IndexOutOfBoundsException if out of range.
     */
    public void set(int r, int c, double v)
    {
        this.getData()[this.checkedIdx(r, c)] = v;
    }

    /**
     * Deep copy.
     */
    public Matrix copy()
    {
        Matrix m = Matrix.zeros_like(this);
        // A new array is needed, since a shared one would let set on the copy change this matrix.
        System.arraycopy(this.getData(), 0, m.getData(), 0, this.getData().length);
        return m;
    }

    /*
     * Element-wise operations
     */

    /**
     * New matrix of f applied to each element.
     */
    private Matrix map(DoubleUnaryOperator f)
    {
        Matrix m = Matrix.zeros_like(this);
        for(int i = 0; i < m.getData().length; ++i)
        {
            m.getData()[i] = f.applyAsDouble(this.getData()[i]);
        }
        return m;
    }

    /**
     * New matrix of f(this, other) with numpy broadcasting: on each axis the sizes are equal or one
     * is 1 and stretches to the other; anything else throws.
     */
    private Matrix zip(Matrix other, DoubleBinaryOperator f) throws Exception
    {
        Shape a = this.getShape();
        Shape b = other.getShape();
        // Sizes may differ on an axis only when one side is a vector along it. For example, 3x4
        // with 2x4 throws.
        if((a.getNumRows() != b.getNumRows() && !a.isRowVector() && !b.isRowVector())
           || (a.getNumCols() != b.getNumCols() && !a.isColVector() && !b.isColVector()))
        {
            throw new Exception("cannot broadcast " + a + " with " + b);
        }
        // Each axis takes the other side's size where this side is a vector on it. For example, a
        // 3x1 with a 1x4 gives 3x4.
        Matrix m = Matrix.zeros(a.isRowVector() ? b.getNumRows() : a.getNumRows(),
                                a.isColVector() ? b.getNumCols() : a.getNumCols());
        for(int r = 0; r < m.getShape().getNumRows(); ++r)
        for(int c = 0; c < m.getShape().getNumCols(); ++c)
        {
            // A vector side reads index 0 on its stretched axis for every r or c.
            m.getData()[m.getShape().getElementIdx(r, c)] = f.applyAsDouble(
                this.getData()[a.getElementIdx(a.isRowVector() ? 0 : r, a.isColVector() ? 0 : c)],
                other.getData()[b.getElementIdx(b.isRowVector() ? 0 : r, b.isColVector() ? 0 : c)]);
        }
        return m;
    }

    /**
     * this + other, broadcast.
     */
    public Matrix add(Matrix other) throws Exception
    {
        return this.zip(other, (x, y) -> x + y);
    }

    /**
     * this - other, broadcast.
     */
    public Matrix subtract(Matrix other) throws Exception
    {
        return this.zip(other, (x, y) -> x - y);
    }

    /**
     * Element-wise this * other, broadcast.
     */
    public Matrix emul(Matrix other) throws Exception
    {
        return this.zip(other, (x, y) -> x * y);
    }

    /**
     * Element-wise this / other, broadcast.
     */
    public Matrix ediv(Matrix other) throws Exception
    {
        return this.zip(other, (x, y) -> x / y);
    }

    /**
     * Element-wise x^p.
     */
    public Matrix pow(double p)
    {
        return this.map(x -> Math.pow(x, p));
    }

    /**
     * Element-wise square root.
     */
    public Matrix sqrt()
    {
        return this.map(Math::sqrt);
    }

    /**
     * New matrix of op.operate(x) for each element x.
     */
    public Matrix apply(ElementWiseOperator op)
    {
        return this.map(op::operate);
    }

    /*
     * Linear algebra and reductions
     */

    /**
     * Matrix product (a x k)(k x b) = (a x b); throws if the inner dimensions differ.
     */
    public Matrix matmul(Matrix other) throws Exception
    {
        int n = this.getShape().getNumRows();
        int k = this.getShape().getNumCols();
        int p = other.getShape().getNumCols();
        if(k != other.getShape().getNumRows())
        {
            throw new Exception("cannot matmul " + this.getShape() + " with " + other.getShape());
        }
        Matrix m = Matrix.zeros(n, p);
        for(int i = 0; i < n; ++i)
        for(int j = 0; j < k; ++j)
        for(int l = 0; l < p; ++l)
        {
            // The result must start at zero because it accumulates. The i-j-l order walks row j of
            // other contiguously in the inner loop.
            m.getData()[i * p + l] += this.getData()[i * k + j] * other.getData()[j * p + l];
        }
        return m;
    }

    /**
     * New cols x rows transpose.
     */
    public Matrix transpose()
    {
        Matrix m = Matrix.zeros(this.getShape().getNumCols(), this.getShape().getNumRows());
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        for(int c = 0; c < this.getShape().getNumCols(); ++c)
        {
            m.getData()[m.getShape().getElementIdx(c, r)] = this.getData()[this.getShape().getElementIdx(r, c)];
        }
        return m;
    }

    /**
     * 1x1 matrix holding the sum of all elements.
     */
    public Matrix sum()
    {
        // A matrix with no elements sums to 0.0.
        return Matrix.full(1, 1, Arrays.stream(this.getData()).sum());
    }

    /**
     * Sum along an axis: 0 collapses the rows (1 x cols), 1 collapses the columns (rows x 1).
     */
    public Matrix sum(int axis) throws Exception
    {
        if(axis != 0 && axis != 1)
        {
            throw new Exception("axis must be 0 or 1, got " + axis);
        }
        Matrix m = axis == 0 ? Matrix.zeros(1, this.getShape().getNumCols()) : Matrix.zeros(this.getShape().getNumRows(), 1);
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        for(int c = 0; c < this.getShape().getNumCols(); ++c)
        {
            // Axis 0 adds into column c and axis 1 into row r. For example, [[1,2],[3,4]] gives
            // [4, 6] and [3, 7].
            m.getData()[axis == 0 ? c : r] += this.getData()[this.getShape().getElementIdx(r, c)];
        }
        return m;
    }

    /**
     * The value of a 1x1 matrix; throws otherwise.
     */
    public double item() throws Exception
    {
        if(!this.getShape().isSingleton())
        {
            throw new Exception("item() needs a 1x1 matrix, not " + this.getShape());
        }
        return this.getData()[0];
    }

    /**
     * 1x1 matrix holding (sum |x|^p)^(1/p) over all elements.
     */
    public Matrix norm(double p)
    {
        // p = 2 is the Euclidean length, e.g. [3, 4] gives 5. p = 1 sums the absolute values.
        return Matrix.full(1, 1, Math.pow(Arrays.stream(this.getData()).map(x -> Math.pow(Math.abs(x), p)).sum(), 1.0 / p));
    }

    /*
     * Slicing and filtering
     */

    /**
     * Throws IndexOutOfBoundsException unless [rs,re) x [cs,ce) lies within this matrix.
     */
    private void checkSlice(int rs, int re, int cs, int ce)
    {
        // Bounds are half-open, so re and ce may equal the size, and rs == re or cs == ce gives an
        // empty block.
        if(rs < 0 || rs > re || re > this.getShape().getNumRows() || cs < 0 || cs > ce || ce > this.getShape().getNumCols())
        {
            throw new IndexOutOfBoundsException("slice [" + rs + "," + re + ")x[" + cs + "," + ce + ") out of bounds for " + this.getShape());
        }
    }

    /**
     * New (re-rs) x (ce-cs) copy of the half-open block [rs,re) x [cs,ce).
     */
    public Matrix getSlice(int rs, int re, int cs, int ce) throws Exception
    {
        this.checkSlice(rs, re, cs, ce);
        Matrix m = Matrix.zeros(re - rs, ce - cs);
        for(int r = rs; r < re; ++r)
        {
            // Each row of the block is contiguous in row-major storage, so one arraycopy per row
            // is enough.
            System.arraycopy(this.getData(), this.getShape().getElementIdx(r, cs), m.getData(), (r - rs) * (ce - cs), ce - cs);
        }
        return m;
    }

    /**
     * Writes src, which must be (re-rs) x (ce-cs), into the block [rs,re) x [cs,ce) in place.
     */
    public void copySlice(int rs, int re, int cs, int ce, Matrix src) throws Exception
    {
        this.checkSlice(rs, re, cs, ce);
        // Shapes must match exactly. A transposed source with the same element count is still
        // rejected.
        if(!src.getShape().equals(new Shape(re - rs, ce - cs)))
        {
            throw new Exception("cannot copy " + src.getShape() + " into a " + (re - rs) + "x" + (ce - cs) + " slice");
        }
        for(int r = rs; r < re; ++r)
        {
            System.arraycopy(src.getData(), (r - rs) * (ce - cs), this.getData(), this.getShape().getElementIdx(r, cs), ce - cs);
        }
    }

    /**
     * Sorted distinct values (first) and the count of each (second), both 1 x k.
     */
    public Pair<Matrix, Matrix> unique()
    {
        // The copy is sorted, leaving this matrix's order untouched.
        double[] sorted = this.getData().clone();
        Arrays.sort(sorted);
        int k = 0;
        for(int i = 0; i < sorted.length; ++i)
        {
            // Double.compare counts all NaNs as one value but 0.0 and -0.0 as two, where == would
            // do the opposite.
            k += (i == 0 || Double.compare(sorted[i], sorted[i - 1]) != 0) ? 1 : 0;
        }
        Matrix values = Matrix.zeros(1, k);
        Matrix counts = Matrix.zeros(1, k);
        // j starts at -1 so the first element opens slot 0. Sorting makes equal values adjacent,
        // so [2, 1, 2] gives values [1, 2] and counts [1, 2].
        for(int i = 0, j = -1; i < sorted.length; ++i)
        {
            if(i == 0 || Double.compare(sorted[i], sorted[i - 1]) != 0)
            {
                values.getData()[++j] = sorted[i];
            }
            counts.getData()[j] += 1.0;
        }
        return new Pair<Matrix, Matrix>(values, counts);
    }

    /**
     * rows x 1 mask holding 1.0 where this[r][col] == value and 0.0 elsewhere.
     */
    public Matrix getRowMaskEq(double value, int col)
    {
        Matrix m = Matrix.zeros(this.getShape().getNumRows(), 1);
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            // The comparison is exact, so values that differ only by rounding don't match and NaN
            // never does. A bad col throws through get.
            m.getData()[r] = this.get(r, col) == value ? 1.0 : 0.0;
        }
        return m;
    }

    /**
     * rows x 1 mask holding 1.0 where this[r][col] <= value and 0.0 elsewhere.
     */
    public Matrix getRowMaskLe(double value, int col)
    {
        Matrix m = Matrix.zeros(this.getShape().getNumRows(), 1);
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            m.getData()[r] = this.get(r, col) <= value ? 1.0 : 0.0;
        }
        return m;
    }

    /**
     * New matrix of the rows whose mask entry (column 0) is non-zero, in order; the mask must
     * have as many rows as this matrix.
     */
    public Matrix filterRows(Matrix mask) throws Exception
    {
        int rows = this.getShape().getNumRows();
        int cols = this.getShape().getNumCols();
        if(mask.getShape().getNumRows() != rows)
        {
            throw new Exception("mask " + mask.getShape() + " does not match " + rows + " rows");
        }
        // Counting first sizes the result exactly. Only column 0 of the mask is read.
        int kept = 0;
        for(int r = 0; r < rows; ++r)
        {
            kept += mask.get(r, 0) != 0.0 ? 1 : 0;
        }
        Matrix m = Matrix.zeros(kept, cols);
        for(int r = 0, i = 0; r < rows; ++r)
        {
            if(mask.get(r, 0) != 0.0)
            {
                System.arraycopy(this.getData(), r * cols, m.getData(), (i++) * cols, cols);
            }
        }
        return m;
    }

    /*
     * Text forms
     */

    /**
     * One line: the shape, e.g. "(5,1)", then every value row-major at full precision, separated
     * by spaces. loadStringData reads it back.
     */
    public String toStringData()
    {
        StringBuilder sb = new StringBuilder(this.getShape().toString());
        for(double x : this.getData())
        {
            // append(double) writes the shortest form that Double.parseDouble reads back to the
            // same value, so the line round-trips exactly.
            sb.append(' ').append(x);
        }
        return sb.toString();
    }

    /**
     * Overwrites this matrix's values in place from a toStringData line; throws if the line is
     * malformed or its shape differs, leaving the values unchanged.
     */
    public void loadStringData(String line) throws Exception
    {
        // Trimming first keeps leading spaces from producing an empty first token.
        String[] tokens = line.trim().split("\\s+");
        Shape s = Shape.parseShapeString(tokens[0]);
        if(!s.equals(this.getShape()) || tokens.length - 1 != this.getData().length)
        {
            throw new Exception("data " + s + " with " + (tokens.length - 1) + " values does not fit " + this.getShape());
        }
        // Values are parsed into a scratch array, so a bad number throws before anything is
        // overwritten.
        double[] values = new double[this.getData().length];
        for(int i = 0; i < values.length; ++i)
        {
            values[i] = Double.parseDouble(tokens[i + 1]);
        }
        System.arraycopy(values, 0, this.getData(), 0, values.length);
    }

    /**
     * Rows printed one per line, e.g. "[[1.0, 0.0],\n [0.0, 1.0]]"; a matrix with no rows prints
     * as "[]".
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder("[");
        int cols = this.getShape().getNumCols();
        for(int r = 0; r < this.getShape().getNumRows(); ++r)
        {
            // Rows after the first start on a new line indented one space, to line up under the
            // opening bracket.
            sb.append(r == 0 ? "" : ",\n ").append(Arrays.toString(Arrays.copyOfRange(this.getData(), r * cols, (r + 1) * cols)));
        }
        return sb.append("]").toString();
    }

}
