package com.ralrevio.common.codecs;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class Crc16Test {

    @Test
    public void checksumIsCcittFalseAndAccumulatesAcrossCalls() {
        byte[] all = "123456789".getBytes(StandardCharsets.US_ASCII);
        assertEquals(0x29B1, new Crc16().addBytes(all).finish());
        assertEquals(0x29B1, new Crc16().addBytes("1234".getBytes(StandardCharsets.US_ASCII))
                .addBytes("56789".getBytes(StandardCharsets.US_ASCII)).finish());
        assertEquals(0xFFFF, new Crc16().finish());
    }
}
