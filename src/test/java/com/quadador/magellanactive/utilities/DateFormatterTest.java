package com.quadador.magellanactive.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateFormatterTest {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private TimeZone savedZone;

    @Before
    public void useZoneWithDst() {
        savedZone = TimeZone.getDefault();
        // 2015-03-29 has 23 hours in Berlin, 2015-10-25 has 25.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static Date at(String text) {
        return DateFormatter.stringToDate(text, PATTERN);
    }

    @Test
    public void daysBetweenCountsCalendarDaysAcrossDstChanges() {
        assertEquals(0, DateFormatter.daysBetween(at("2015-03-29 00:00:00"), at("2015-03-29 23:59:59")));
        assertEquals(1, DateFormatter.daysBetween(at("2015-03-28 23:59:00"), at("2015-03-29 00:01:00")));
        assertEquals(2, DateFormatter.daysBetween(at("2015-03-28 12:00:00"), at("2015-03-30 00:30:00")));
        assertEquals(2, DateFormatter.daysBetween(at("2015-10-24 23:30:00"), at("2015-10-26 00:00:00")));
        assertEquals(-31, DateFormatter.daysBetween(at("2015-06-01 08:00:00"), at("2015-05-01 20:00:00")));
        assertTrue(DateFormatter.isSameDay(at("2015-10-25 00:00:00"), at("2015-10-25 23:59:59")));
        assertFalse(DateFormatter.isSameDay(at("2015-10-25 23:59:59"), at("2015-10-26 00:00:00")));
    }

    @Test
    public void dayBoundsAndIntervalsFollowTheLocalClock() {
        Date shortDay = at("2015-03-29 15:20:00");
        assertEquals(at("2015-03-29 00:00:00"), DateFormatter.clock00(shortDay));
        assertEquals(at("2015-03-29 23:59:59"), DateFormatter.clock24(shortDay));
        // 23 hours of wall clock, because 02:00-03:00 does not exist that day.
        assertEquals(23 * 3600 - 1,
                (DateFormatter.clock24(shortDay).getTime() - DateFormatter.clock00(shortDay).getTime()) / 1000);
        // Intervals are elapsed seconds, not wall-clock hours.
        assertEquals(at("2015-03-28 15:20:00"), DateFormatter.dateByAddingInterval(shortDay, -23 * 3600));
        assertEquals(150, DateFormatter.totalMinutes(at("2015-10-25 02:30:00")));
        assertEquals("01:02:05", DateFormatter.secondsToStringHHmmss(3725));
        assertEquals("2015-05-01", DateFormatter.dateToString(at("2015-05-01 00:00:00"), "yyyy-MM-dd"));
    }
}
