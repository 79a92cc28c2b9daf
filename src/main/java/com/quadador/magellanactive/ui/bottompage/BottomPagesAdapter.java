/*
 * Supplies the five pages of a pager: positions 0 to 3 are graph containers for steps, calories,
 * distance and sleep, and position 4 is the activity list. The adapter holds the current date and
 * interval type. The notify methods update them and call notifyDataSetChanged, after which the
 * pager calls getItemPosition for each live fragment, and that method pushes the new state into
 * the fragment in place. getItem creates a fragment only when a position has none yet; existing
 * pages are refreshed rather than rebuilt.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.quadador.magellanactive.data.DataLoadingManager;

import java.util.Date;

public class BottomPagesAdapter extends FragmentPagerAdapter {
    private static final String TAG = "bottomPage_BottomPagesAdapter";

    /**
     * These are page positions; getGraphTypeFromPosition maps each of the first four to the graph
     * type with the same number.
     */
    public static final int BOTTOM_STEPS_GRAPH_PAGE_INDEX = 0;
    public static final int BOTTOM_CALORIES_GRAPH_PAGE_INDEX = 1;
    public static final int BOTTOM_DISTANCE_GRAPH_PAGE_INDEX = 2;
    public static final int BOTTOM_SLEEP_GRAPH_PAGE_INDEX = 3;
    public static final int BOTTOM_ACTIVITY_LIST_PAGE_INDEX = 4;

    private static final int BOTTOM_PAGES_COUNT = 5;

    private Context mContext;

    private Date mDate;
    /**
     * The interval type is handed unchanged to the graph containers.
     */
    private int mDateIntervalType;

    public BottomPagesAdapter(Context context, FragmentManager fm, Date date, int dateIntervalType) {
        super(fm);
        Log.d(TAG, "BottomPagesAdapter constructor");

        mContext = context;
        mDate = date;
        mDateIntervalType = dateIntervalType;
    }

    public void notifyDateIntervalChanged(int dateIntervalType) {
        // An unchanged interval is ignored so the pages are not refreshed needlessly. A date
        // change, by contrast, refreshes the pages even when the date is the same.
        if(dateIntervalType != mDateIntervalType) {
            mDateIntervalType = dateIntervalType;
            notifyDataSetChanged();
        }
    }

    public void notifyDateChanged(Date date) {
        mDate  = date;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return BOTTOM_PAGES_COUNT;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = new Fragment();
        if(!isActivityListPage(position)) {
            // Graph pages receive the marker-click listener defined below.
            fragment = GraphFragmentContainer.newInstance(mDateIntervalType, mDate, getGraphTypeFromPosition(position));
            ((GraphFragmentContainer)fragment).setOnActiveClickListener(mOnActiveClickListener);
        } else {
            fragment = ActiveListFragment.newInstance(mDate);
        }

        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object != null) {
            if (object instanceof GraphFragmentContainer) {
                ((GraphFragmentContainer)object).updateDateInterval(mDateIntervalType, mDate);
            } else if(object instanceof ActiveListFragment) {
                ((ActiveListFragment) object).updateView(mDate);
            }
        }
        // The super implementation returns POSITION_UNCHANGED, so the pager keeps the fragment
        // just updated instead of destroying and recreating it.
        return super.getItemPosition(object);
    }

    private DayPassiveGraphFragment.OnActiveClickListener mOnActiveClickListener = new DayPassiveGraphFragment.OnActiveClickListener() {
        @Override
        public void onActiveClick(int id) {
            Log.d(TAG, "OnActiveClickListener " + id);

            // Sets the clicked activity's pressed state in the day data for the current date, then
            // refreshes every page so each one reloads that state through getItemPosition.
            DataLoadingManager.get(mContext).getOneDayData(mDate).updateActivePressedState(id);
            notifyDataSetChanged();
        }
    };

    // Graph types: 0 steps, 1 calories, 2 distance, 3 sleep
    private int getGraphTypeFromPosition(int position) {

        // Any position outside 0 to 3 returns -1; getItem calls this only for pages that are not
        // the list page.
        int graphType = -1;

        if(position == BOTTOM_STEPS_GRAPH_PAGE_INDEX) {
            graphType = 0;
        } else if(position == BOTTOM_CALORIES_GRAPH_PAGE_INDEX) {
            graphType = 1;
        } else if(position == BOTTOM_DISTANCE_GRAPH_PAGE_INDEX) {
            graphType = 2;
        } else if(position == BOTTOM_SLEEP_GRAPH_PAGE_INDEX) {
            graphType = 3;
        }
        return graphType;
    }

    private boolean isActivityListPage(int position) {
        return (position == BOTTOM_ACTIVITY_LIST_PAGE_INDEX);
    }
}
