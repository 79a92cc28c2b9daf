/*
 * Holds what one daily list row shows: an icon resource, a percent string, a value string, a time
 * string and a flag for whether the percent is shown.
 */
package com.yf.gattlib.db.daliy.modes;

public class DailyItemModel
{
    /**
     * An Android resource id held as a plain int; it stays 0 until setIconRes is called.
     */
    private int iconRes;
    /**
     * 当日目标达到的百分比
     */
    private String mPercent;
    /**
     * ST检测结果，心率值
     */
    private String valueStr;
    /**
     * 检测时刻
     */
    private String time;
    /**
     * 是否显示百分比
     */
    private boolean isShowPercent = false;
    
    public int getIconRes()
    {
        return iconRes;
    }
    
    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }
    
    /**
     * The flag starts false, so the percent stays hidden unless setShowPercent(true) is called.
     */
    public boolean isShowPercent()
    {
        return isShowPercent;
    }
    
    public void setShowPercent(boolean isShowPercent)
    {
        this.isShowPercent = isShowPercent;
    }
    
    public String getValueStr()
    {
        return valueStr;
    }
    
    public void setValueStr(String valueStr)
    {
        this.valueStr = valueStr;
    }
    
    public String getTime()
    {
        return time;
    }
    
    public void setTime(String time)
    {
        this.time = time;
    }
    
    /**
     * The accessor names drop the field's m prefix: getPercent and setPercent read and write
     * mPercent.
     */
    public String getPercent()
    {
        return mPercent;
    }
    
    public void setPercent(String percent)
    {
        mPercent = percent;
    }
    
}
