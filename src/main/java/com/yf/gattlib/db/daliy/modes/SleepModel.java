package com.yf.gattlib.db.daliy.modes;

/**
 * A sleep record.
 */
public class SleepModel {
    private String happenDate;

    public String getHappenDate() {
        return happenDate;
    }
}
