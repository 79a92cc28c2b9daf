package com.yf.gattlib.db.daliy.modes;

/**
 * A food record.
 */
public class FoodModel {
    private String happenDate;

    public String getHappenDate() {
        return happenDate;
    }
}
