/*
 * Groups a list of pedometer items with an id string and a yyyy_MM_dd date; all three fields are
 * public and start null.
 */
package com.yf.gattlib.db.daliy.modes;

import java.util.List;

public class CombineDataModel 
{
    /**
     * 心率服务UUID:ee695000-bf14-4ba6-abf5-31fe937a23fd
     */
    public String mid;
    /**
     * 日期yyyy_MM_dd
     */
    public String date;
    /**
     * 相关数据数组
     */
    public List<PedometerDataItemModel> list;
}
