/*
 * Carries one day's step, calorie and distance totals as ints, along with weekly float totals and
 * a list of per-activity entries.
 */
package com.yf.gattlib.db.daliy.modes;

import java.util.List;

public class EveryDayResponse {

    public int OneDaySetpCount;        // 走动步数(天)
    public int OneDayCalories;         // 热量消耗(天)
    public int OneDayDistance;         // 距离(天)
    /**
     * Float, and by its own comment a negative value gives how far the day still is from the
     * target.
     */
    public float targetPoint;              // 每天的目标达成点数（若为负数表示离目标点数还差多少）
    public float totalStepCount;           // 运动总步数（每周）
    public float totalPoint;               // 达成点数（每周)
    public List<EveryDayParamModel> activity;  // 记录ST和睡眠同步后要显示在界面上的运动
}
