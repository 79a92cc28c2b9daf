/*
 * Gathers a day's sleep graph inputs from OneDayData: the sleep-quality series as graph data, the
 * Sleep record and the sunrise, registered in GraphData with the day interval and graph type 3.
 */
package com.quadador.magellanactive.ui.bottompage;

import android.content.Context;

import com.quadador.magellanactive.data.OneDayData;
import com.quadador.magellanactive.data.Sleep;

import java.util.Date;

public class DaySleepGraphData extends GraphData {

    private Sleep mSleep;
    private Date mSunrise;

    public DaySleepGraphData(Context context, OneDayData dayData) {
        // Day interval, sleep graph type
        super(context, dayData.getDate(), 0, 3);
        mData = dayData.getSetofSleepQuality();
        mSleep = dayData.getSleep();
        mSunrise = dayData.getSunrise();

    }

    public Date getSunrise() { return mSunrise; }
    public Sleep getSleep() { return mSleep; }
}
