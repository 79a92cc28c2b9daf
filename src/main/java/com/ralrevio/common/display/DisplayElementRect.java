/*
 * Serializes a rectangle display element with an outline color and a fill color, both to JSON and
 * to the device byte format: the parent's bytes followed by one code byte per color.
 */
package com.ralrevio.common.display;

import com.ralrevio.common.log.Logger;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayElementRect extends DisplayElement {
	private static final Logger log = new Logger("DisplayElementRect");
	
	private DisplayColor color;
	private DisplayColor fillColor;
	
	@Override
	public byte[] binaryRepresentationForVersion(int version) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write(super.binaryRepresentationForVersion(version));
		// Reads the raw fields, so populateFromJson must have set both colors first; unlike
		// getColor and getFillColor, there is no default here.
		baos.write(getDisplayColor().getCode());
		baos.write(getFillDisplayColor().getCode());
		
		return baos.toByteArray();
	}

	@Override
	protected DisplayElementType getDisplayElementType() {
		return DisplayElementType.WF_DISPLAY_ELEMENT_RECT;
	}

	public String getColor() {
		// An unset outline gives the Black label, and getFillColor gives None, matching the
		// defaults that populateFromJson applies.
		return color == null ? DisplayColor.BLACK.getString() : color.getString();
	}

	public DisplayColor getDisplayColor() {
		return color;
	}
	
	@Override
	public DisplayFrame getDisplayFrame() {
		return new DisplayFrame(getFrame());
	}

	public String getFillColor() {
		return fillColor == null ? DisplayColor.NONE.getString() : fillColor.getString();
	}
	
	public DisplayColor getFillDisplayColor() {
		return fillColor;
	}
	
	@Override
	public String getType() {
		return "rect";
	}

	@Override
	public void populateFromJson(JSONObject json) {
		super.populateFromJson(json);
		
		try {
			// Color names match case-insensitively through DisplayColor.fromString; a missing or
			// unknown name falls back to BLACK for the outline and NONE for the fill.
			color = DisplayColor.fromString(JsonUtils.getString(json, "color", ""), DisplayColor.BLACK);
			fillColor = DisplayColor.fromString(JsonUtils.getString(json, "fillColor", ""), DisplayColor.NONE);

		} catch (JSONException e) {
			log.e("populateFromJson " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = null;
		
		try {
			json = super.toJson();
			
			// The labels written here parse back through populateFromJson to the same colors.
			json.put("color", getColor());
			json.put("fillColor", getFillColor());
		} catch (JSONException e) {
			log.e("toJson " + e.getMessage());
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	@Override
	public String toString() {
		return "DisplayElementRect [type=rect, key="+getKey()+", color="+color+", fillColor="+fillColor+"]";
	}
	
}
