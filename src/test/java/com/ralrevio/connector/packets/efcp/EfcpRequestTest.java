package com.ralrevio.connector.packets.efcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitAlarms.Alarm;
import com.ralrevio.connector.capabilities.EchoFitAlarms.DayOfWeek;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EFCP alarm request and the band's answer that reads the alarms back.
 */
@RunWith(RobolectricTestRunner.class)
public class EfcpRequestTest {

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void alarmsAreWrittenAndReadBack() {
        Alarm weekdays = new Alarm(7, 30, EnumSet.range(DayOfWeek.MONDAY, DayOfWeek.FRIDAY), true, true);
        Alarm once = new Alarm(23, 5, EnumSet.noneOf(DayOfWeek.class), false, false);
        // 20 <n> 00, then per alarm [hour|en<<7][min][Mon..Sun bits 0-6|repeat<<7]
        byte[] request = EFCPR_SetAlarmsPacket.encodeRequest(Arrays.asList(weekdays, once));
        assertArrayEquals(bytes(0x20, 2, 0, 0x87, 30, 0x9F, 23, 5, 0x00), request);

        // The band's answer to 1F carries the same alarm bytes: FE 1F 01 <max> <n> 00 ...
        byte[] reply = new byte[6 + 6];
        System.arraycopy(bytes(0xFE, 0x1F, 0x01, 4, 2, 0), 0, reply, 0, 6);
        System.arraycopy(request, 3, reply, 6, 6);
        EFCPR_GetAlarmsPacket got = (EFCPR_GetAlarmsPacket) EFCP_Packet.create(new Decoder(reply));
        assertEquals(4, got.getMaxAlarmCount());
        assertEquals(weekdays.toString(), got.getAlarms().get(0).toString());
        assertEquals(once.toString(), got.getAlarms().get(1).toString());
    }
}
