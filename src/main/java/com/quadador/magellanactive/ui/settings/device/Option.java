/*
 * Holds the display state of one settings row (its style, caption, check state and detail texts)
 * and gives the row height it needs.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.content.Context;

import com.quadador.magellanactive.R;

public class Option {
  public enum Style {
    RATION_GROUP,
    TOGGLE_BUTTON,
    DETAIL_TEXT
  }

  public Style mStyle;

  public int mCaptionResId;
  public boolean mChecked = false;
  public String mDetail = null;
  public String mDetailTip = null;     // Small text will be displayed in detail line with detail

  /**
   * Rows with a detail tip use the taller detail height; the value is in pixels, as returned by
   * getDimension.
   */
  public float getHeight(Context context) {
    return (mDetailTip == null) ? context.getResources().getDimension(R.dimen.SETTINGS_OPTIONLIST_ITEM_HEIGHT) : context.getResources().getDimension(R.dimen.SETTINGS_FEATURELIST_ITEM_DETAIL_HEIGHT);
  }
}
