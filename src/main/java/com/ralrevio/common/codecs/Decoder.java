package com.ralrevio.common.codecs;

import java.util.Arrays;

/**
 * Reads unsigned little-endian values from a byte array, front to back. Reading past the end
 * throws IndexOutOfBoundsException.
 */
public class Decoder {

	private final byte[] data;
	private int pos;

	public Decoder(byte[] data) {
		this.data = data;
		this.pos = 0;
	}

	/**
	 * The whole backing array, whatever has been read.
	 */
	public byte[] data() {
		return data;
	}

	public int position() {
		return pos;
	}

	public int remaining() {
		return data.length - pos;
	}

	/**
	 * Throws IllegalStateException unless the next byte to read is at the given offset.
	 */
	public void assertPosition(int expected) {
		if (pos != expected) {
			throw new IllegalStateException("Decoder at position " + pos + ", expected " + expected);
		}
	}

	public int uint8() {
		check(1);
		return data[pos++] & 0xFF;
	}

	/**
	 * 16 bit little-endian: 34 12 gives 0x1234.
	 */
	public int uint16() {
		check(2);
		int v = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
		pos += 2;
		return v;
	}

	/**
	 * 32 bit little-endian, unsigned, so held in a long: 78 56 34 12 gives 0x12345678.
	 */
	public long uint32() {
		check(4);
		long v = (data[pos] & 0xFFL)
				| ((data[pos + 1] & 0xFFL) << 8)
				| ((data[pos + 2] & 0xFFL) << 16)
				| ((data[pos + 3] & 0xFFL) << 24);
		pos += 4;
		return v;
	}

	/**
	 * Copies and consumes every byte not read yet.
	 */
	public byte[] copyRemaining() {
		byte[] result = Arrays.copyOfRange(data, pos, data.length);
		pos = data.length;
		return result;
	}

	/**
	 * Copies bytes from (inclusive) to (exclusive) of the backing array; the position is unchanged.
	 */
	public byte[] copyRange(int from, int to) {
		if (from < 0 || to > data.length || from > to) {
			throw new IndexOutOfBoundsException("Range " + from + ".." + to + " of " + data.length);
		}
		return Arrays.copyOfRange(data, from, to);
	}

	private void check(int count) {
		if (remaining() < count) {
			throw new IndexOutOfBoundsException("Need " + count + " bytes at " + pos + ", have " + remaining());
		}
	}
}
