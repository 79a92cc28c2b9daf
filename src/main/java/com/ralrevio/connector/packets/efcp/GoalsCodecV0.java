package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.Goals;

/**
 * Goals version 0.
 */
class GoalsCodecV0 {

    private static final Logger log = new Logger("EFCP_GoalsVersion0");

    public static int encodedLength() {
        return 7;
    }

    /**
     * Every field is range-checked before any byte is written, so a throw leaves data untouched.
     */
    public static void encode(Goals goals, byte[] data, int offset) {

        // Byte 0-1:
        // daily steps 16bit little-endian
        final int steps = goals.getDailySteps();
        if (steps < 0 || steps > 65535) {
            throw new IllegalArgumentException("Can't encode daily steps " + goals.getDailySteps());
        }

        // Byte 2-3
        // daily distance (/100m) 16bit little-endian
        final float dailyDistanceMetres = goals.getDailyDistanceMetres() / 100f;
        log.e("ori_dist=" + dailyDistanceMetres);

        // Distance is sent in whole 100 m units, rounded, e.g. 5049 m becomes 50.49 and then 50,
        // which decodes as 5000 m. The most it can hold is 6,553,500 m.
        final int dist = Math.round(dailyDistanceMetres);

        log.e("distance=" + dist);
        if (dist < 0 || dist > 65535) {
            throw new IllegalArgumentException("Can't encode daily distance " + goals.getDailyDistanceMetres());
        }

        // Byte 4-5:
        // daily calories 16bit little-endian
        final int cals = goals.getDailyCalories();
        if (cals < 0 || cals > 65535) {
            throw new IllegalArgumentException("Can't encode daily calories " + goals.getDailyCalories());
        }

        // Byte 6:
        // daily sleep 8bit (tenths of hours)
        final int sleep = (int) ((goals.getDailySleepHours() * 10f) + 0.5);
        // Sleep is rounded to tenths of an hour, e.g. 7.96 h becomes 80, so the most it can hold
        // is 25.5 h.
        if (sleep < 0 || sleep > 255) {
            throw new IllegalArgumentException("Can't encode daily sleep " + goals.getDailySleepHours());
        }

        System.arraycopy(Encode.uint16_LE(steps), 0, data, offset + 0, 2);
        System.arraycopy(Encode.uint16_LE(dist), 0, data, offset + 2, 2);
        System.arraycopy(Encode.uint16_LE(cals), 0, data, offset + 4, 2);
        data[offset + 6] = (byte) sleep;
    }

    /**
     * This reverses the scaling, so the values come back rounded: distance in multiples of 100 m
     * and sleep in float tenths of an hour.
     */
    public static Goals decode(Decoder decoder) {

        // Byte 0-1:
        // daily steps 16bit little-endian
        final int steps = decoder.uint16();

        // Byte 2-3
        // daily distance (/100m) 16bit little-endian
        final int dist = decoder.uint16() * 100;

        // Byte 4-5:
        // daily calories 16bit little-endian
        final int cals = decoder.uint16();

        // Byte 6:
        // daily sleep 8bit (tenths of hours)
        final float sleep = decoder.uint8() * 0.1f;

        return new Goals(steps, dist, cals, sleep);
    }

}
