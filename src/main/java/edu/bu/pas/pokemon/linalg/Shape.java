/*
 * Holds the row and column counts of a two-dimensional matrix and converts them to and from the
 * "(rows,cols)" text form. It also maps a (row, col) pair to a row-major flat offset and
 * classifies shapes as singleton, row or column vectors.
 */
package edu.bu.pas.pokemon.linalg;

public class Shape
{

    private int numRows;
    private int numCols;

    public Shape(int numRows, int numCols)
    {
        this.numRows = numRows;
        this.numCols = numCols;
    }

    public Shape(Shape shape)
    {
        this.numRows = shape.getNumRows();
        this.numCols = shape.getNumCols();
    }

    /*
     * Accessors
     */
    public int getNumRows()
    {
        return this.numRows;
    }

    public int getNumCols()
    {
        return this.numCols;
    }

    /*
     * Premade shape functions
     */
    // number of dimensions
    public int size()
    {
        return 2;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();

        sb.append("(");
        for(int i = 0, dims[] = new int[]{this.getNumRows(), this.getNumCols()}; i < this.size(); ++i)
        {
            sb.append(dims[i]);
            if(i < this.size() - 1)
            {
                sb.append(",");
            }
        }
        sb.append(")");

        return sb.toString();
    }

    /**
     * Accepts only "(rows,cols)": "(3,4)" is stripped to "3,4", split into "3" and "4" and becomes
     * Shape(3,4). Short, unbracketed or non-two-part input throws Exception, and Integer.parseInt
     * rejects a space as in "(3, 4)".
     */
    public static Shape parseShapeString(String s) throws Exception
    {
        if(s.length() < 5)
        {
            throw new Exception("need at least 5 characters for (x,y)");
        }
        if(!(s.charAt(0) == '(' && s.charAt(s.length() - 1) == ')'))
        {
            throw new Exception("shape surrounded by () chars");
        }

        final String[] dims = s.substring(1, s.length() - 1).split(",");

        if(dims.length != 2)
        {
            throw new Exception("malformed shape string, should be (x,y)");
        }

        return new Shape(Integer.parseInt(dims[0]), Integer.parseInt(dims[1]));
    }

    // row-major flat index
    public int getElementIdx(int rowIdx, int colIdx)
    {
        // No bounds check; in a 5x4 shape, row 2 col 1 gives 2 * 4 + 1 = 9.
        return rowIdx * this.getNumCols() + colIdx;
    }

    public boolean isSingleton()
    {
        return this.getNumRows() == 1 && this.getNumCols() == 1;
    }

    public boolean isRowVector()
    {
        // Also true for a 1x1 shape, as isColVector is; isSingleton tells them apart.
        return this.getNumRows() == 1;
    }

    public boolean isColVector()
    {
        return this.getNumCols() == 1;
    }

    @Override
    public boolean equals(Object other)
    {
        // eq is set by the row test, then cleared by &= unless the columns match too, so it ends
        // true only when both counts agree.
        boolean eq = false;
        if(other instanceof Shape)
        {
            eq |= this.getNumRows() == ((Shape)other).getNumRows();
            eq &= this.getNumCols() == ((Shape)other).getNumCols();
        }
        return eq;
    }

}
