/*
 * Converts a fixed 16-byte ASCII file name field to and from a String. encode pads or cuts the
 * name to 16 bytes, and the constructor reads 16 bytes from a decoder and drops trailing zero
 * bytes.
 */
package com.ralrevio.connector.packets.efcp;

import com.ralrevio.common.codecs.Decoder;

import java.io.UnsupportedEncodingException;

public class EFCP_FileName {
	
	public static int getLength() {
		return 16;
	}

	private final String fileName;
	
	public static byte[] encode(String fileName) {
		byte[] result = new byte[getLength()];
		
		try {
			byte[] fileNameBytes = fileName.getBytes("US-ASCII");
			// Longer names are cut at 16 bytes. Shorter ones leave zero padding, so "a.txt" fills
			// 5 bytes followed by 11 zeros.
			int len = Math.min(fileNameBytes.length, result.length);
			System.arraycopy(fileNameBytes, 0, result, 0, len);
		} catch (UnsupportedEncodingException e) {
			// US-ASCII is a charset every Java platform must provide, so this branch is not
			// expected to run.
			throw new AssertionError(e);
		}
		
		return result;
	}
	
	public EFCP_FileName(Decoder decoder) {
		byte[] bytes = new byte[getLength()];
		
		for (int i = 0; i < bytes.length; i++)
		{
			// All 16 bytes are always consumed, so the decoder ends up positioned at the next
			// field whatever the name's length.
			bytes[i] = (byte)decoder.uint8();
		}
		
		int length = bytes.length;
		// Only trailing zeros are removed. A zero inside the name stays in the string.
		while (length > 0 && bytes[length - 1] == 0) {
			length--;
		}
		
		try {
			fileName = new String(bytes, 0, length, "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}
	
	public String getFileName() {
		return fileName;
	}
	
}
