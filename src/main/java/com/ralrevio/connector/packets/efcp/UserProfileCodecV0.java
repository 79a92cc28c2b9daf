/*
 * Serialises a user profile into seven bytes and back. Height is stored as centimetres above 100,
 * weight as tenths of a kilogram in a little-endian 16-bit value, date of birth as day, month and
 * years since 1900, and sex as a code byte. encode checks the packed height, weight and year and
 * throws IllegalArgumentException before writing anything. decode reads the same fields in order
 * and rebuilds a calendar date.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.UserProfile;
import com.ralrevio.connector.capabilities.EchoFitUserSettings.UserProfile.BiologicalSex;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * UserProfile version 0.
 */
class UserProfileCodecV0 {

    private static final Logger log = new Logger("EFCP_GoalsVersion0");

    public static int encodedLength() {
        return 7;
    }

    public static void encode(UserProfile userProfile, byte[] data, int offset) {

        // Byte 0:
        // height (cm - 100)
        final int height = (int) ((userProfile.getHeightMetres() * 100) + 0.5) - 100;
        // Example: 1.75 m gives (int)(175 + 0.5) = 175, minus 100 = 75; heights that round below
        // 1.00 m or above 3.55 m are rejected.
        if (height < 0 || height > 255) {
            throw new IllegalArgumentException("Can't encode height " + userProfile.getHeightMetres());
        }

        // Byte 1-2:
        // weight (tenths of kg, little-endian)
        final int weight = (int) ((userProfile.getWeightKg() * 10) + 0.5);
        // Example: 72.34 kg gives (int)(723.4 + 0.5) = 723; the upper limit is 6553.5 kg.
        if (weight < 0 || weight > 65535) {
            throw new IllegalArgumentException("Can't encode weight " + userProfile.getWeightKg());
        }

        // Byte 3
        final int dayOfMonth = userProfile.getDateOfBirth().get(Calendar.DAY_OF_MONTH);

        // Byte 4
        final int monthOfYear = 0 + (userProfile.getDateOfBirth().get(Calendar.MONTH) + 1);

        // Byte 5
        final int year = 0 + (userProfile.getDateOfBirth().get(Calendar.YEAR) - 1900);

        // Calendar months are zero-based, so one is added to store 1-12. The year fits in one byte
        // only for 1900 to 2155.
        if (year < 0 || year > 255) {
            throw new IllegalArgumentException("Can't encode year of birth " + userProfile.getDateOfBirth().get(Calendar.YEAR));
        }

        // Byte 6
        final int sex = userProfile.getBiologicalSex().getCode();

        // Every range check runs before this point, so a rejected profile leaves data untouched;
        // day, month and sex code are cast to byte, keeping only their low eight bits.
        data[offset + 0] = (byte) height;
        System.arraycopy(Encode.uint16_LE(weight), 0, data, offset + 1, 2);
        data[offset + 3] = (byte) dayOfMonth;
        data[offset + 4] = (byte) monthOfYear;
        data[offset + 5] = (byte) year;
        data[offset + 6] = (byte) sex;
    }

    public static UserProfile decode(Decoder decoder) {

        // Byte 0:
        // height (cm - 100)
        final int height = decoder.uint8();

        // Byte 1-2:
        // weight (tenths of kg, little-endian)
        final int weight = decoder.uint16();

        // Byte 3
        final int dayOfMonth = decoder.uint8();

        // Byte 4
        final int monthOfYear = decoder.uint8();

        // Byte 5
        final int year = decoder.uint8();

        // Byte 6
        final int sex = decoder.uint8();

        // Reverses encode: a stored 75 gives 0.01 × 175 = 1.75 m, and a stored 723 gives 72.3 kg.
        final float heightMetres = 0.01f * (100 + height);
        final float weightKg = 0.1f * weight;
        final int yearFull = year + 1900;
        // Calendar.JANUARY is 0, so a stored month of 1 becomes 0, the form GregorianCalendar
        // expects.
        final int month = (Calendar.JANUARY + monthOfYear - 1);

        final BiologicalSex biologicalSex = BiologicalSex.fromCode(sex);

        // An unknown sex code makes the whole profile undecodable, so the caller gets null even
        // though all seven bytes have been read.
        if (biologicalSex == null) {
            log.e("decode invalid biological sex " + sex);
            return null;
        }

        return new UserProfile(heightMetres, weightKg, new GregorianCalendar(yearFull, month, dayOfMonth), biologicalSex);

    }

}
