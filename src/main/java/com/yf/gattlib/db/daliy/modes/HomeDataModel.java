/*
 * Adds a day's home summary to the inherited nullable pk: sleep time, steps, distance, calories
 * and two happen-date strings.
 */
package com.yf.gattlib.db.daliy.modes;

public class HomeDataModel extends IdModel {
	private static final long serialVersionUID = -5266681628284032679L;
	
	public int sleepTotalTime;
	public int stepCount;
	public int distance;
	public int calories;
	public String sleepHappenDate;// yyyyMMdd_HHmmss
	public String activityHappenDate;
	
	
	
	
}
