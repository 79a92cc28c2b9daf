package com.ralrevio.common.display;

import android.graphics.Rect;

/**
 * The area an element takes on the display.
 */
public class DisplayFrame {

	private final Rect rect;

	public DisplayFrame(Rect rect) {
		this.rect = rect;
	}

	@Override
	public String toString() {
		return "DisplayFrame [" + rect + "]";
	}
}
