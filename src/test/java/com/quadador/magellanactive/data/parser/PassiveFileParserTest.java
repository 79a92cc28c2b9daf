package com.quadador.magellanactive.data.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Passive;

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
public class PassiveFileParserTest {
    private static final long MAY_5_2015_UTC = 1430784000000L;
    private static final long QUARTER = 15 * 60 * 1000L;

    /**
     * A passive file: the UTC start of 2015-05-05 at hour:minute:second, the header totals, then one
     * record of cumulative steps, distance and calories per row.
     */
    private static String write(Context context, String name, int hour, int minute, int second,
                                int[] totals, int[][] records) throws Exception {
        ByteBuffer b = ByteBuffer.allocate(24 + 16 * records.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 5).put((byte) 5).putShort((short) 2015);
        b.put((byte) second).put((byte) minute).putShort((short) hour);
        b.putInt(records.length).putInt(totals[0]).putInt(totals[1]).putInt(totals[2]);
        for (int[] r : records) {
            b.putInt(r[0]).putInt(r[1]).putInt(r[2]).putInt(0);
        }
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file.getPath();
    }

    private static List<Passive> storedOnMay5(Context context, int user) {
        return DBAdapter.selectPassiveData(context, new Date(MAY_5_2015_UTC),
                new Date(MAY_5_2015_UTC + 96 * QUARTER - 1000), user);
    }

    @Test
    public void fullDayFromMidnightGives96Slots() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int user = ParserTestSupport.signIn(context);
        int[][] records = new int[96][];
        for (int k = 0; k < 96; k++) {
            records[k] = new int[] {10 * k, 7 * k, k};
        }
        String path = write(context, "20150505", 0, 0, 0, new int[] {960, 672, 96}, records);

        assertTrue(ParserTestSupport.parse(new PassiveFileParser(context), path));

        List<Passive> stored = storedOnMay5(context, user);
        assertEquals(96, stored.size());
        assertEquals(new Date(MAY_5_2015_UTC), stored.get(0).getDatetime());
        // The 96th slot, at 23:45, is the header total minus the last record.
        Passive last = stored.get(95);
        assertEquals(new Date(MAY_5_2015_UTC + 95 * QUARTER), last.getDatetime());
        assertEquals(10, last.getSteps());
        assertEquals(7f, last.getDistance(), 0f);
        assertEquals(1, last.getCalories());
    }

    @Test
    public void lateStartIsFlooredToItsSlotAndAResentFileAddsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        int user = ParserTestSupport.signIn(context);
        int[][] records = {{5, 4, 1}, {12, 9, 2}, {20, 15, 3}};
        String path = write(context, "20150505-1037", 10, 37, 22, new int[] {26, 19, 4}, records);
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
