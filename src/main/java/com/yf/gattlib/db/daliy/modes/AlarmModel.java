/*
 * Keeps one alarm's settings as strings in a serializable bean, with a getter and setter for each
 * of its six fields. Every field starts as an empty string, and each setter stores exactly what it
 * is given, null included.
 */
package com.yf.gattlib.db.daliy.modes;

import java.io.Serializable;

public class AlarmModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String ALARM_ID = "";
    private String ALARM_TIME = "";

    public String getALARM_ID() {
        return ALARM_ID;
    }

    public void setALARM_ID(String ALARM_ID) {
        this.ALARM_ID = ALARM_ID;
    }

    public String getALARM_TIME() {
        return ALARM_TIME;
    }

    public void setALARM_TIME(String ALARM_TIME) {
        this.ALARM_TIME = ALARM_TIME;
    }

    public String getALARM_HOUR() {
        return ALARM_HOUR;
    }

    public void setALARM_HOUR(String ALARM_HOUR) {
        this.ALARM_HOUR = ALARM_HOUR;
    }

    public String getALARM_MINTURE() {
        return ALARM_MINTURE;
    }

    public void setALARM_MINTURE(String ALARM_MINTURE) {
        this.ALARM_MINTURE = ALARM_MINTURE;
    }

    /**
     * The hour, minute, week and run fields are declared between the accessors, but they work like
     * the ones above: each is read and written only through its own pair.
     */
    private String ALARM_HOUR = "";

    public String getALARM_WEEK() {
        return ALARM_WEEK;
    }

    public void setALARM_WEEK(String ALARM_WEEK) {
        this.ALARM_WEEK = ALARM_WEEK;
    }

    private String ALARM_MINTURE = "";
    private String ALARM_WEEK = "";

    public String getALARM_IS_RUN() {
        return ALARM_IS_RUN;
    }

    public void setALARM_IS_RUN(String ALARM_IS_RUN) {
        this.ALARM_IS_RUN = ALARM_IS_RUN;
    }

    private String ALARM_IS_RUN = "";
}
