/*
 * Byte and array helpers: truncating a string to a byte budget, splitting arrays into fixed-size
 * chunks, and two decoders that expand a packed byte stream into little-endian 16-bit values. Both
 * decoders write through putShort into a heap ByteBuffer and must keep the buffer it returns,
 * because putShort swaps in a larger one when space runs out. Each decoder returns the bytes up to
 * the final write position.
 */
package com.yf.gattlib.utils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class MyBuffer {

    /**
     * Binary search over the prefix length in chars for the longest prefix whose encoded size is
     * at most desByteCnt. Example with ASCII "abcdef" and 3 bytes: mid = (0+6+1)/2 = 3 encodes to
     * exactly 3 bytes, so "abc" is returned.
     */
    public static String truncateString(String str, int desByteCnt, Charset charset) {
        int maxIndex = str.length();
        int minIndex = 0;
        while (true) {
            int midIndex = (minIndex + maxIndex + 1) / 2;
            byte[] result = str.substring(0, midIndex).getBytes(charset);
            // Once the range can no longer shrink, step back one char if this prefix is still too
            // long.
            if (midIndex == minIndex || midIndex == maxIndex) {
                return result.length > desByteCnt ? str.substring(0, midIndex - 1) : str.substring(0, midIndex);
            }
            if (result.length == desByteCnt) {
                return str.substring(0, midIndex);
            }
            if (result.length > desByteCnt) {
                maxIndex = midIndex;
            } else if (result.length < desByteCnt) {
                minIndex = midIndex;
            }
        }
    }

    /**
     * Cuts data into copies of sizePerPackage items plus a shorter tail: length 10 with size 4
     * gives [0,4), [4,8), [8,10). An empty array gives an empty list; a size of 0 throws
     * ArithmeticException from the division.
     */
    public static <T> List<T[]> splitArray(T[] data, int sizePerPackage) {
        int packages = data.length / sizePerPackage;
        int index = 0;
        List<T[]> result = new ArrayList<>();
        for (int i = 0;i < packages;i++) {
            int start = index;
            index += sizePerPackage;
            result.add(Arrays.copyOfRange(data, start, index));
        }

        if (index < data.length) {
            result.add(Arrays.copyOfRange(data, index, data.length));
        }

        return result;
    }

    public static List<byte[]> splitByteArray(byte[] data, int sizePerPackage) {
        int packages = data.length / sizePerPackage;
        int index = 0;
        List<byte[]> result = new ArrayList<>();
        for (int i = 0;i < packages;i++) {
            int start = index;
            index += sizePerPackage;
            result.add(Arrays.copyOfRange(data, start, index));
        }

        if (index < data.length) {
            result.add(Arrays.copyOfRange(data, index, data.length));
        }

        return result;
    }

    /**
     * A byte from 0x01 to 0xf0 becomes one short; a byte above 0xf0 is added to the following
     * byte, so 0xf5 0x20 gives 277; 0x00 followed by n emits n zero shorts. If either two-byte
     * form is cut off at the end, its lone byte is emitted as one short.
     */
    public static byte[] decodeYFData2(byte[] value) {
        ByteBuffer bbRaw = ByteBuffer.allocate(value.length * 4);
        bbRaw.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < value.length; i++) {
            if ((value[i] & 0xff) >= 0x01 && (value[i] & 0xff) <= 0xf0) {
                bbRaw = putShort(bbRaw, (short)(value[i] & 0xff));
            } else if ((value[i] & 0xff) > 0xf0) {
                if (i + 1 >= value.length) {
                    bbRaw = putShort(bbRaw, (short)(value[i] & 0xff));
                    break;
                }
                short result = (short)((value[i] & 0xff) + (value[i + 1] & 0xff));
                bbRaw = putShort(bbRaw, result);
                i++;
            } else if ((value[i] & 0xff) == 0x00) {
                if (i + 1 >= value.length) {
                    bbRaw = putShort(bbRaw, (short)0x0000);
                    break;
                }
                int length = value[i + 1] & 0xff;
                for (int j = 0; j < length; j++) {
                    bbRaw = putShort(bbRaw, (short)0x0000);
                }
                i++;
            }
        }

        byte[] data = new byte[bbRaw.position()];
        ((Buffer) bbRaw).rewind();
        bbRaw.get(data);
        return data;
    }

    /**
     * Reads the input as little-endian words, ignoring an odd last byte. A word with bit 15 clear
     * yields its low then high byte as two shorts (0x1234 gives 0x34, 0x12); 0x8123 gives 291 from
     * the low 15 bits; a word with bits 8 to 14 all set, like 0xff03, gives 2×3 = 6 zero shorts.
     */
    public static byte[] decodeYFData(byte[] value) {
        ByteBuffer bbRaw = ByteBuffer.allocate(value.length * 4);
        bbRaw.order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) buffer).limit(value.length / 2 * 2);
        ((Buffer) buffer).rewind();
        while (buffer.hasRemaining()) {
            int twoByets = buffer.getShort() & 0xffff;
            if ((twoByets & 0x8000) == 0) {
                // two bytes data
                bbRaw = putShort(bbRaw, (short) (twoByets & 0xff));
                bbRaw = putShort(bbRaw, (short) ((twoByets >> 8) & 0xff));
            } else {
                if ((twoByets & 0x7f00) != 0x7f00) {
                    // one value in the low 15 bits
                    bbRaw = putShort(bbRaw, (short) (twoByets & 0x7fff));
                } else {
                    // zero data
                    for (int i = (twoByets & 0xff) * 2;i > 0;i--) {
                        bbRaw = putShort(bbRaw, (short) 0);
                    }
                }
            }
        }

        byte[] data = new byte[bbRaw.position()];
        ((Buffer) bbRaw).rewind();
        bbRaw.get(data);
        return data;
    }

    /**
     * When fewer than 2 bytes remain, copies contents, byte order and position into a buffer 1024
     * bytes larger.
     */
    private static ByteBuffer putShort(ByteBuffer bb, short value) {
        if (bb.remaining() < 2) {
            int p = bb.position();
            ByteOrder order = bb.order();
            bb = ByteBuffer.wrap(Arrays.copyOf(bb.array(), bb.limit() + 1024));
            bb.order(order);
            ((Buffer) bb).position(p);
        }
        bb.putShort(value);
        return bb;
    }

}
