package com.ralrevio.common.display;

import android.content.res.Resources;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A display configuration, as read from a raw resource: UTF-8 JSON text
 * {"version": n, "pages": [{"key": ..., "elements": [{"type": "rect"|"bitmap", ...}]}]}, the elements
 * as {@link DisplayElement#populateFromJson} reads them. The display takes its binary form.
 */
public class DisplayConfiguration {

	private static final Logger log = new Logger("DisplayConfiguration");

	private final String content;

	private DisplayConfiguration(String content) {
		this.content = content;
	}

	/**
	 * The form sent to the display: the version, the page count, then for each page its element
	 * count and each element's binary form for that version. Throws if the text is not such a
	 * configuration.
	 */
	public byte[] binaryRepresentation() throws Exception {
		JSONObject json = new JSONObject(content);
		int version = json.getInt("version");
		JSONArray pages = json.getJSONArray("pages");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(version);
		out.write(pages.length());
		for (int p = 0; p < pages.length(); p++) {
			JSONArray elements = pages.getJSONObject(p).getJSONArray("elements");
			out.write(elements.length());
			for (int e = 0; e < elements.length(); e++) {
				JSONObject element = elements.getJSONObject(e);
				String type = element.getString("type");
				DisplayElement displayElement;
				if ("rect".equals(type)) {
					displayElement = new DisplayElementRect();
				} else if ("bitmap".equals(type)) {
					displayElement = new DisplayElementBitmap();
				} else {
					throw new JSONException("Unknown element type " + type);
				}
				displayElement.populateFromJson(element);
				out.write(displayElement.binaryRepresentationForVersion(version));
			}
		}
		return out.toByteArray();
	}

	/**
	 * Reads the whole raw resource. Returns null if it is missing or cannot be read.
	 */
	public static DisplayConfiguration fromRawResource(Resources resources, int rawResId) {
		try (InputStream in = resources.openRawResource(rawResId)) {
			return new DisplayConfiguration(new String(FileHelper.readAll(in), "UTF-8"));
		} catch (IOException | Resources.NotFoundException e) {
			log.e("fromRawResource failed", rawResId, e);
			return null;
		}
	}
}
