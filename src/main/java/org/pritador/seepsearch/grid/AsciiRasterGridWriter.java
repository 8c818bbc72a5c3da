package org.pritador.seepsearch.grid;

import java.awt.geom.Rectangle2D;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Writes an ESRI ASCII grid, NaN as the NODATA_value -9999.
 */
public class AsciiRasterGridWriter {

    private File file;

    /**
     * @param file the name of the grid file
     */
    public AsciiRasterGridWriter(String file) {
        this(new File(file));
    }

    /**
     * @param file the grid file
     */
    public AsciiRasterGridWriter(File file) {
        this.file = file;
    }

    /**
     * Writes the grid.
     *
     * @param grid the grid
     * @param minimumFractionDigits the fewest decimals of a value
     * @param maximumFractionDigits the most decimals of a value
     * @exception IOException if the file cannot be written
     */
    public void write(RasterGrid grid, int minimumFractionDigits, int maximumFractionDigits) throws IOException {
        // US symbols make the decimal separator always '.', whatever the default locale, so
        // Double.parseDouble can read the file back.
        DecimalFormat nf = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        // Up to 12 decimals for the header, so the corner and cell size keep their precision.
        nf.setMaximumFractionDigits(12);
        Rectangle2D r = grid.getRectangle2D();
        float[][] z = grid.getZ();
        BufferedWriter out = new BufferedWriter(new FileWriter(file));
        // Column and row counts come from the centre arrays, which RasterGrid builds from z.
        out.write("ncols " + grid.getX().length + "\n");
        out.write("nrows " + grid.getY().length + "\n");
        out.write("xllcorner " + nf.format(r.getX()) + "\n");
        out.write("yllcorner " + nf.format(r.getY()) + "\n");
        out.write("cellsize " + nf.format(grid.getCellSize()) + "\n");
        // A cell holding -9999, or rounding to it, is written the same as NaN and reads back as
        // NaN.
        out.write("NODATA_value -9999\n");
        // Set only after the header, so these limits apply to the cell values alone.
        nf.setMinimumFractionDigits(minimumFractionDigits);
        nf.setMaximumFractionDigits(maximumFractionDigits);
        for (int row = 0; row < z.length; row++) {
            for (int column = 0; column < z[row].length; column++) {
                out.write(Float.isNaN(z[row][column]) ? "-9999" : nf.format(z[row][column]));
                // A space between values and a newline after the last one, so lines never end in a
                // space.
                out.write(column < z[row].length - 1 ? " " : "\n");
            }
        }
        out.close();
    }
}
