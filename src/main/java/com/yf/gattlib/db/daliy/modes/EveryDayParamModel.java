package com.yf.gattlib.db.daliy.modes;

/**
 * One activity entry in a day's response; sleepType is numeric, the other fields are strings.
 */
public class EveryDayParamModel {
    private static final long serialVersionUID = -1998897767315072991L;
    public String activityName; // 运动名称
    public String beginTime;  // 运动起始时间
    public int  sleepType; // 睡眠状态, 数字
    public String para1;        // 参数1, 保留
    public String para2;        // 参数2, 显示的运动对应的分数
}
