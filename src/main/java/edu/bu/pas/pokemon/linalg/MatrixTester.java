/*
 * Console driver for Matrix: main runs each test in turn, and each test builds small matrices with
 * zeros, ones, eye, arange or randn, calls one operation and prints the result for a reader to
 * check by eye. Nothing is asserted. The add, subtract, matmul and filterRows calls sit in try
 * blocks that print the stack trace, so one failing case does not stop the rest of that test.
 */
package edu.bu.pas.pokemon.linalg;

import edu.bu.pas.pokemon.utils.Pair;

public class MatrixTester
{

    /**
     * Prints zero matrices of growing shapes, including 1xN and Nx1 vectors, to show how toString
     * lays out rows and columns; with no try here, an exception leaves this method and, through
     * main, ends the run.
     */
    public void testConstructor()
    {
        /** testing constructor and toString() **/

        // testing 1x1 Matrix
        Matrix mat1x1 = Matrix.zeros(1, 1);
        System.out.println("1x1: ");
        System.out.println(mat1x1);

        // testing 1x2 Matrix
        Matrix mat1x2 = Matrix.zeros(1, 2);
        System.out.println("1x2: ");
        System.out.println(mat1x2);

        // testing 2x1 Matrix
        Matrix mat2x1 = Matrix.zeros(2, 1);
        System.out.println("2x1: ");
        System.out.println(mat2x1);

        // testing 2x2 Matrix
        Matrix mat2x2 = Matrix.zeros(2, 2);
        System.out.println("2x2: ");
        System.out.println(mat2x2);

        // testing 5x4 Matrix
        Matrix mat5x4 = Matrix.zeros(5, 4);
        System.out.println("5x4: ");
        System.out.println(mat5x4);
    }

    /**
     * Adds all-zeros to all-ones of equal shape, so every correct printed entry is 1.
     */
    public void testSameShapeAdd()
    {
        // testing square matrices from 0x0 to 9x9
        for(int i = 0; i < 10; i++)
        {
            // At i = 0 both operands are 0x0, so the loop also feeds add an empty matrix.
            Matrix zeros = Matrix.zeros(i, i);
            Matrix ones = Matrix.ones(i, i);
            try
            {
                System.out.println(zeros.add(ones));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // testing 1x3 matrices
        Matrix zeros1x3 = Matrix.zeros(1, 3);
        Matrix ones1x3 = Matrix.ones(1, 3);
        try
        {
            System.out.println(zeros1x3.add(ones1x3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing 3x1 matrices
        Matrix zeros3x1 = Matrix.zeros(3, 1);
        Matrix ones3x1 = Matrix.ones(3, 1);
        try
        {
            System.out.println(zeros3x1.add(ones3x1));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing 3x6 matrices
        Matrix zeros3x6 = Matrix.zeros(3, 6);
        Matrix ones3x6 = Matrix.ones(3, 6);
        try
        {
            System.out.println(zeros3x6.add(ones3x6));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pairs unequal shapes where one side is 1x1, a 3x1 column or a 1x3 row; zeros plus ones means
     * each correct entry is 1, and the printed shape shows which operand was broadcast.
     */
    public void testBroadcastAdd()
    {
        // testing (1 x 1) + (3 x 1)
        Matrix mat1x1 = Matrix.zeros(1, 1);
        Matrix mat3x1 = Matrix.ones(3, 1);
        try
        {
            // The smaller operand is on the left, so this case shows whether broadcasting depends
            // on argument order; a correct result is a 3x1 column of 1s.
            System.out.println(mat1x1.add(mat3x1));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 1) + (1 x 1)
        Matrix mat3x1_2 = Matrix.zeros(3, 1);
        Matrix mat1x1_2 = Matrix.ones(1, 1);
        try
        {
            System.out.println(mat3x1_2.add(mat1x1_2));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) + (1 x 1)
        Matrix mat3x3 = Matrix.zeros(3, 3);
        Matrix mat1x1_3 = Matrix.ones(1, 1);
        try
        {
            System.out.println(mat3x3.add(mat1x1_3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) + (3 x 1)
        Matrix mat3x3_2 = Matrix.zeros(3, 3);
        Matrix mat3x1_3 = Matrix.ones(3, 1);
        try
        {
            // The 3x1 column should be added to each of the 3 columns, giving a 3x3 of 1s.
            System.out.println(mat3x3_2.add(mat3x1_3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) + (1 x 3)
        Matrix mat3x3_3 = Matrix.zeros(3, 3);
        Matrix mat1x3 = Matrix.ones(1, 3);
        try
        {
            // The 1x3 row should be added to each of the 3 rows.
            System.out.println(mat3x3_3.add(mat1x3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors testSameShapeAdd with subtract, so each correct entry is 0 - 1 = -1, and the 0x0
     * case again covers empty input.
     */
    public void testSameShapeSubtract()
    {
        // testing square matrices from 0x0 to 9x9
        for(int i = 0; i < 10; i++)
        {
            Matrix zeros = Matrix.zeros(i, i);
            Matrix ones = Matrix.ones(i, i);
            try
            {
                System.out.println(zeros.subtract(ones));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // testing 1x3 matrices
        Matrix zeros1x3 = Matrix.zeros(1, 3);
        Matrix ones1x3 = Matrix.ones(1, 3);
        try
        {
            System.out.println(zeros1x3.subtract(ones1x3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing 3x1 matrices
        Matrix zeros3x1 = Matrix.zeros(3, 1);
        Matrix ones3x1 = Matrix.ones(3, 1);
        try
        {
            System.out.println(zeros3x1.subtract(ones3x1));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing 3x6 matrices
        Matrix zeros3x6 = Matrix.zeros(3, 6);
        Matrix ones3x6 = Matrix.ones(3, 6);
        try
        {
            System.out.println(zeros3x6.subtract(ones3x6));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same shape pairs as testBroadcastAdd with subtract; zeros minus ones gives -1 in
     * every correct entry, whichever operand is broadcast.
     */
    public void testBroadcastSubtract()
    {
        // testing (1 x 1) - (3 x 1)
        Matrix mat1x1 = Matrix.zeros(1, 1);
        Matrix mat3x1 = Matrix.ones(3, 1);
        try
        {
            // Here the 1x1 zero is on the left, so a correct result is a 3x1 of 0 - 1 = -1; +1s
            // would mean the operands were swapped.
            System.out.println(mat1x1.subtract(mat3x1));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 1) - (1 x 1)
        Matrix mat3x1_2 = Matrix.zeros(3, 1);
        Matrix mat1x1_2 = Matrix.ones(1, 1);
        try
        {
            System.out.println(mat3x1_2.subtract(mat1x1_2));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) - (1 x 1)
        Matrix mat3x3 = Matrix.zeros(3, 3);
        Matrix mat1x1_3 = Matrix.ones(1, 1);
        try
        {
            System.out.println(mat3x3.subtract(mat1x1_3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) - (3 x 1)
        Matrix mat3x3_2 = Matrix.zeros(3, 3);
        Matrix mat3x1_3 = Matrix.ones(3, 1);
        try
        {
            System.out.println(mat3x3_2.subtract(mat3x1_3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (3 x 3) - (1 x 3)
        Matrix mat3x3_3 = Matrix.zeros(3, 3);
        Matrix mat1x3 = Matrix.ones(1, 3);
        try
        {
            System.out.println(mat3x3_3.subtract(mat1x3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Multiplies all-ones matrices, where each entry of a standard product equals the shared inner
     * size: 1 for (1x1)(1x1) and 2 for each case whose inner size is 2.
     */
    public void testMatmul()
    {
        // testing (1 x 1) * (1 x 1)
        Matrix mat1x1 = Matrix.ones(1, 1);
        Matrix mat1x1_2 = Matrix.ones(1, 1);
        try
        {
            System.out.println(mat1x1.matmul(mat1x1_2));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (2 x 2) * (2 x 2)
        Matrix mat2x2 = Matrix.ones(2, 2);
        Matrix mat2x2_2 = Matrix.ones(2, 2);
        try
        {
            System.out.println(mat2x2.matmul(mat2x2_2));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (2 x 2) * (2 x 1)
        Matrix mat2x2_3 = Matrix.ones(2, 2);
        Matrix mat2x1 = Matrix.ones(2, 1);
        try
        {
            System.out.println(mat2x2_3.matmul(mat2x1));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (1 x 2) * (2 x 2)
        Matrix mat1x2 = Matrix.ones(1, 2);
        Matrix mat2x2_4 = Matrix.ones(2, 2);
        try
        {
            System.out.println(mat1x2.matmul(mat2x2_4));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (1 x 2) * (2 x 1)
        Matrix mat1x2_2 = Matrix.ones(1, 2);
        Matrix mat2x1_2 = Matrix.ones(2, 1);
        try
        {
            // Inner product: the result collapses to a 1x1 holding 1*1 + 1*1 = 2.
            System.out.println(mat1x2_2.matmul(mat2x1_2));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // testing (2 x 1) * (1 x 2)
        Matrix mat2x1_3 = Matrix.ones(2, 1);
        Matrix mat1x2_3 = Matrix.ones(1, 2);
        try
        {
            // Outer product: the inner size is 1, so the result is a 2x2 of 1s, larger than either
            // operand.
            System.out.println(mat2x1_3.matmul(mat1x2_3));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Static, like the remaining tests, so main calls it without the instance; a correct transpose
     * prints the 1x1 and eye(2) cases unchanged, since each equals its own transpose.
     */
    public static void testTranspose()
    {
        // testing [1x1] with all 1's
        Matrix A = Matrix.ones(1, 1);
        System.out.println(A.transpose());
        // testing [2,2] with ones along the diag
        Matrix B = Matrix.eye(2);
        System.out.println(B.transpose());
        // testing [2,3] of random values
        Matrix C = Matrix.randn(2, 3);
        // C is printed before its transpose because randn values are not known in advance; the 2x3
        // should come back as 3x2 with entry (i,j) moved to (j,i).
        System.out.println(C);
        System.out.println(C.transpose());
    }

    /**
     * Prints both parts of the pair that unique returns, separated by a space; C is printed first
     * for the same reason as in testTranspose.
     */
    public static void testUnique()
    {
        // testing [1x1] with all 1's
        Pair<Matrix, Matrix> A = Matrix.ones(1, 1).unique();
        System.out.println(A.getFirst() + " " + A.getSecond());
        // testing [2,2] with ones along the diag
        Pair<Matrix, Matrix> B = Matrix.eye(2).unique();
        System.out.println(B.getFirst() + " " + B.getSecond());
        // testing [2,3] of random values
        Matrix C = Matrix.randn(2, 3);
        System.out.println(C);
        Pair<Matrix, Matrix> D = C.unique();
        System.out.println(D.getFirst() + " " + D.getSecond());
    }

    /**
     * Builds masks from the values 0 to 9 with the arguments 6 and 0 and prints each source above
     * its mask; with no try here, a thrown exception ends main.
     */
    public static void testRowMask()
    {
        // testing an equality mask over the values 0 to 9
        Matrix A = Matrix.arange(0, 10, 1);
        System.out.println(A);
        System.out.println(A.getRowMaskEq(6, 0));
        // testing a less-or-equal mask over the values 0 to 9
        Matrix B = Matrix.arange(0, 10, 1);
        System.out.println(B);
        System.out.println(B.getRowMaskLe(6, 0));
    }

    public static void testFilterRows()
    {
        // filtering the values 0 to 9 with an equality mask
        try
        {
            Matrix A = Matrix.arange(0, 10, 1);
            System.out.println(A);
            // The mask is built from A and applied back to A, so its entries line up with A's own
            // rows.
            System.out.println(A.filterRows(A.getRowMaskEq(6, 0)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // filtering the rows of a 10x10 identity with a less-or-equal mask
        try
        {
            Matrix A = Matrix.arange(0, 10, 1);
            System.out.println(A);
            // The mask comes from A but filters eye(10), so each mask entry is matched with a row
            // of the 10x10 identity, and the printout shows which identity rows remain.
            System.out.println(Matrix.eye(10).filterRows(A.getRowMaskLe(6, 0)));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs the instance tests on one MatrixTester, then the static ones; an exception escaping an
     * unguarded call stops every later test.
     */
    public static void main(String[] args)
    {
        MatrixTester t = new MatrixTester();
        t.testConstructor();
        t.testSameShapeAdd();
        t.testBroadcastAdd();
        t.testSameShapeSubtract();
        t.testBroadcastSubtract();
        t.testMatmul();
        testTranspose();
        testUnique();
        testRowMask();
        testFilterRows();
    }

}
