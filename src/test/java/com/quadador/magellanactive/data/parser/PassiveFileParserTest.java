package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.magellanactive.TestUser;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandFiles;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PassiveFileParserTest {
    private static final long MAY_5_2015_UTC = 1430784000000L;
    private static final long QUARTER = 15 * 60 * 1000L;

    private static List<Passive> storedOnMay5(Context context, int user) {
        return DBAdapter.selectPassiveData(context, new Date(MAY_5_2015_UTC),
                new Date(MAY_5_2015_UTC + 96 * QUARTER - 1000), user);
    }

    @Test
    public void fullDayFromMidnightGives96Slots() throws Exception {
        Context context = AppHost.prepare();
        int user = TestUser.signIn(context);
        // From 00:00, cumulative records of 10 steps, 7 m and 2 kcal a quarter.
        String path = ParserTestSupport.write(context, "20150505", EchoBandFiles.passiveDay(new Date(MAY_5_2015_UTC), 10));

        assertTrue(ParserTestSupport.parse(new PassiveFileParser(context), path));

        List<Passive> stored = storedOnMay5(context, user);
        assertEquals(96, stored.size());
        assertEquals(new Date(MAY_5_2015_UTC), stored.get(0).getDatetime());
        // The 96th slot, at 23:45, is the header total minus the last record.
        Passive last = stored.get(95);
        assertEquals(new Date(MAY_5_2015_UTC + 95 * QUARTER), last.getDatetime());
        assertEquals(10, last.getSteps());
        assertEquals(7f, last.getDistance(), 0f);
        assertEquals(2, last.getCalories());
    }

    @Test
    public void lateStartIsFlooredToItsSlotAndAResentFileAddsNothing() throws Exception {
        Context context = AppHost.prepare();
        int user = TestUser.signIn(context);
        int[][] records = {{5, 4, 1}, {12, 9, 2}, {20, 15, 3}};
        Date start = new Date(MAY_5_2015_UTC + (10 * 3600 + 37 * 60 + 22) * 1000L);
        String path = ParserTestSupport.write(context, "20150505-1037",
                EchoBandFiles.passive(start, new int[] {26, 19, 4}, records));
        PassiveFileParser parser = new PassiveFileParser(context);

        assertTrue(ParserTestSupport.parse(parser, path));
        assertTrue(ParserTestSupport.parse(parser, path));

        List<Passive> stored = storedOnMay5(context, user);
        int[] steps = {5, 7, 8, 6};
        assertEquals(steps.length, stored.size());
        for (int i = 0; i < steps.length; i++) {
            // 10:37:22 falls in the 10:30 slot.
            assertEquals(new Date(MAY_5_2015_UTC + (42 + i) * QUARTER), stored.get(i).getDatetime());
            assertEquals(steps[i], stored.get(i).getSteps());
        }
    }
}
