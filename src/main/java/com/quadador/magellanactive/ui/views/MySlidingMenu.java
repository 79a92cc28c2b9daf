/*
 * Builds a left-hand sliding menu for a FragmentActivity. The constructor sets the menu's look,
 * attaches the menu to the activity's window, inflates the menu layout and places a
 * SlidingMenuFragment into that layout's container with the given click listener.
 */
package com.quadador.magellanactive.ui.views;

import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.quadador.magellanactive.R;

import java.lang.ref.WeakReference;

public class MySlidingMenu extends SlidingMenu {

    private final WeakReference<FragmentActivity> mActivityRefer;

    public MySlidingMenu(FragmentActivity activity, SlidingMenuFragment.OnMenuItemClickListener listener) {
        super(activity);

        this.mActivityRefer = new WeakReference<>(activity);
        setMode(SlidingMenu.LEFT);
        setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        setShadowWidthRes(R.dimen.shadow_width);
        setShadowDrawable(R.drawable.shadow);

        setBehindOffsetRes(R.dimen.slidingmenu_offset);
        setFadeDegree(0.35f);

        FragmentActivity attachedActivity = this.mActivityRefer.get();
        if (attachedActivity != null) {
            // The menu is attached and its layout set before the fragment transaction, because the
            // replace can only find R.id.fragmentContainer once the menu layout is in place.
            this.attachToActivity(attachedActivity, SlidingMenu.SLIDING_WINDOW);
            this.setMenu(R.layout.fragment_menu);
            SlidingMenuFragment menuFragment = new SlidingMenuFragment();
            menuFragment.setOnMenuItemClickListener(listener);
            attachedActivity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, menuFragment).commit();
        } else {
            // In this branch the menu keeps its styling but gets no layout and no fragment.
            Log.e("MySlidingMenu: ", "attached activity is null");
        }
    }
}
