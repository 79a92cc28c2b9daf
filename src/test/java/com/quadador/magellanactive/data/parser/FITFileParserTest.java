package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.LapMesg;
import com.garmin.fit.SessionMesg;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Lap;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FITFileParserTest {

    private static LapMesg lap(Date start, float elapsed, float timer, float distance, long cycles, int calories) {
        LapMesg lap = new LapMesg();
        lap.setTimestamp(new DateTime(new Date(start.getTime() + (long) (elapsed * 1000))));
        lap.setStartTime(new DateTime(start));
        lap.setTotalElapsedTime(elapsed);
        lap.setTotalTimerTime(timer);
        lap.setTotalDistance(distance);
        lap.setTotalCycles(cycles);
        lap.setTotalCalories(calories);
        return lap;
    }

    @Test
    public void activityWithTwoLapsLandsInTheDatabase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int user = ParserTestSupport.signIn(context);

        Date start = new Date(1430470800000L); // 2015-05-01 09:00 UTC
        Date second = new Date(start.getTime() + 600000);
        File file = new File(context.getFilesDir(), "20150501-090000.fit");
        FileEncoder encoder = new FileEncoder(file, Fit.ProtocolVersion.V2_0);
        FileIdMesg fileId = new FileIdMesg();
        fileId.setType(com.garmin.fit.File.ACTIVITY);
        fileId.setTimeCreated(new DateTime(start));
        encoder.write(fileId);
        encoder.write(lap(start, 600f, 590f, 1000f, 500L, 50));
        encoder.write(lap(second, 900f, 880f, 1500f, 700L, 80));
        SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(new Date(start.getTime() + 1500000)));
        session.setStartTime(new DateTime(start));
        session.setTotalElapsedTime(1500f);
        session.setTotalTimerTime(1470f);
        session.setTotalDistance(2500f);
        session.setTotalCalories(130);
        session.setNumLaps(2);
        encoder.write(session);
        ActivityMesg activity = new ActivityMesg();
        activity.setTimestamp(new DateTime(new Date(start.getTime() + 1500000)));
        activity.setNumSessions(1);
        encoder.write(activity);
        encoder.close();

        assertTrue(ParserTestSupport.parse(new FITFileParser(context), file.getPath()));

        List<Active> stored = DBAdapter.selectActiveData(context, start, second, user);
        assertEquals(1, stored.size());
        Active active = stored.get(0);
        assertEquals(start, active.getStartTime());
        assertEquals(1500, active.getElapsedTime());
        assertEquals(1470, active.getRecordedTime());
        assertEquals(2500f, active.getTotalDistance(), 0.01f);
        assertEquals(130, active.getTotalCalories());
        // Two steps per cycle: (500 + 700) * 2.
        assertEquals(2400, active.getTotalSteps());
        List<Lap> laps = active.getLap();
        assertEquals(2, laps.size());
        assertEquals(second, laps.get(1).getStartTime());
        assertEquals(900, laps.get(1).getElapsedTime());
        assertEquals(1400, laps.get(1).getSteps());
        assertEquals(80, laps.get(1).getCalories());
        assertEquals(1500f, laps.get(1).getDistance(), 0.01f);
    }
}
