/*
 * Holds one step count and its activity type, where 1 means walking and 0 means no activity.
 */
package com.yf.gattlib.db.daliy.modes;

public class PedometerDataItemModel
{
	/**
	 * 运动类型<br>
	 * 1 走动<br>
	 * 0 无行为
	 */
	public int sportType;

	public int stepCount;
	public PedometerDataItemModel(){
		
	}
	
	/**
	 * The arguments come in the order step count, then sport type, which is the reverse of the
	 * field order above.
	 */
	public PedometerDataItemModel(int stepCount, int sportType) {
		super();
		this.stepCount = stepCount;
		this.sportType = sportType;
	}
	
	
}
