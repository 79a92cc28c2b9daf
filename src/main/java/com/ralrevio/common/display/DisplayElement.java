package com.ralrevio.common.display;

import android.graphics.Rect;

import com.ralrevio.common.codecs.Encode;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An element of a display page: a key, a frame (x, y, width, height) and a hidden flag. Subclasses
 * add their own fields to the JSON and binary forms.
 */
public abstract class DisplayElement {

	private String key;
	private boolean hidden;
	private final Rect frame = new Rect();

	protected abstract DisplayElementType getDisplayElementType();

	public abstract String getType();

	/**
	 * Layout: element type code, hidden flag (0/1), then x, y, width and height as uint16
	 * little-endian.
	 */
	public byte[] binaryRepresentationForVersion(int version) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(getDisplayElementType().getCode());
		baos.write(hidden ? 1 : 0);
		baos.write(Encode.uint16_LE(frame.left));
		baos.write(Encode.uint16_LE(frame.top));
		baos.write(Encode.uint16_LE(frame.width()));
		baos.write(Encode.uint16_LE(frame.height()));
		return baos.toByteArray();
	}

	public DisplayFrame getDisplayFrame() {
		return new DisplayFrame(getFrame());
	}

	public Rect getFrame() {
		return new Rect(frame);
	}

	public String getKey() {
		return key;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Reads "key", "hidden" and "frame" ({"x", "y", "width", "height"}); absent values keep their
	 * defaults.
	 */
	public void populateFromJson(JSONObject json) {
		key = json.optString("key", key);
		hidden = json.optBoolean("hidden", hidden);
		JSONObject f = json.optJSONObject("frame");
		if (f != null) {
			int x = f.optInt("x");
			int y = f.optInt("y");
			frame.set(x, y, x + f.optInt("width"), y + f.optInt("height"));
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("type", getType());
		json.put("key", key);
		json.put("hidden", hidden);
		JSONObject f = new JSONObject();
		f.put("x", frame.left);
		f.put("y", frame.top);
		f.put("width", frame.width());
		f.put("height", frame.height());
		json.put("frame", f);
		return json;
	}
}
