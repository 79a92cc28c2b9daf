/*
 * Holds one graph's series together with its date, date interval and graph type. It also turns the
 * largest value in the series into a label whose format depends on the type. Loaders fill mData
 * and mSectionData through the setters, and the fragments read them back to feed the bar graph.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Context;

import com.quadador.magellanactive.utilities.UnitChangeConverter;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GraphData {
    private static final String TAG = "GraphData";

    /**
     * Date interval codes. GraphFragmentContainer treats DAY as a single day's graph and any other
     * value as the month graph.
     */
    public static final int DATE_INTERVAL_UNKNOWN = -1;
    public static final int DATE_INTERVAL_DAY = 0;
    public static final int DATE_INTERVAL_MONTH = 1;

    /**
     * Graph type codes, also used by GraphFragment and GraphFragmentContainer to choose captions,
     * colours and container ids.
     */
    public static final int GRAPH_TYPE_UNKNOWN = -1;
    public static final int GRAPH_TYPE_STEPS = 0;
    public static final int GRAPH_TYPE_CALORIES = 1;
    public static final int GRAPH_TYPE_DISTANCE = 2;
    public static final int GRAPH_TYPE_SLEEP = 3;

    protected Context mAppContext;
    protected Date mDate;
    protected int mGraphType;
    protected int mDateIntervalType;

    // Displayed data list
    protected List<Float> mData;


    // Secondary data list
    protected List<Float> mSectionData;

    public GraphData(Context context,
                     Date date,
                     int dateIntervalType,
                     int graphType) {
        mAppContext = context;
        assert(mAppContext != null);

        mDate = date;
        mDateIntervalType = dateIntervalType;
        mGraphType = graphType;
    }

    public Date getDate() {
        return mDate;
    }

    public int getDateIntervalType() {
        return mDateIntervalType;
    }

    public int getGraphType() {
        return mGraphType;
    }

    public List<Float> getData() {
        return mData;
    }

    public void setData(List<Float> data) {
        mData = data;
    }

    public List<Float> getSectionData() {
        return mSectionData;
    }

    public void setSectionData(List<Float> sectionData) {
        mSectionData = sectionData;
    }

    /**
     * Returns an empty string for any type not matched here, including GRAPH_TYPE_UNKNOWN. Values
     * are truncated to int, not rounded: a best value of 485.7 minutes prints as "8 h 5 m" for
     * sleep.
     */
    public String getBestValueWithUnit() {
        String value = "";
        float best = getBestValue();
        if (mGraphType == GRAPH_TYPE_SLEEP) {
            int min = (int) best;
            value = String.format(Locale.US, "%d h %d m", min / 60, min % 60);
        } else if (mGraphType == GRAPH_TYPE_STEPS) {
            value = String.format(Locale.US, "%d", (int) best);
        } else if (mGraphType == GRAPH_TYPE_DISTANCE) {
            value = UnitChangeConverter.formatDistanceFromMeters(mAppContext, best);
        } else if (mGraphType == GRAPH_TYPE_CALORIES) {
            value = String.format(Locale.US, "%d kcal", (int) best);
        }
        return value;
    }

    /**
     * Starts from 0, so an empty list, or one with no positive value, yields 0, which prints as "0
     * h 0 m", "0" or "0 kcal".
     */
    private float getBestValue() {
        float best = 0;
        for (float v : mData) {
            if (v > best) {
                best = v;
            }
        }
        return best;
    }
}
