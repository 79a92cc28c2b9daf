package com.yf.gattlib.db.daliy.modes;

/**
 * A day's target points, as stored by DailyTargetDataBaseUtil.
 */
public class DailyTargetModel {
    private int id;
    private int pointCount;
    private String happenDate;
    private int isSubmit;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setPointCount(int pointCount) {
        this.pointCount = pointCount;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }
}
