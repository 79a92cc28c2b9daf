package com.quanotra.ble;

import java.util.Date;

/**
 * One day of activity; the values are cumulative.
 */
public class QuanotraActivityData {
    public Date mDate;
    public int mStep;
    public float mDistance;
    public int mCalorie;
}
