package com.ralrevio.common.codecs;

/**
 * Checksums over decoded data.
 */
public class Decode {

	private Decode() {}

	/**
	 * CRC16 of the bytes with Crc16 (register starting at 0xFFFF).
	 */
	public static int crc16(byte[] data) {
		return new Crc16().addBytes(data).finish();
	}
}
