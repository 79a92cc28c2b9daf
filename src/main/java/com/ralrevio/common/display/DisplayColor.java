package com.ralrevio.common.display;

import android.graphics.Color;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * An enum representing valid colors for display elements.
 *
 */
public enum DisplayColor {
	
	BLACK		(0, "Black",		Color.BLACK),
	DARK_GREY	(1, "DarkGray",		Color.DKGRAY),
	LIGHT_GREY	(2, "LightGray",	Color.LTGRAY),
	WHITE		(3, "White",		Color.WHITE),
	/**
	 * NONE and INVALID both map to Color.TRANSPARENT.
	 */
	NONE		(4, "None",			Color.TRANSPARENT),
	
	/**
	 * INVALID uses code 255, outside the 0 to 4 range of the real colours.
	 */
	INVALID		(255, "Invalid",	Color.TRANSPARENT);

	private static SparseArray<DisplayColor> codeMap = new SparseArray<DisplayColor>();
	private static Map<String, DisplayColor> stringMap = new HashMap<String, DisplayColor>();
    
    static {
		// Runs after all constants exist, so every colour is in both maps.
		for (final DisplayColor color : DisplayColor.values()) {
			codeMap.put(color.getCode(), color);
			// Upper-cased with Locale.US so fromString is case-insensitive and independent of the
			// default locale.
			stringMap.put(color.getString().toUpperCase(Locale.US), color);
		}
	}
    
    private final int code;
    private final String label;
    private final int androidColor;
    
    private DisplayColor(int code, String string, int androidColorCode) {
        this.code = code;
        this.label = string;
        this.androidColor = androidColorCode;
    }
    
    /**
    * Returns the code for this DisplayColor
    * 
    * @return the code for this DisplayColor
    */
	public int getCode() {
        return this.code;
    }
	
	public int getAndroidColorCode() {
		return androidColor;
	}
	
	/**
	 * Returns a DisplayColor for the given code.
	 * @return the DisplayColor
	 */
	public static DisplayColor fromCode(int code) {
		// SparseArray.get returns null for a code with no colour.
		return codeMap.get(code);
	}
	
	/**
	 * Returns a DisplayColor for the given string, or def if none matches.
	 * @return the DisplayColor
	 */
	public static DisplayColor fromString(String string, DisplayColor def) {
		DisplayColor color = null;

		if (string != null) {
			color = stringMap.get(string.toUpperCase(Locale.US));
		}

		// A null or unrecognised string gives def, which may itself be null.
		return color != null ? color : def;
	}
	
	/**
	 * Returns the string for this display color.
	 * @return the string
	 */
    public String getString() {
		return this.label;
	}

}
