package com.ralrevio.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File utilities.
 */
public class FileHelper {

	private FileHelper() {}

	/**
	 * The whole content of the file, or null if it cannot be read.
	 */
	public static byte[] readBytes(File file) {
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}
}
