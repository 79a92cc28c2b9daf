package com.ralrevio.common.codecs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecoderEncodeTest {

    @Test
    public void multiByteValuesAreLittleEndian() {
        Decoder d = new Decoder(new byte[] { 0x7F, 0x34, 0x12, 0x78, 0x56, 0x34, (byte) 0xF2, 0x09 });
        assertEquals(0x7F, d.uint8());
        assertEquals(0x1234, d.uint16());
        assertEquals(0xF2345678L, d.uint32());
        assertArrayEquals(new byte[] { 0x09 }, d.copyRemaining());
        assertEquals(0, d.remaining());

        assertArrayEquals(new byte[] { 0x34, 0x12 }, Encode.uint16_LE(0x1234));
        assertEquals(0xFFFF, new Decoder(Encode.uint16_LE(0xFFFF)).uint16());
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void readingPastTheEndThrows() {
        new Decoder(new byte[] { 1 }).uint16();
    }
}
