package org.pritador.util;

import java.util.Date;

/**
 * Converts between serial days, days of year and dates.
 */
public class DateConverter {

    /** The serial day of 1970-01-01 00:00 GMT, serial day 1 being 1 January of year 0000. */
    private static final double EPOCH = 719529.0;

    /**
     * Milliseconds per day.
     */
    private static final double DAY = 86400000.0;

    private DateConverter() {
    }

    /**
     * Converts a serial day number to milliseconds since 1970.
     *
     * @param serialDays serial days, 1 January 0000 00:00 being day 1
     * @return milliseconds since 1970-01-01 00:00 GMT
     */
    public static long serialDaysToUtc(double serialDays) {
        // The result is rounded to whole milliseconds. For example, 719529.5 gives 43200000, noon
        // of 1970-01-01 GMT.
        return Math.round((serialDays - EPOCH) * DAY);
    }

    /**
     * Converts a fractional day of year to a date.
     *
     * @param dayOfYear the day of year, 1.0 being 1 January at 00:00 GMT
     * @param year the year
     * @return the date
     */
    public static Date doyToDate(double dayOfYear, int year) {
        // Midnight GMT of 1 January of that year, in milliseconds.
        long jan1 = new GmtCalendar(year, 1, 1).getTime().getTime();
        // The fraction counts from midnight. For example, day 1.5 gives 1 January at 12:00 GMT,
        // and day 32.0 gives 1 February.
        return new Date(jan1 + Math.round((dayOfYear - 1) * DAY));
    }
}
