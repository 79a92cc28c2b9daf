package com.ralrevio.common.display;

/**
 * The buttons of the display, as reported with a button press.
 */
public enum DisplayButtonPosition {
	TOP_LEFT,
	TOP_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_RIGHT
}
