package com.yf.gattlib.db.daliy.modes;

/**
 * A locus (track) record.
 */
public class LocusModel {
    private String happenDate;

    public String getHappenDate() {
        return happenDate;
    }
}
