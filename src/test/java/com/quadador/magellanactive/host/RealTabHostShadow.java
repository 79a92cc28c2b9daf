package com.quadador.magellanactive.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the platform's own TabHost run: Robolectric's legacy TabHost shadow adds each tab's indicator to
 * the host itself rather than to its TabWidget, so a screen that styles its tabs finds none.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /** The platform's own TabSpec, for the same reason. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpecShadow {
    }
}
