/*
 * Serializes a bitmap display element, whose image arrives as a base64 string in JSON, into the
 * device byte format and back to JSON. The binary form is the parent element's bytes, then one
 * transparent-color code byte, then a length written by Encode.uint16_LE, then the decoded image
 * bytes.
 */
package com.ralrevio.common.display;

import android.util.Base64;

import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.log.Logger;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayElementBitmap extends DisplayElement {
	private static final Logger log = new Logger("DisplayElementBitmap");
	
	private DisplayColor transparentColor;
	private String value;

	@Override
	public byte[] binaryRepresentationForVersion(int version) throws Exception {
		// When there is no image, the hidden flag is forced on only while the parent writes its
		// header and is then restored, so the element's own state is unchanged after encoding.
		boolean isHidden = isHidden();
		
		if (value == null || value.isEmpty()) {
			setHidden(true);
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		baos.write(super.binaryRepresentationForVersion(version));
		byte[] bitmapData = shouldEncode() && value != null ? encodeBitmapString() : null;
		// A missing image, or one that fails the length check, is sent as a zero length with no
		// data bytes.
		if (bitmapData == null) bitmapData = new byte[0];
		// write(int) keeps the low eight bits, and every DisplayColor code, up to 255, fits in one
		// byte.
		baos.write((transparentColor == null ? DisplayColor.NONE : transparentColor).getCode());
		baos.write(Encode.uint16_LE(bitmapData.length));
		baos.write(bitmapData);
		
		setHidden(isHidden);
		
		return baos.toByteArray();
	}

	/**
	 * Should the base64-encoded bitmap be decoded for transmission to the device?
	 * 
	 * @return true if yes, false otherwise.
	 */
	private boolean shouldEncode() {
		boolean shouldEncode = true;
		
		return shouldEncode;
	}

	public byte[] encodeBitmapString() {
		// Returns null when the string length, ignoring whitespace, is not a multiple of 4.
		if (value.replaceAll("\\s", "").length() % 4 != 0) return null;
		return Base64.decode(value, Base64.DEFAULT);
	}
	
	@Override
	protected DisplayElementType getDisplayElementType() {
		return DisplayElementType.WF_DISPLAY_ELEMENT_BITMAP;
	}
	
	public String getTransparentColor() {
		return transparentColor == null ? DisplayColor.NONE.getString() : transparentColor.getString();
	}
	
	public DisplayColor getTransparentDisplayColor() {
		return transparentColor;
	}
	
	@Override
	public String getType() {
		return "bitmap";
	}
	
	public String getValue() {
		return value;
	}

	@Override
	public void populateFromJson(JSONObject json) {
		super.populateFromJson(json);
		
		try {
			// A missing or unrecognized color name becomes NONE, and a missing value becomes an
			// empty string, which later encodes as hidden.
			transparentColor = DisplayColor.fromString(JsonUtils.getString(json, "transparentColor", ""), DisplayColor.NONE);
			value = JsonUtils.getString(json, "value", "");
		} catch (JSONException e) {
			// Any field not yet assigned when the error occurs keeps its previous value.
			log.e("populateFromJson " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject json = null;

		try {
			json = super.toJson();
			
			// The color is written as its label, None when unset, so fromString can read it back.
			json.put("transparentColor", getTransparentColor());
			json.put("value", value);
		} catch (JSONException e) {
			log.e("toJson " + e.getMessage());
			e.printStackTrace();
			json = null;
		}

		return json;
	}
	
	@Override
	public String toString() {
		return "DisplayElementBitmap [type=bitmap, key="+getKey()+", value="+value+", transparentColor="+transparentColor+"]";
	}
}
