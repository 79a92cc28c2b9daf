package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Sleep;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepFileParserTest {
    private static final long START = 1430865000000L; // 2015-05-05 22:30 UTC
    private static final long END = 1430892900000L;   // 2015-05-06 06:15 UTC

    /**
     * 31 bytes of sleep bits, the info block and the byte-sum checksum (plus spoil, to break it).
     */
    private static String write(Context context, int spoil) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(31 + SleepFileParser.INFO_BYTES_LEN).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 15; i++) {
            b.put((byte) 0xFF);         // bits 0-119: eight full groups of 15
        }
        b.put((byte) 0x01);             // bit 120: one set bit in group 8
        b.position(30);
        b.put((byte) 0x0F);             // bits 240-247: a partial group, half set
        b.putInt(2015).put((byte) 5).put((byte) 5).put((byte) 22).put((byte) 30).put((byte) 0);
        b.putInt(2015).put((byte) 5).put((byte) 6).put((byte) 6).put((byte) 15).put((byte) 0);
        b.putFloat(465f).putFloat(12.5f).putFloat(0f).putFloat(420f).putFloat(33f).putInt(0);
        long sum = 0;
        for (int i = 0; i < b.position(); i++) {
            sum += b.get(i) & 0xff;
        }
        b.putInt((int) sum + spoil);
        File file = new File(context.getFilesDir(), "20150505-2230");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }

    @Test
    public void sleepFileLandsInTheDatabaseWithItsLevels() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int user = ParserTestSupport.signIn(context);

        assertTrue(ParserTestSupport.parse(new SleepFileParser(context), write(context, 0)));

        List<Sleep> stored = DBAdapter.selectSleepData(context, new Date(START), new Date(END), user);
        assertEquals(1, stored.size());
        Sleep sleep = stored.get(0);
        assertEquals(new Date(START), sleep.getStartTime());
        assertEquals(new Date(END), sleep.getEndTime());
        assertEquals(465, sleep.getTotalTime());
        assertEquals(12, sleep.getSleepLatency());
        assertEquals(420, sleep.getSleepPeriod());
        assertEquals(33, sleep.getAwakePeriod());
        // 248 bits: 16 groups of 15 graded by their set bits, then 8 bits at one half, which is level 2.
        assertArrayEquals(new byte[] {4, 4, 4, 4, 4, 4, 4, 4, 1, 0, 0, 0, 0, 0, 0, 0, 2}, sleep.getSleepData());
    }

    @Test
    public void wrongChecksumFailsAndStoresNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int user = ParserTestSupport.signIn(context);

        assertFalse(ParserTestSupport.parse(new SleepFileParser(context), write(context, 1)));

        assertNull(DBAdapter.selectSleepData(context, new Date(START), new Date(END), user));
    }
}
