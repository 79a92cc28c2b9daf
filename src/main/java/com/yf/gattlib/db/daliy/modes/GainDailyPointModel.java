/*
 * Records the points gained for one user on one day, with the step count, target, date and a
 * submit flag. Fields are private and read and set only through plain accessors.
 */
package com.yf.gattlib.db.daliy.modes;

public class GainDailyPointModel {
    // 当天走动步数
    private int stepCount;
    // 点数id（自增长）
    private int id;
    // 用户id
    private String mid;
    // 获得点数
    private int gainPoint;
    // 目标点数
    private int targetPoint;
    // 达到目标点数时的时日期
    private String happenDate;
    // 是否已提交到服务器
    private int isSubmit;

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    /**
     * The id has no setter logic; any auto-increment has to come from the storage layer that fills
     * it in through setId.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGainPoint() {
        return gainPoint;
    }

    public void setGainPoint(int gainPoint) {
        this.gainPoint = gainPoint;
    }

    public int getTargetPoint() {
        return targetPoint;
    }

    public void setTargetPoint(int targetPoint) {
        this.targetPoint = targetPoint;
    }

    public String getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    /**
     * Kept as an int rather than a boolean; it reads 0 until setIsSubmit is called.
     */
    public int getIsSubmit() {
        return isSubmit;
    }

    public void setIsSubmit(int isSubmit) {
        this.isSubmit = isSubmit;
    }
}
