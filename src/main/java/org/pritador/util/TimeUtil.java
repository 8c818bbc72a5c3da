package org.pritador.util;

import java.util.Date;

/**
 * Time conversions.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Converts a fractional day of year to a date, as DateConverter.doyToDate does.
     *
     * @param dayOfYear the day of year, 1.0 being 1 January at 00:00 GMT
     * @param year the year
     * @return the date
     */
    public static Date dayOfYearToDate(double dayOfYear, double year) {
        // The cast drops any fraction of the year, so 2003.9 is read as 2003.
        return DateConverter.doyToDate(dayOfYear, (int) year);
    }
}
