package com.ralrevio.common.codecs;

/**
 * Writes values in the byte order the Decoder reads them.
 */
public class Encode {

	private Encode() {}

	/**
	 * The low 16 bits, little-endian: 0x1234 gives 34 12. Callers check the range.
	 */
	public static byte[] uint16_LE(int value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
	}
}
