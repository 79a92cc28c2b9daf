package com.ralrevio.common.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File utilities.
 */
public class FileHelper {

	private FileHelper() {}

	/**
	 * The whole content of the file, or null if it cannot be read.
	 */
	public static byte[] readBytes(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return readAll(in);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads the stream to its end; the caller closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
