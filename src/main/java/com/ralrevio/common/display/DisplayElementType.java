package com.ralrevio.common.display;

/**
 * The kinds of display element; the code is the first byte of an element's binary form.
 */
public enum DisplayElementType {
	WF_DISPLAY_ELEMENT_RECT(1),
	WF_DISPLAY_ELEMENT_BITMAP(2);

	private final byte code;

	DisplayElementType(int code) {
		this.code = (byte) code;
	}

	public byte getCode() {
		return code;
	}
}
