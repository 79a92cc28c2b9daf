package com.quanotra.ble;

import java.util.Date;

/**
 * One night of sleep.
 */
public class QuanotraSleepData {
    public Date mStartTime;
    public Date mEndTime;
    public int mTotalBedTime;
    public int mLatency;
    public double mSleepDuration;
    public double mAwakenDuration;
}
