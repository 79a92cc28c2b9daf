package com.ralrevio.connector.packets.efcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.capabilities.EchoFitAlarms.Alarm;
import com.ralrevio.connector.capabilities.EchoFitAlarms.DayOfWeek;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.DistanceMeasurementSystem;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.Goals;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.UserProfile;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.UserProfile.BiologicalSex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The EFCP requests of gaps/ralrevio.md §4.2 for profile, goals and alarms.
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

    private static UserProfile profile(float heightMetres) {
        return new UserProfile(heightMetres, 72.3f, new GregorianCalendar(1980, 2, 14), BiologicalSex.FEMALE);
    }

    @Test
    public void userProfile() {
        // 02 00 <cm-100> <kg*10 LE16> <day> <month 1-12> <year-1900> <sex>
        assertArrayEquals(bytes(0x02, 0x00, 75, 0xD3, 0x02, 14, 3, 80, 1),
                EFCPR_SetUserProfilePacket.encodeRequest(profile(1.75f)));
        assertThrows(IllegalArgumentException.class, () -> EFCPR_SetUserProfilePacket.encodeRequest(profile(0.9f)));
    }

    @Test
    public void goalsAndDistanceSystem() {
        // 0C 00 <steps LE16> <round(m/100) LE16> <kcal LE16> <round(h*10)>, then 3E <system>
        assertArrayEquals(bytes(0x0C, 0x00, 0x10, 0x27, 80, 0x00, 0xC4, 0x09, 80),
                EFCPR_SetGoalsPacket.encodeRequest(new Goals(10000, 8049, 2500, 7.96f)));
        assertArrayEquals(bytes(0x3E, 0x01),
                EFCPR_SetDistanceMeasurementSystemPacket.encodeRequest(DistanceMeasurementSystem.IMPERIAL));
        assertThrows(IllegalArgumentException.class,
                () -> EFCPR_SetGoalsPacket.encodeRequest(new Goals(70000, 8000, 2500, 8f)));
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
