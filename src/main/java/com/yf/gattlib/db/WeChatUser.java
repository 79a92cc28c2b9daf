/*
 * Persists a named user with a level of white, black or unknown and a selected flag stored as an
 * int, where 0 means unselected and any other value means selected.
 */
package com.yf.gattlib.db;

import com.garralia.ormdroid.Entity;

public class WeChatUser extends Entity {
	public static final int LEVEL_WHITE = 0;
	public static final int LEVEL_BLACK = 1;
	public static final int LEVEL_UNKNOWN = 2;

	public int id;
	public String name;
	public int selected = 0;
	public int level = LEVEL_UNKNOWN;

	public boolean isWhite() {
		return LEVEL_WHITE == level;
	}

	public boolean isBlack() {
		return LEVEL_BLACK == level;
	}

	public boolean isSelected() {
		return selected != 0;
	}

	public void setSelected(boolean select) {
		selected = select ? 1 : 0;
	}
}
