/*
 * Mutable holder for one sleep record: start and end Date, a String user id, and integer total
 * time, latency, sleep period and awake period. The no-arg constructor stamps both dates with the
 * current time, leaves the user id empty and zeroes every duration. setSleep overwrites all seven
 * fields in one call. The shown code never ties the durations to the two dates, so their units
 * come from whoever fills them.
 */
package com.quadador.magellanactive.data;

import java.util.Date;

public class GlorySleep {

    private Date startTime;
    private Date endTime;
    /**
     * Kept as a String, unlike the int user id that Goal and the loaders use.
     */
    private String userId;
    private int totalTime;
    private int sleepLatency;
    private int sleepPeriod;
    private int awakePeriod;

    /**
     * Both dates are new Date objects taken at construction, so start and end start out nearly
     * equal.
     */
    public GlorySleep() {
        setStartTime(new Date());
        setEndTime(new Date());
        setUserId("");
        setTotalTime(0);
        setSleepLatency(0);
        setSleepPeriod(0);
        setAwakePeriod(0);
    }
    /**
     * The last argument fills awakePeriod. The Date objects are stored by reference, so later
     * changes to them show here.
     */
    public void setSleep(Date startDate, Date endDate, String strUserId, int totalTime, int sleepLatency, int sleepPeriod, int awakeningPeriod) {
        setStartTime(startDate);
        setEndTime(endDate);
        setUserId(strUserId);
        setTotalTime(totalTime);
        setSleepLatency(sleepLatency);
        setSleepPeriod(sleepPeriod);
        setAwakePeriod(awakeningPeriod);
    }

    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTotalTime() {
        return totalTime;
    }
    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getSleepLatency() {
        return sleepLatency;
    }
    public void setSleepLatency(int sleepLatency) {
        this.sleepLatency = sleepLatency;
    }

    public int getSleepPeriod() {
        return sleepPeriod;
    }
    public void setSleepPeriod(int sleepPeriod) {
        this.sleepPeriod = sleepPeriod;
    }

    public int getAwakePeriod() {
        return awakePeriod;
    }
    public void setAwakePeriod(int awakePeriod) {
        this.awakePeriod = awakePeriod;
    }

}
