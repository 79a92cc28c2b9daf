/*
 * Holds one settings entry: its title resource, the summed height of its options, and its options.
 */
package com.quadador.magellanactive.ui.settings.device;

import java.util.ArrayList;

public class Feature {
    public int mTitleResId = 0x0;
    public int mOptionHeight = 0x0;
    public ArrayList<Option> mOptionList = new ArrayList<Option>();
}
