package org.pritador.util;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A GregorianCalendar in GMT, set to midnight of a date.
 */
public class GmtCalendar extends GregorianCalendar {

    /**
     * Creates a calendar at 00:00 GMT of the given date.
     *
     * @param year the year, e.g. 2003
     * @param month the month, counted from 1 (4 is April)
     * @param date the day of the month
     */
    public GmtCalendar(int year, int month, int date) {
        super(TimeZone.getTimeZone("GMT"));
        // clear() removes the current time of day that the zone constructor set, leaving
        // 00:00:00.000. Calendar months count from 0, hence month - 1.
        clear();
        set(year, month - 1, date);
    }
}
