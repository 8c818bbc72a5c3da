package org.pritador.seepsearch.grid;

import java.awt.geom.Rectangle2D;

/**
 * A grid of square cells: x of the cell centres ascending, y of the cell centres in row order from
 * the top, and z[row][column], NaN where there is no data.
 */
public class RasterGrid {

    private double xllcorner;
    private double yllcorner;
    private double cellSize;
    private double[] x;
    private double[] y;
    private float[][] z;

    /**
     * @param xllcorner the x of the grid's lower left corner
     * @param yllcorner the y of the grid's lower left corner
     * @param cellSize the side of a cell
     * @param z the values, z[row][column], row 0 at the top
     */
    public RasterGrid(double xllcorner, double yllcorner, double cellSize, float[][] z) {
        this.xllcorner = xllcorner;
        this.yllcorner = yllcorner;
        this.cellSize = cellSize;
        // Kept, not copied, so writes through getZ change this grid. GridUtil counts into it that
        // way.
        this.z = z;
        // y[0] is the top row's centre: yllcorner 0, cell size 10 and 3 rows give 25, 15, 5.
        y = new double[z.length];
        // The column count is the length of row 0. An empty z gives no columns.
        x = new double[z.length == 0 ? 0 : z[0].length];
        for (int i = 0; i < x.length; i++) {
            // Centres are half a cell in from the corner: xllcorner 100 and cell size 10 give 105,
            // 115, and so on.
            x[i] = xllcorner + cellSize * (i + 0.5);
        }
        for (int i = 0; i < y.length; i++) {
            y[i] = yllcorner + cellSize * (y.length - i - 0.5);
        }
    }

    /**
     * @return the x of each column's cell centres, ascending
     */
    public double[] getX() {
        return x;
    }

    /**
     * @return the y of each row's cell centres, from the top row down
     */
    public double[] getY() {
        return y;
    }

    /**
     * @return the values, z[row][column]
     */
    public float[][] getZ() {
        return z;
    }

    /**
     * @return the side of a cell
     */
    public double getCellSize() {
        return cellSize;
    }

    /**
     * @return the grid's extent
     */
    public Rectangle2D getRectangle2D() {
        // A new rectangle on each call, from the lower left corner over every cell.
        return new Rectangle2D.Double(xllcorner, yllcorner, cellSize * x.length, cellSize * y.length);
    }
}
