package org.pritador.seepsearch.grid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Reads an ESRI ASCII grid: a header of ncols, nrows, xllcorner or xllcenter, yllcorner or
 * yllcenter, cellsize and an optional NODATA_value, then the rows from the top.
 */
public class AsciiRasterGridReader {

    private File file;
    /** The grid read, null before read(). */
    protected RasterGrid grid;

    /**
     * @param file the name of the grid file
     */
    public AsciiRasterGridReader(String file) {
        this(new File(file));
    }

    /**
     * @param file the grid file
     */
    public AsciiRasterGridReader(File file) {
        this.file = file;
    }

    /**
     * Reads the grid; cells holding the NODATA_value are NaN.
     *
     * @exception IOException if the file cannot be read
     * @exception GridException if the header or the values cannot be read
     */
    public void read() throws IOException, GridException {
        grid = read(true);
    }

    /**
     * Reads the header, and the values when asked to; otherwise every cell is 0.
     */
    protected RasterGrid read(boolean values) throws IOException, GridException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            HashMap header = new HashMap();
            String line;
            StringTokenizer st = null;
            // The header ends at the first line whose first token does not start with a letter.
            // That line holds the first values.
            while ((line = in.readLine()) != null) {
                st = new StringTokenizer(line);
                if (!st.hasMoreTokens()) {
                    continue;
                }
                String key = st.nextToken();
                if (!Character.isLetter(key.charAt(0))) {
                    // The first token was already taken as a key, so the line is tokenized again
                    // to keep its first value.
                    st = new StringTokenizer(line);
                    break;
                }
                // Keys are lowercased, so their case does not matter. A key given twice keeps the
                // later value. A key with no value maps to "", which parse rejects with a
                // GridException.
                header.put(key.toLowerCase(), st.hasMoreTokens() ? st.nextToken() : "");
                // Null makes the value loop read a new line, so no token of a header line is ever
                // taken as a value.
                st = null;
            }
            // Cast to int, so "10.7" gives 10 columns.
            int ncols = (int) number(header, "ncols", null);
            int nrows = (int) number(header, "nrows", null);
            double cell = number(header, "cellsize", null);
            // When both are present, the corner wins over the centre.
            double xll = number(header, "xllcorner", "xllcenter");
            double yll = number(header, "yllcorner", "yllcenter");
            // A centre lies half a cell in from the corner: xllcenter 100.5 with cellsize 1 gives
            // 100.
            if (!header.containsKey("xllcorner")) {
                xll -= cell / 2;
            }
            if (!header.containsKey("yllcorner")) {
                yll -= cell / 2;
            }
            float[][] z = new float[nrows][ncols];
            if (values) {
                // Compared as text, so "-9999.0" in the data does not match a NODATA_value of
                // -9999.
                String noData = (String) header.get("nodata_value");
                for (int row = 0; row < nrows; row++) {
                    for (int column = 0; column < ncols; column++) {
                        // Values may run over any number of lines, with no tie to row breaks.
                        // Anything after nrows * ncols values is ignored.
                        while (st == null || !st.hasMoreTokens()) {
                            if ((line = in.readLine()) == null) {
                                // Rows in the message are counted from 1.
                                throw new GridException(file.getName() + " ends before row " + (row + 1));
                            }
                            st = new StringTokenizer(line);
                        }
                        String value = st.nextToken();
                        z[row][column] = value.equals(noData) ? Float.NaN : (float) parse(value);
                    }
                }
            }
            return new RasterGrid(xll, yll, cell, z);
        } finally {
            // Closes the file on every path, including a GridException.
            in.close();
        }
    }

    private double number(HashMap header, String key, String other) throws GridException {
        String value = (String) header.get(key);
        if (value == null && other != null) {
            value = (String) header.get(other);
        }
        if (value == null) {
            throw new GridException(file.getName() + " has no " + key + " in its header");
        }
        return parse(value);
    }

    private double parse(String value) throws GridException {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new GridException(file.getName() + ": " + value + " is not a number");
        }
    }

    /**
     * @return the grid read, null before read()
     */
    public RasterGrid getGrid() {
        return grid;
    }

    /**
     * @return the grid file
     */
    public File getFile() {
        return file;
    }
}
