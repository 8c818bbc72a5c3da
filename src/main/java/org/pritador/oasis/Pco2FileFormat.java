package org.pritador.oasis;

/**
 * The layout of an OASIS pCO2 file. A line is the day of year, the columns, an optional one-letter
 * type tag (D data, I intermediate pressure, C calibration) and the year.
 */
public class Pco2FileFormat {

    /**
     * The three tables are indexed by format number and must keep the same number of rows and the
     * same column order. The getters return these shared arrays themselves.
     */
    private static final String[][] COLUMNS = {
        {"pco2", "temp", "pres"},
        {"pco2", "temp", "pres", "volt"},
        {"pco2", "temp", "pres", "humidity"}};

    private static final String[][] LONG_NAMES = {
        {"pCO2", "cell temperature", "cell pressure"},
        {"pCO2", "cell temperature", "cell pressure", "battery voltage"},
        {"pCO2", "cell temperature", "cell pressure", "relative humidity"}};

    private static final String[][] UNITS = {
        {"parts per million", "celsius", "kilopascals"},
        {"parts per million", "celsius", "kilopascals", "volts"},
        {"parts per million", "celsius", "kilopascals", "percent"}};

    private int format;

    /**
     * @param format 0 = old six column, 1 = old seven column, 2 = new seven column
     * @exception IllegalArgumentException for another format number
     */
    public Pco2FileFormat(int format) {
        // Bounded by COLUMNS, so a new format needs a row in all three tables.
        if (format < 0 || format >= COLUMNS.length) {
            throw new IllegalArgumentException("Unknown pCO2 file format " + format);
        }
        this.format = format;
    }

    /**
     * @return the names of the columns after the day of year
     */
    public String[] getColumnNames() {
        return COLUMNS[format];
    }

    /**
     * @return the long name of each column
     */
    public String[] getLongName() {
        return LONG_NAMES[format];
    }

    /**
     * @return the units of each column
     */
    public String[] getUnits() {
        return UNITS[format];
    }

    /**
     * @return the token count of an untagged line: day of year, columns and year
     */
    public int getMinNumColumns() {
        // Format 0: 3 columns + 2 = 5 tokens untagged and 6 tagged. Format 2: 6 and 7.
        return COLUMNS[format].length + 2;
    }

    /**
     * @return the token count of a tagged line
     */
    public int getMaxNumColumns() {
        return COLUMNS[format].length + 3;
    }
}
