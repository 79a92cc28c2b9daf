package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.magellanactive.TestUser;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandFiles;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FITFileParserTest {

    @Test
    public void activityWithTwoLapsLandsInTheDatabase() throws Exception {
        Context context = AppHost.prepare();
        int user = TestUser.signIn(context);
        Date start = new Date(1430470800000L); // 2015-05-01 09:00 UTC
        Date second = new Date(start.getTime() + 600000);
        // Two laps of 10 min (9:50 timed), 1000 m, 500 cycles, 50 kcal.
        String path = ParserTestSupport.write(context, "20150501-090000.fit", EchoBandFiles.fit(start, 2));

        assertTrue(ParserTestSupport.parse(new FITFileParser(context), path));

        List<Active> stored = DBAdapter.selectActiveData(context, start, second, user);
        assertEquals(1, stored.size());
        Active active = stored.get(0);
        assertEquals(start, active.getStartTime());
        assertEquals(1200, active.getElapsedTime());
        assertEquals(1180, active.getRecordedTime());
        assertEquals(2000f, active.getTotalDistance(), 0.01f);
        assertEquals(100, active.getTotalCalories());
        // Two steps per cycle.
        assertEquals(2000, active.getTotalSteps());
        List<Lap> laps = active.getLap();
        assertEquals(2, laps.size());
        assertEquals(second, laps.get(1).getStartTime());
        assertEquals(600, laps.get(1).getElapsedTime());
        assertEquals(1000, laps.get(1).getSteps());
        assertEquals(50, laps.get(1).getCalories());
        assertEquals(1000f, laps.get(1).getDistance(), 0.01f);
    }
}
