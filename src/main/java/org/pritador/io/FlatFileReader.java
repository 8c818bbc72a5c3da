package org.pritador.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads a file of whitespace-separated numeric rows, passing over blank lines and comment lines
 * that start with '#' or '%'.
 */
public class FlatFileReader {

    private File file;
    private double[][] data;

    /**
     * @param file the name of the file to read
     */
    public FlatFileReader(String file) {
        this(new File(file));
    }

    /**
     * @param file the file to read
     */
    public FlatFileReader(File file) {
        this.file = file;
    }

    /**
     * Reads the file.
     *
     * @exception IOException if the file cannot be read
     */
    public void readFile() throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        ArrayList rows = new ArrayList();
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer st = new StringTokenizer(line);
            // '#' and '%' count as comments only in the first column. A whitespace-only line has
            // no tokens and is skipped.
            if (line.startsWith("#") || line.startsWith("%") || !st.hasMoreTokens()) {
                continue;
            }
            // Rows can differ in length: a row is as long as its line has tokens.
            double[] row = new double[st.countTokens()];
            for (int i = 0; i < row.length; i++) {
                // A token that is not a number throws NumberFormatException and ends the read.
                // data then keeps its earlier value.
                row[i] = Double.parseDouble(st.nextToken());
            }
            rows.add(row);
        }
        in.close();
        data = (double[][]) rows.toArray(new double[rows.size()][]);
    }

    /**
     * @return the rows read, double[rows][columns]
     */
    public double[][] getData() {
        return data;
    }

    /**
     * @return the value at a row and column, both counted from 0
     */
    public double getData(int row, int column) {
        // Needs readFile() first. An index out of range throws ArrayIndexOutOfBoundsException.
        return data[row][column];
    }

    /**
     * @return the number of rows read
     */
    public int countRows() {
        return data.length;
    }
}
