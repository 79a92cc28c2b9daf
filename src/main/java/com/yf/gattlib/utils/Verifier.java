/*
 * Writes and checks a one-byte additive checksum kept in the last byte of a packet.
 */
package com.yf.gattlib.utils;

public final class Verifier {
    private static final String TAG = Verifier.class.getSimpleName();

    public static byte getChecksum(byte[] source, int start, int end) {
        // Summing in a byte wraps modulo 256: 0x7F plus 0x01 gives -128.
        byte checksum = 0;

        for (int i = start; i < end; ++i) {
            checksum += source[i];
        }

        return checksum;
    }

    public static void addChecksumToEnd(byte[] source) {
        // The array needs at least one byte, and its last byte is overwritten with the sum of all
        // bytes before it.
        int checksumPos = source.length - 1;

        byte checksum = getChecksum(source, 0, checksumPos);

        source[checksumPos] = checksum;
    }

    public static boolean isValidData(byte[] source) {
        int checksumPos = source.length - 1;

        byte checksum = getChecksum(source, 0, checksumPos);

        MyLog.d(TAG, "checksum: " + (int)source[checksumPos] + ", " + (int)checksum);

        return (source[checksumPos] == checksum) ? true : false;
    }

}
