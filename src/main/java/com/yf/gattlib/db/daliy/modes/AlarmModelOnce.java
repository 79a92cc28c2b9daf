/*
 * Keeps one alarm in a serializable bean that uses typed fields: an int id, hour and minute, a
 * string time and week, and a boolean run flag. Each field has a getter and setter that read or
 * assign it directly, with no checks.
 */
package com.yf.gattlib.db.daliy.modes;

import java.io.Serializable;

public class AlarmModelOnce implements Serializable {
    private static final long serialVersionUID = 1L;
    private int ALARM_ID = 0;
    private String ALARM_TIME = "";

    public int getALARM_ID() {
        return ALARM_ID;
    }

    public void setALARM_ID(int ALARM_ID) {
        this.ALARM_ID = ALARM_ID;
    }

    public String getALARM_TIME() {
        return ALARM_TIME;
    }

    public void setALARM_TIME(String ALARM_TIME) {
        this.ALARM_TIME = ALARM_TIME;
    }

    public int getALARM_HOUR() {
        return ALARM_HOUR;
    }

    public void setALARM_HOUR(int ALARM_HOUR) {
        this.ALARM_HOUR = ALARM_HOUR;
    }

    public int getALARM_MINTURE() {
        return ALARM_MINTURE;
    }

    public void setALARM_MINTURE(int ALARM_MINTURE) {
        this.ALARM_MINTURE = ALARM_MINTURE;
    }

    /**
     * Both start at -1, outside 0–23 and 0–59, so a model whose hour or minute was never set can
     * be told apart from one set to 0.
     */
    private int ALARM_HOUR = -1;
    private int ALARM_MINTURE = -1;

    public String getALARM_WEEK() {
        return ALARM_WEEK;
    }

    public void setALARM_WEEK(String ALARM_WEEK) {
        this.ALARM_WEEK = ALARM_WEEK;
    }

    private String ALARM_WEEK = "";

    public boolean isALARM_IS_RUN() {
        return ALARM_IS_RUN;
    }

    public void setALARM_IS_RUN(boolean ALARM_IS_RUN) {
        this.ALARM_IS_RUN = ALARM_IS_RUN;
    }

    /**
     * Returns the fixed serialization id 1 through a static accessor; it does not depend on any
     * instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * Starts true, so isALARM_IS_RUN reports true until setALARM_IS_RUN(false) is called.
     */
    private boolean ALARM_IS_RUN = true;
}
