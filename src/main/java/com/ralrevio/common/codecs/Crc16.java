/*
 * Computes a 16-bit CRC over byte arrays: it starts at 0xffff, folds each byte in with byte-swap,
 * shift and xor steps, and addBytes returns this so several arrays can extend one checksum.
 */
package com.ralrevio.common.codecs;

/**
 * 16 bit CRC
 */
public class Crc16 {
    private int crc;

	public Crc16() {
		this.crc = 0xffff;
	}
	
	public Crc16 addBytes(final byte b[]) {
        for (int i = 0; i < b.length; i++) {
            this.crc = ((crc >>> 8) | (crc << 8)) & 0xFFFF;
            crc ^= (b[i] & 0xFF);
            crc ^= (crc & 0xFF) >> 4;
            crc = crc ^ ((crc << 12) & 0xFFFF);
            crc = crc ^ (((crc & 0xFF) << 5) & 0xFFFF);
        }
		return this;
	}

	public int finish() {
		return this.crc & 0xFFFF;
	}
}
