/*
 * Stores one detailed sleep record: user id, row id, a sleep type code, its times, a duration in
 * minutes and a submit flag.
 */
package com.yf.gattlib.db.daliy.modes;

/**
 * 记录睡眠详细数据
 */
public class SleepOriginalDataModel
{

    public String mid;
    public int id;
    /**
     * 睡眠类型: 1清醒,2浅睡,3深度睡眠
     */
    public int sleepType;
    /**
     * 睡眠时间yyyy-MM-dd HH:mm
     */
    public String happenDate;
    /**
     * 起始时间
     */
    public String beginTime;
    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 睡眠持续时间:分钟数
     */
    public int totalTime;
    /**
     * An int flag that starts at 0, set apart from the other fields.
     */
    public int isSubmit;
}
