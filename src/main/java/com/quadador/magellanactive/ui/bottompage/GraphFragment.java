/*
 * Base for the bottom-page graph fragments: it holds the shown date and graph type and maps the
 * graph type to a caption and a background colour. Subclasses set mGraphType in onCreate, which
 * must happen before onCreateView calls getTitle and getBackgroundColor.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.support.v4.app.Fragment;

import com.quadador.magellanactive.R;

import java.util.Date;
import java.util.Locale;

public abstract class GraphFragment extends Fragment {
    /**
     * Argument keys shared by the subclasses' newInstance and onCreate methods.
     */
    public static final String EXTRA_DATE = "com.quadador.magellanactive.ui.bottompage.GraphFragment.date";
    public static final String EXTRA_GRAPH_TYPE = "com.quadador.magellanactive.ui.bottompage.GraphFragment.graph_type";

    protected Date mDate;
    protected int mDateInterval;
    protected int mGraphType;

    // Refreshes the view for the given date
    public void updateView(Date date) {
        // Subclasses call this first, so mDate always holds the date last asked for.
        mDate = date;
    }

    /**
     * Any type other than steps, distance or calories, GRAPH_TYPE_UNKNOWN included, falls back to
     * the sleep caption; getBackgroundColor uses the same fallback. Upper-casing uses Locale.US,
     * so the result does not depend on the device locale.
     */
    protected String getTitle() {
        int titleId;
        if (mGraphType == GraphData.GRAPH_TYPE_STEPS) {
            titleId = R.string.ID_CAPTION_STEPS;
        } else if (mGraphType == GraphData.GRAPH_TYPE_DISTANCE) {
            titleId = R.string.ID_CAPTION_DISTANCE;
        } else if (mGraphType == GraphData.GRAPH_TYPE_CALORIES) {
            titleId = R.string.ID_CAPTION_CALORIES;
        } else {
            titleId = R.string.ID_CAPTION_SLEEP;
        }

        String title = getResources().getString(titleId);
        return title.toUpperCase(Locale.US);
    }

    protected int getBackgroundColor() {
        int colorId;
        if (mGraphType == GraphData.GRAPH_TYPE_STEPS) {
            colorId = R.color.steps_page_bg;
        } else if (mGraphType == GraphData.GRAPH_TYPE_DISTANCE) {
            colorId = R.color.distance_page_bg;
        } else if (mGraphType == GraphData.GRAPH_TYPE_CALORIES) {
            colorId = R.color.calories_page_bg;
        } else {
            colorId = R.color.sleep_page_bg;
        }

        return getResources().getColor(colorId);
    }
}
