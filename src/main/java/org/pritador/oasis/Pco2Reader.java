package org.pritador.oasis;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import org.pritador.io.OasisPco2Reader;
import org.pritador.util.StringUtil;
import org.pritador.util.TimeUtil;

/**
 * The <code>Pco2Reader</code> class reads the oasis pCO2 file, but handles the calibration
 * samples differently than the <code>OasisPco2Reader</code> class.
 *
 */
public class Pco2Reader {

    /**
     * The default constructor, defaults to the old 7 column format
     *
     * @param  file  input file
     * @exception  IOException  can not read the file
     */
    public Pco2Reader(File file) throws IOException {
        this(file,new Pco2FileFormat(1));
    }

    /**
     * Constructor specifying filename
     *
     * @param  strFile  name of the input file
     * @exception  IOException  can not read the file
     */
    public Pco2Reader(String strFile) throws IOException {
        this(new File(strFile),new Pco2FileFormat(1));
    }

    /**
     * Constructor for specifying file format
     *
     * @param  file  input file
     * @param format - file format 0 = old six col, 1 = old seven col, 2 = new seven col
     */
    public Pco2Reader(File file, int format) throws IOException {
       this(file, new Pco2FileFormat(format));
    }

    /**
     * Constructor for specifying filename and file format
     *
     * @param  strFile  name of the input file
     * @param format - file format 0 = old six col, 1 = old seven col, 2 = new seven col
     */
    public Pco2Reader(String strFile, int format) throws IOException {
       this(new File(strFile), format);
    }

        /** Constructor for specifying a file and format */
    public Pco2Reader(File file, Pco2FileFormat format) throws IOException {
        this.file = file;
        this.format = format;
        read();
    }

            /** Constructor for specifying a file and format */
    public Pco2Reader(String file, Pco2FileFormat format) throws IOException {
        this(new File(file),format);
    }


    /**
     * Returns an array of values that matches the name values specified in the input.
     *
     * @param  key  name of the variable
     * @return An array containing the requested data.
     * @exception  IllegalArgumentException  if the data type is not found
     */
    public double[] get(String key) throws IllegalArgumentException {
        // Keys are stored lowercase, so lookups work whatever the caller's case.
        key = key.toLowerCase();

        /** check to see if this key exists */
        if (!hm.containsKey(key)) {
            throw new IllegalArgumentException("The specified type was not found");
        }

        /** Convert from ArrayList to double **/
        ArrayList values = (ArrayList) hm.get(key);
        Object objects[] = values.toArray();
        double data[] = new double[objects.length];
        for (int i = 0; i < data.length; i++) {
            // Every stored element is a Double, so this cast holds for all keys filled by read().
            data[i] = ((Double)objects[i]).doubleValue();
        }
        return data;
    }

    /**
     * Returns the double-date for the data samples.
     *
     * @return An array containing the double-date.
     * @exception  IllegalArgumentException  if the data type is not found
     */
    public double[] getTime() throws IllegalArgumentException {

        /** the get() method formats the tag to match the variable name */
        String key = "time_d";
        return get(key);
    }

    /**
     * Returns the date for the data samples.
     *
     * @return An array containing the double-date.
     * @param type type of time data, e.g. (d)ata or (c)alibration
     * @exception  IllegalArgumentException  if the data type is not found
     */
    public double[] getTime(String type) throws IllegalArgumentException {

        /** the get() method formats the tag to match the variable name */
        String key = "time_" + type;
        return get(key);
    }


    /**
     * Gets the pCO2 data samples.
     *
     * @return An array containing the pCO2 values.
     * @exception  IllegalArgumentException  if the data type is not found
     */
    public double[] getPco2() throws IllegalArgumentException {
        /** the get() method formats the tag to match the variable name */
        String key = "pco2_d";
        return get(key);
    }

    /**
     * Gets any of the pCO2-like data samples.
     *
     * @return An array containing the pCO2 values.
     * @param type type of samples, e.g. (d)ata or (c)alibration
     * @exception  IllegalArgumentException  if the data type is not found
     */
    public double[] getPco2(String type) throws IllegalArgumentException {
        /** the get() method formats the tag to match the variable name */
        String key = "pco2_" + type;
        return get(key);
    }

    /** just returns a set of the keys that were found in the file */
    public Set getTypes() {
        // The returned set is backed by the map, not a copy.
        return hm.keySet();
    }

    public Pco2FileFormat getFormat() {
        return format;
    }

    /**
     * Contains the logic to parse the pCO2 file
     *
     * @exception  IOException  can not read the file
     */
    private void read() throws IOException {

        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
        hm = new HashMap();
        String line = null;
        while ((line = in.readLine()) != null) {

            /** ignore comments or header lines */
            if (line.startsWith("#") || line.startsWith("%")) {
                continue;
            }

            /** skip lines that don't fit the column count */
            StringTokenizer st = new StringTokenizer(line);
            // Lines whose token count is outside the format's range are dropped silently, which
            // also skips blank lines.
            int NumOfCol = st.countTokens();
            if (NumOfCol < format.getMinNumColumns() || NumOfCol > format.getMaxNumColumns()) {
                continue;
            }

            // The token at the minimum column count is the sample type tag; a tag longer than one
            // character is taken as a data sample.
            String key = StringUtil.getToken(line,format.getMinNumColumns());

            /** keys longer than one letter are treated as data samples */
            if (key.length() > 1) {
                // Folding long tags into "D" puts them under the "_d" keys that getTime() and
                // getPco2() read.
                key = "D";
            }

            String keyTime = "time_" + key.toLowerCase();


            /** screen for new key and create a ArrayList if one does not exist*/
            if (!hm.containsKey(keyTime)) {
                hm.put(keyTime, new ArrayList());
            }

            /** parse the day of year and get the double-date */
            double dayOfYear = new Double(st.nextToken()).doubleValue();
            double year = new Double(StringUtil.getToken(line,NumOfCol)).doubleValue();
            // Stored as milliseconds since 1970, as returned by Date.getTime().
            Double time = new Double(TimeUtil.dayOfYearToDate(dayOfYear, year).getTime());

            /** make a key for the time variable and stuff it in the ArrayList */
            ArrayList values = (ArrayList) hm.get(keyTime);
            values.add(time);

            /** parse the variables */
            for (int i = 0; i < format.getColumnNames().length; i++) {
                String columns[] = format.getColumnNames();
                String tempKey = columns[i] + "_" + key.toLowerCase();

                /** screen for a new variable and create an array list if one is not present */
                if (!hm.containsKey(tempKey)) {
                    hm.put(tempKey, new ArrayList());
                }

                /** parse the token, storing NaN if it is not a number */
                Double tempVar;
                try {
                    // If the line has fewer tokens than there are column names, nextToken throws
                    // NoSuchElementException, which is not caught.
                    tempVar = new Double(st.nextToken());
                } catch (NumberFormatException e) {
                    tempVar = new Double(Double.NaN);
                }

                /** add the variable to the arraylist */
                values = (ArrayList) hm.get(tempKey);
                values.add(tempVar);
            }
        }
        } finally {
        in.close();
        }
    }


    /** Test method */
    public static void test() {

        try {
            OasisPco2Reader reader = new OasisPco2Reader("g:/m1/data/pco2");


            reader.getTypes();



        } catch (Exception e) {
            e.printStackTrace();
        }

        System.out.println();
    }

    /** The pco2 file to read */
    private File file;
    /** Stores the data from the pco2 file */
    private HashMap hm;
    /** type of data */
    private String type;
    /** data format */
    private Pco2FileFormat format;

}
