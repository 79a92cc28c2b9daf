package com.ralrevio.connector.util;

/**
 * Conversions for logging.
 */
public class Convert {

	private Convert() {}

	/**
	 * Upper-case hex digits without separators, e.g. "1A2B"; "null" for null.
	 */
	public static String bytesToHexString(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
