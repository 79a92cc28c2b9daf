/*
 * Plain holder for one settings row: icon and title resource ids, plus detail text.
 */
package com.quadador.magellanactive.ui.settings;

public class SettingListItem {
	public int mIconResId;
	public int mTitleResId;
	public String mDetail;
}
