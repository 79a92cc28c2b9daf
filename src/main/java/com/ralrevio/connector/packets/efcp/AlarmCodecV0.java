/*
 * Packs an alarm into three bytes and unpacks it again: the first byte holds the hour and the
 * enabled flag, the second the minute, and the third one bit per repeat day plus the repeat flag.
 * encode writes into a caller-supplied array at an offset, and decode reads the same three bytes
 * in the same order from a Decoder.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitAlarms.Alarm;
import com.ralrevio.connector.capabilities.EchoFitAlarms.DayOfWeek;

import java.util.EnumSet;

/**
 * Alarm version 0.
 */
class AlarmCodecV0 {

    private static final Logger log = new Logger("EFCP_AlarmVersion0");

    /**
     * Equals the number of bytes encode writes and decode reads.
     */
    public static int encodedLength() {
        return 3;
    }

    /**
     * Index 7 gives a negative byte, but encode casts the OR result back to byte, so only the low
     * eight bits survive and the sign extension from the OR does no harm.
     */
    private static byte toBit(int index, boolean value) {
        return (byte) ((value ? 1 : 0) << index);
    }

    /**
     * Hour and minute are masked, so out-of-range values wrap rather than fail: an hour of 33 is
     * stored as 1. Example: an enabled 7:30 alarm repeating Monday and Friday, with repeat
     * enabled, gives 0x87, 0x1E, 0x91.
     */
    public static void encode(Alarm alarm, byte[] data, int offset) {

        // Byte 0: hour (bits 0-4), enabled (bit 7)
        data[offset + 0] = (byte) ((alarm.getHour() & 0x1F) | toBit(7, alarm.isEnabled()));

        // Byte 1: minute (bits 0-5)
        data[offset + 1] = (byte) (alarm.getMinute() & 0x3F);

        // Byte 2: repeat days Monday to Sunday (bits 0-6), repeat enabled (bit 7)
        data[offset + 2] = (byte) (
                toBit(0, alarm.getRepeatDays().contains(DayOfWeek.MONDAY)) |
                        toBit(1, alarm.getRepeatDays().contains(DayOfWeek.TUESDAY)) |
                        toBit(2, alarm.getRepeatDays().contains(DayOfWeek.WEDNESDAY)) |
                        toBit(3, alarm.getRepeatDays().contains(DayOfWeek.THURSDAY)) |
                        toBit(4, alarm.getRepeatDays().contains(DayOfWeek.FRIDAY)) |
                        toBit(5, alarm.getRepeatDays().contains(DayOfWeek.SATURDAY)) |
                        toBit(6, alarm.getRepeatDays().contains(DayOfWeek.SUNDAY)) |
                        toBit(7, alarm.isRepeatEnabled())
        );
    }

    /**
     * data comes from decoder.uint8, so it is 0-255 and only indices 0 to 7 are meaningful.
     */
    private static boolean isBitSet(int index, int data) {
        return ((1 << index) & data) != 0;
    }

    public static Alarm decode(Decoder decoder) {

        // Byte 0: hour (bits 0-4), enabled (bit 7)
        final int u8_0 = decoder.uint8();

        // Bits 5 and 6 are ignored, so decoded hours range from 0 to 31 and are not range-checked.
        final int hour = u8_0 & 0x1F;
        final boolean enabled = isBitSet(7, u8_0);

        // Byte 1: minute (bits 0-5)
        final int u8_1 = decoder.uint8();
        final int minute = u8_1 & 0x3F;

        // Byte 2: repeat days Monday to Sunday (bits 0-6), repeat enabled (bit 7)
        final int u8_2 = decoder.uint8();

        // The set starts empty, so only days whose bits are set are added; a zero third byte
        // yields no repeat days.
        final EnumSet<DayOfWeek> repeatDays = EnumSet.noneOf(DayOfWeek.class);
        if (isBitSet(0, u8_2)) {
            repeatDays.add(DayOfWeek.MONDAY);
        }
        if (isBitSet(1, u8_2)) {
            repeatDays.add(DayOfWeek.TUESDAY);
        }
        if (isBitSet(2, u8_2)) {
            repeatDays.add(DayOfWeek.WEDNESDAY);
        }
        if (isBitSet(3, u8_2)) {
            repeatDays.add(DayOfWeek.THURSDAY);
        }
        if (isBitSet(4, u8_2)) {
            repeatDays.add(DayOfWeek.FRIDAY);
        }

        if (isBitSet(5, u8_2)) {
            repeatDays.add(DayOfWeek.SATURDAY);
        }
        if (isBitSet(6, u8_2)) {
            repeatDays.add(DayOfWeek.SUNDAY);
        }

        final boolean repeat = isBitSet(7, u8_2);

        return new Alarm(hour, minute, repeatDays, repeat, enabled);
    }

}
