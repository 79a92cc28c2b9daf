package com.yf.gattlib.db.daliy.modes;

import java.util.List;

/**
 * Weekly summary; activity holds the seven daily entries as EveryWeekParamModel items.
 */
public class EveryWeekResponse {
    private static final long serialVersionUID = 1493214664167233860L;
    public String dateStr;   // 日期  YMD
    public float totalPoint;    // 达成点数   如 1000分
    public float targetPoint;   // 目标点数
    public float maxPoint;    // 最大点数
    public List<EveryWeekParamModel> activity; // 七天数据
}
