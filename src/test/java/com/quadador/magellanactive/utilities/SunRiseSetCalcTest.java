package com.quadador.magellanactive.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SunRiseSetCalcTest {
    private TimeZone savedZone;

    @Before
    public void useLondonTime() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    private static Date noon(String day) {
        return DateFormatter.stringToDate(day + " 12:00", "yyyy-MM-dd HH:mm");
    }

    @Test
    public void greenwichAtMidsummer() {
        // Almanac values for the Royal Observatory on 2015-06-21: sunrise 04:43, sunset 21:21 BST.
        SunRiseSetCalc calc = new SunRiseSetCalc();
        calc.calcSunRiseSetWithDate(noon("2015-06-21"), 51.4769, -0.0005);
        assertEquals(4 * 60 + 43, DateFormatter.totalMinutes(calc.getRiseTime()), 2);
        assertEquals(21 * 60 + 21, DateFormatter.totalMinutes(calc.getSetTime()), 2);
        assertEquals("2015-06-21", DateFormatter.dateToString(calc.getRiseTime(), "yyyy-MM-dd"));
        assertEquals("2015-06-21", DateFormatter.dateToString(calc.getSetTime(), "yyyy-MM-dd"));
    }

    @Test
    public void noTimesWhereTheSunStaysUpOrDown() {
        SunRiseSetCalc calc = new SunRiseSetCalc();
        // Tromsø: polar night in December, midnight sun in June.
        calc.calcSunRiseSetWithDate(noon("2015-12-21"), 69.65, 18.96);
        assertNull(calc.getRiseTime());
        assertNull(calc.getSetTime());
        calc.calcSunRiseSetWithDate(noon("2015-06-21"), 69.65, 18.96);
        assertNull(calc.getRiseTime());
        assertNull(calc.getSetTime());
    }
}
