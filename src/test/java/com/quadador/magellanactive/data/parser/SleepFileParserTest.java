package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.magellanactive.TestUser;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandFiles;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepFileParserTest {
    private static final long START = 1430865000000L; // 2015-05-05 22:30 UTC
    private static final long END = 1430892900000L;   // 2015-05-06 06:15 UTC

    /** 31 bytes of sleep bits, then the info block and the byte-sum checksum (plus spoil, to break it). */
    private static String write(Context context, int spoil) throws Exception {
        byte[] bits = new byte[31];
        Arrays.fill(bits, 0, 15, (byte) 0xFF); // bits 0-119: eight full groups of 15
        bits[15] = 0x01;                       // bit 120: one set bit in group 8
        bits[30] = 0x0F;                       // bits 240-247: a partial group, half set
        byte[] file = EchoBandFiles.sleep(new Date(START), new Date(END), bits);
        file[file.length - 4] += spoil;
        return ParserTestSupport.write(context, "20150505-2230", file);
    }

    @Test
    public void sleepFileLandsInTheDatabaseWithItsLevels() throws Exception {
        Context context = AppHost.prepare();
        int user = TestUser.signIn(context);

        assertTrue(ParserTestSupport.parse(new SleepFileParser(context), write(context, 0)));

        List<Sleep> stored = DBAdapter.selectSleepData(context, new Date(START), new Date(END), user);
        assertEquals(1, stored.size());
        Sleep sleep = stored.get(0);
        assertEquals(new Date(START), sleep.getStartTime());
        assertEquals(new Date(END), sleep.getEndTime());
        assertEquals(465, sleep.getTotalTime());
        assertEquals(10, sleep.getSleepLatency());
        assertEquals(455, sleep.getSleepPeriod());
        assertEquals(232, sleep.getAwakePeriod());
        // 248 bits: 16 groups of 15 graded by their set bits, then 8 bits at one half, which is level 2.
        assertArrayEquals(new byte[] {4, 4, 4, 4, 4, 4, 4, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2}, sleep.getSleepData());
    }

    @Test
    public void wrongChecksumFailsAndStoresNothing() throws Exception {
        Context context = AppHost.prepare();
        int user = TestUser.signIn(context);

        assertFalse(ParserTestSupport.parse(new SleepFileParser(context), write(context, 1)));

        assertNull(DBAdapter.selectSleepData(context, new Date(START), new Date(END), user));
    }
}
