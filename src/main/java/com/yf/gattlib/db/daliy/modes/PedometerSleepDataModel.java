/*
 * Describes one sleep segment: a type, start and end time strings, an int interval and an address
 * string.
 */
package com.yf.gattlib.db.daliy.modes;

public class PedometerSleepDataModel
{
	public int type;
	public String startTime;
	public String endTime;
	public int interval;
	public String address;
}
