/*
 * Pins the conversions from serial days and days of year to UTC milliseconds.
 */
package org.pritador.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.pritador.oasis.OMSUtil;

public class DateConverterTest {

    /**
     * 12053 days after the epoch: 33 years at 365 days plus 8 leap days.
     */
    static final long JAN1_2003 = 1041379200000L;

    @Test
    public void serialDays() {
        assertEquals(0L, DateConverter.serialDaysToUtc(719529));
        assertEquals(43200000L, DateConverter.serialDaysToUtc(719529.5));
        // Day 1.0 lies 719528 days before day 719529, the epoch: 719528 × 86400000 =
        // 62167219200000.
        assertEquals(-62167219200000L, DateConverter.serialDaysToUtc(1.0));
    }

    /** Day 1.0 is 1 January 00:00 GMT; a specprr file named yyyyddd is 00:00 of that day. */
    @Test
    public void daysOfYear() {
        assertEquals(JAN1_2003, DateConverter.doyToDate(1.0, 2003).getTime());
        assertEquals(JAN1_2003 + 43200000L, TimeUtil.dayOfYearToDate(1.5, 2003.0).getTime());
        // Day 123 is 122 days after JAN1_2003: 1041379200000 + 122 × 86400000 = 1051920000000.
        assertEquals(1051920000000L, OMSUtil.getDateFromName("data/2003123").getTime());
        assertEquals(2003, OMSUtil.getYear("2003123"));
        // 2000 is a leap year, so day 60 is 29 February, 11016 days after the epoch.
        assertEquals(951782400000L, DateConverter.doyToDate(60, 2000).getTime());
    }
}
