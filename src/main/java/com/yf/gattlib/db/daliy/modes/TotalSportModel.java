/*
 * Holds a weekly step total as an int and a weekly point total as a float, plus a list of
 * SportModel records.
 */
package com.yf.gattlib.db.daliy.modes;

import java.util.List;

public class TotalSportModel {
    public int totalStepCount;           // 运动总步数（每周）
    public float totalPoint;               // 达成点数（每周）
    public List<SportModel> sportList;     // 各种运动的记录
}
