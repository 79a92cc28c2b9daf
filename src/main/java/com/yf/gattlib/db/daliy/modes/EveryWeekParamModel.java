/*
 * Pairs a weekday number string, with 1 for Monday, and a float point count for that day.
 */
package com.yf.gattlib.db.daliy.modes;

public class EveryWeekParamModel {

	private static final long serialVersionUID = 51221738508110555L;
	/**
	 * 周几,1==周一，2==周二, 以此类推
	 */
	 public String weekName;
	 /**
	  * 达成点数
	  */
     public float pointCount;

}
