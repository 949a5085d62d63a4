/*
 * Tests Matrix against literal expected values. Two helpers build a matrix from rows and compare
 * its shape and every cell. Each test covers one group of operations: broadcasting add and
 * subtract, shape errors, matmul and transpose, unique with counts, row masks with filtering, and
 * half-open slices.
 */
package edu.bu.pas.pokemon.linalg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import edu.bu.pas.pokemon.utils.Pair;

import org.junit.jupiter.api.Test;

public class MatrixTest
{

    /** Builds a matrix from literal rows. */
    static Matrix of(double[][] rows)
    {
        // A zero-row input gets zero columns, since rows[0] would not exist.
        Matrix m = Matrix.zeros(rows.length, rows.length == 0 ? 0 : rows[0].length);
        for(int r = 0; r < rows.length; ++r)
        for(int c = 0; c < rows[r].length; ++c)
        {
            m.set(r, c, rows[r][c]);
        }
        return m;
    }

    /** Asserts both the shape and every value of m. */
    static void assertMatrix(double[][] expected, Matrix m)
    {
        assertEquals(new Shape(expected.length, expected.length == 0 ? 0 : expected[0].length), m.getShape());
        for(int r = 0; r < expected.length; ++r)
        {
            for(int c = 0; c < expected[r].length; ++c)
            {
                assertEquals(expected[r][c], m.get(r, c), 1e-12, "at (" + r + "," + c + ")");
            }
        }
    }

    static double[][] fill(int rows, int cols, double v)
    {
        double[][] a = new double[rows][cols];
        for(double[] row : a)
        {
            java.util.Arrays.fill(row, v);
        }
        return a;
    }

    @Test
    public void sameShapeAddAndSubtract() throws Exception
    {
        for(int i = 0; i < 10; ++i)
        {
            assertMatrix(fill(i, i, 1), Matrix.zeros(i, i).add(Matrix.ones(i, i)));
            assertMatrix(fill(i, i, -1), Matrix.zeros(i, i).subtract(Matrix.ones(i, i)));
        }
        for(int[] s : new int[][]{{1, 3}, {3, 1}, {3, 6}})
        {
            assertMatrix(fill(s[0], s[1], 1), Matrix.zeros(s[0], s[1]).add(Matrix.ones(s[0], s[1])));
            assertMatrix(fill(s[0], s[1], -1), Matrix.zeros(s[0], s[1]).subtract(Matrix.ones(s[0], s[1])));
        }
    }

    @Test
    public void broadcastBothWays() throws Exception
    {
        // MatrixTester's pairs: zeros(a) op ones(b) gives a result of the larger shape.
        int[][][] pairs = {{{1, 1}, {3, 1}}, {{3, 1}, {1, 1}}, {{3, 3}, {1, 1}}, {{3, 3}, {3, 1}}, {{3, 3}, {1, 3}}};
        for(int[][] p : pairs)
        {
            Matrix a = Matrix.zeros(p[0][0], p[0][1]);
            Matrix b = Matrix.ones(p[1][0], p[1][1]);
            // The expected result takes each axis's larger size, so {3,3} with {3,1} gives a 3x3
            // of ones for add and a 3x3 of minus ones for subtract.
            int rows = Math.max(p[0][0], p[1][0]);
            int cols = Math.max(p[0][1], p[1][1]);
            assertMatrix(fill(rows, cols, 1), a.add(b));
            assertMatrix(fill(rows, cols, -1), a.subtract(b));
        }
        // Non-constant operands catch a stretched axis being indexed the wrong way.
        Matrix col = Matrix.arange(0, 3, 1);
        Matrix eye = Matrix.eye(3);
        // arange(0, 3, 1) is the column 0, 1, 2, stretched across the columns, so row r of the
        // identity gains r; row 1 becomes 0+1, 1+1, 0+1 = 1, 2, 1.
        assertMatrix(new double[][]{{1, 0, 0}, {1, 2, 1}, {2, 2, 3}}, eye.add(col));
        assertMatrix(new double[][]{{1, 0, 0}, {0, 1, 0}, {0, 0, 1}}, eye); // receiver unchanged
        // The transposed column is a 1x3 row subtracted from every row, so row 0 is 1-0, 0-1, 0-2.
        assertMatrix(new double[][]{{1, -1, -2}, {0, 0, -2}, {0, -1, -1}}, Matrix.eye(3).subtract(col.transpose()));
        assertMatrix(new double[][]{{5}, {4}, {3}}, Matrix.full(1, 1, 5).subtract(col));
        // Both axes of the 1x1 operand stretch. col plus one is 1, 2, 3, and ediv divides cell by
        // cell, giving 6/1, 6/2, 6/3.
        assertMatrix(new double[][]{{6}, {3}, {2}}, Matrix.full(1, 1, 6).ediv(col.add(Matrix.ones(1, 1))));
    }

    @Test
    public void shapeMismatchThrows()
    {
        // Shapes that differ on an axis where neither side is 1 cannot broadcast. matmul needs the
        // left column count to equal the right row count (3 versus 2 here), and a row mask needs
        // one row per matrix row.
        assertThrows(Exception.class, () -> Matrix.zeros(2, 3).add(Matrix.zeros(3, 2)));
        assertThrows(Exception.class, () -> Matrix.zeros(3, 3).add(Matrix.zeros(1, 2)));
        assertThrows(Exception.class, () -> Matrix.ones(2, 3).matmul(Matrix.ones(2, 3)));
        assertThrows(Exception.class, () -> Matrix.eye(10).filterRows(Matrix.ones(9, 1)));
    }

    @Test
    public void matmulAndTranspose() throws Exception
    {
        // All-ones inputs give the inner dimension in every cell.
        int[][] cases = {{1, 1, 1}, {2, 2, 2}, {2, 2, 1}, {1, 2, 2}, {1, 2, 1}, {2, 1, 2}};
        for(int[] c : cases)
        {
            // Case {a, b, c} multiplies a×b by b×c, giving an a×c matrix where each cell sums b
            // products of 1; for example, {2, 1, 2} gives a 2x2 of ones.
            assertMatrix(fill(c[0], c[2], c[1]), Matrix.ones(c[0], c[1]).matmul(Matrix.ones(c[1], c[2])));
        }
        // 1*5 + 2*6 = 17 and 3*5 + 4*6 = 39.
        assertMatrix(new double[][]{{17}, {39}}, of(new double[][]{{1, 2}, {3, 4}}).matmul(of(new double[][]{{5}, {6}})));

        assertMatrix(new double[][]{{1}}, Matrix.ones(1, 1).transpose());
        assertMatrix(new double[][]{{1, 0}, {0, 1}}, Matrix.eye(2).transpose());
        assertMatrix(new double[][]{{1, 4}, {2, 5}, {3, 6}}, of(new double[][]{{1, 2, 3}, {4, 5, 6}}).transpose());
    }

    @Test
    public void unique()
    {
        Pair<Matrix, Matrix> a = Matrix.ones(1, 1).unique();
        assertMatrix(new double[][]{{1}}, a.getFirst());
        assertMatrix(new double[][]{{1}}, a.getSecond());
        // unique returns the distinct values sorted ascending as a single row, with a matching row
        // of occurrence counts. The identity holds two 0s and two 1s.
        Pair<Matrix, Matrix> b = Matrix.eye(2).unique();
        assertMatrix(new double[][]{{0, 1}}, b.getFirst());
        assertMatrix(new double[][]{{2, 2}}, b.getSecond());
        Pair<Matrix, Matrix> c = of(new double[][]{{3, -1, 3}, {0.5, 3, -1}}).unique();
        assertMatrix(new double[][]{{-1, 0.5, 3}}, c.getFirst());
        // Across the whole matrix, -1 appears twice, 0.5 once and 3 three times.
        assertMatrix(new double[][]{{2, 1, 3}}, c.getSecond());
    }

    @Test
    public void rowMasksAndFilterRows() throws Exception
    {
        Matrix a = Matrix.arange(0, 10, 1);
        double[][] values = new double[10][1];
        double[][] eq = new double[10][1];
        double[][] le = new double[10][1];
        for(int i = 0; i < 10; ++i)
        {
            values[i][0] = i;
            eq[i][0] = i == 6 ? 1 : 0;
            le[i][0] = i <= 6 ? 1 : 0;
        }
        assertMatrix(values, a);
        // The masks test column 0 against 6, holding 1 for a matching row and 0 otherwise, with
        // one row per input row.
        assertMatrix(eq, a.getRowMaskEq(6, 0));
        assertMatrix(le, a.getRowMaskLe(6, 0));

        assertMatrix(new double[][]{{6}}, a.filterRows(a.getRowMaskEq(6, 0)));
        double[][] firstSeven = new double[7][10];
        for(int i = 0; i < 7; ++i)
        {
            firstSeven[i][i] = 1;
        }
        // A mask taken from another matrix keeps the identity's rows 0 to 6, with all ten columns.
        assertMatrix(firstSeven, Matrix.eye(10).filterRows(a.getRowMaskLe(6, 0)));
    }

    @Test
    public void halfOpenSlices() throws Exception
    {
        Matrix m = of(new double[][]{{1, 2, 3}, {4, 5, 6}, {7, 8, 9}});
        // Bounds are start-inclusive and end-exclusive, rows first and then columns, so 1 to 3
        // picks rows and columns 1 and 2; a row end of 4 passes the three rows m has.
        assertMatrix(new double[][]{{5, 6}, {8, 9}}, m.getSlice(1, 3, 1, 3));
        assertThrows(IndexOutOfBoundsException.class, () -> m.getSlice(2, 4, 0, 1));

        // copySlice writes into m itself, replacing row 0, columns 1 and 2. The check below relies
        // on that, and a 2x2 region given a 1x2 source is rejected.
        m.copySlice(0, 1, 1, 3, of(new double[][]{{-2, -3}}));
        assertMatrix(new double[][]{{1, -2, -3}, {4, 5, 6}, {7, 8, 9}}, m);
        assertThrows(Exception.class, () -> m.copySlice(0, 2, 0, 2, Matrix.ones(1, 2)));
    }

}
