package com.ralrevio.connector.util;

/**
 * Byte array helpers.
 */
public class WFUtility {

	private WFUtility() {}

	/**
	 * Bitwise OR of the two arrays, as long as the longer one: merging CCCD flags 01 00 and
	 * 02 00 gives 03 00.
	 */
	public static byte[] mergeByteArray(byte[] current, byte[] flags) {
		byte[] result = new byte[Math.max(current.length, flags.length)];
		for (int i = 0; i < result.length; i++) {
			int a = i < current.length ? current[i] : 0;
			int b = i < flags.length ? flags[i] : 0;
			result[i] = (byte) (a | b);
		}
		return result;
	}

	/**
	 * Upper-case hex bytes separated by spaces, e.g. "FE 15 01"; "null" for null.
	 */
	public static String getHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(data.length * 3);
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
