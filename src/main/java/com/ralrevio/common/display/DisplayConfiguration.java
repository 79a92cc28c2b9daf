package com.ralrevio.common.display;

import android.content.res.Resources;

import com.ralrevio.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A display configuration, as read from a raw resource (UTF-8 text). How it is sent to the display
 * is the display helper's business.
 */
public class DisplayConfiguration {

	private static final Logger log = new Logger("DisplayConfiguration");

	private final String content;

	private DisplayConfiguration(String content) {
		this.content = content;
	}

	/**
	 * The configuration text.
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Reads the whole raw resource. Returns null if it is missing or cannot be read.
	 */
	public static DisplayConfiguration fromRawResource(Resources resources, int rawResId) {
		try (InputStream in = resources.openRawResource(rawResId)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new DisplayConfiguration(out.toString("UTF-8"));
		} catch (IOException | Resources.NotFoundException e) {
			log.e("fromRawResource failed", rawResId, e);
			return null;
		}
	}
}
