package com.ralrevio.common.display;

import org.json.JSONException;
import org.json.JSONObject;

class JsonUtils {

	private JsonUtils() {}

	/**
	 * The string under key, or def if the key is absent or null.
	 */
	static String getString(JSONObject json, String key, String def) throws JSONException {
		if (!json.has(key) || json.isNull(key)) {
			return def;
		}
		return json.getString(key);
	}
}
