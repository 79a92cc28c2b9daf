/*
 * Summarizes one night's sleep: start date, target, total, light, deep and awake minutes, and the
 * detail records grouped into lists.
 */
package com.yf.gattlib.db.daliy.modes;

import java.util.List;

public class SleepResponseModel
{
    /**
     * 睡眠开始时间， yyyy-MM-dd HH:mm
     */
    public String date;
    /**
     * 睡眠目标时间
     */
    public int sleepTarget;
    /**
     * 睡眠总时间
     */
    public int totalTime;
    /**
     * 浅睡时间
     */
    public int lightSleepTime;
    /**
     * 深睡时间
     */
    public int deepSleepTime;
    /**
     * 清醒时间:单位分
     */
    public int clearTime;

    /**
     * 不同时间段的数据
     */
    public List<List<SleepOriginalDataModel>> sleepDetails;
}
