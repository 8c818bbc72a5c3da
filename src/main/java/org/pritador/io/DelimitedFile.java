package org.pritador.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Reads a delimited text file of numbers, with comment lines and an optional header row naming
 * the columns. A field that is no number is NaN.
 */
public class DelimitedFile {

    private File file;
    private String commentTag;
    private boolean hasColumnNames;
    /**
     * Comma unless setDelimiter is called before read().
     */
    private String delimiter = ",";
    /**
     * Empty rather than null, so getColumnNames has a value even before read() or without a header
     * row.
     */
    private String[] columnNames = new String[0];
    private double[][] data;

    /**
     * @param file the file to read
     */
    public DelimitedFile(File file) {
        this.file = file;
    }

    /**
     * @param tag lines starting with it are passed over
     */
    public void setCommentTag(String tag) {
        commentTag = tag;
    }

    /**
     * @param hasColumnNames whether the first line that is no comment names the columns
     */
    public void setHasColumnNames(boolean hasColumnNames) {
        this.hasColumnNames = hasColumnNames;
    }

    /**
     * @param delimiter the text between two fields
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * Reads the file.
     *
     * @exception IOException if the file cannot be read
     */
    public void read() throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        ArrayList rows = new ArrayList();
        // A local copy, so the setting itself is kept and a second read() again takes the first
        // line as names.
        boolean names = hasColumnNames;
        String line;
        while ((line = in.readLine()) != null) {
            // The comment tag must start at the first character, since the test runs before
            // trimming. Blank and whitespace-only lines are skipped and never become the header
            // row.
            if ((commentTag != null && line.startsWith(commentTag)) || line.trim().length() == 0) {
                continue;
            }
            String[] fields = split(line);
            if (names) {
                columnNames = fields;
                names = false;
                continue;
            }
            // Rows can differ in length: each row has as many entries as its line has fields.
            double[] row = new double[fields.length];
            for (int i = 0; i < row.length; i++) {
                try {
                    row[i] = Double.parseDouble(fields[i]);
                } catch (NumberFormatException e) {
                    row[i] = Double.NaN;
                }
            }
            rows.add(row);
        }
        in.close();
        // data stays null until read() is called, so getData returns null and getNumOfRows throws
        // before then.
        data = (double[][]) rows.toArray(new double[rows.size()][]);
    }

    /* The fields of a line, trimmed; an empty field stays in its place. */
    private String[] split(String line) {
        // Returning the delimiters lets the loop see two delimiters in a row, so "a,,b" gives "a",
        // "" and "b".
        StringTokenizer st = new StringTokenizer(line, delimiter, true);
        ArrayList fields = new ArrayList();
        String field = "";
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            if (token.equals(delimiter)) {
                fields.add(field.trim());
                field = "";
            } else {
                field = token;
            }
        }
        // The last field is always added, so a line with k delimiters gives k + 1 fields, and "a,"
        // ends in an empty field.
        fields.add(field.trim());
        return (String[]) fields.toArray(new String[fields.size()]);
    }

    /**
     * @return the file
     */
    public File getFile() {
        return file;
    }

    /**
     * @return the rows read, double[rows][columns]
     */
    public double[][] getData() {
        return data;
    }

    /**
     * @return the names of the columns, none when the file has no header row
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * @return the number of rows read
     */
    public int getNumOfRows() {
        return data.length;
    }

    /**
     * @return the text between two fields
     */
    public String getDelimiter() {
        return delimiter;
    }
}
