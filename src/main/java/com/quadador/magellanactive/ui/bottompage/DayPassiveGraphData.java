/*
 * Collects what a one-day steps, calories or distance graph needs from a OneDayData. That is the
 * series chosen by graph type, the start times and pressed flags of the day's activities, and
 * sunrise and sunset. The interval passed to GraphData is 0, the day interval. The start-time and
 * pressed lists are parallel by index, because the fragment reads both at the same position.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Context;

import com.quadador.magellanactive.data.OneDayData;

import java.util.Date;
import java.util.List;

public class DayPassiveGraphData extends GraphData {

    private List<Date> mActiveStartTimeList;
    private List<Boolean> mActivePressedList;
    private Date mSunrise;
    private Date mSunset;

    public DayPassiveGraphData(Context context, OneDayData dayData, int graphType) {
        super(context, dayData.getDate(), 0, graphType);

        // Graph types: 0 steps, 1 calories, 2 distance
        if(graphType == 0) {
            mData = dayData.getSetofStep();
        } else if(graphType == 2) {
            mData = dayData.getSetofDistance();
        } else if(graphType == 1) {
            mData = dayData.getSetofCalory();
        }

        // When the day has no activity list, both lists stay null, and DayPassiveGraphFragment
        // shows that as "no activity".
        if(dayData.getActiveList() != null) {
            mActivePressedList = dayData.getActivePressedList();
            mActiveStartTimeList = dayData.getActiveStartTimeList();
        }

        mSunrise = dayData.getSunrise();
        mSunset = dayData.getSunset();
    }

    public List<Date> getActiveStartTimeList() {
        return mActiveStartTimeList;
    }

    public List<Boolean> getActivePressedList() {
        return mActivePressedList;
    }

    public Date getSunrise() { return mSunrise; }
    public Date getSunset() { return mSunset; }
}
