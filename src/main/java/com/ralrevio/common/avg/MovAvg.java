/*
 * Same trimmed moving average as MovAvgFilter, with size and trim unchanged.
 */
package com.ralrevio.common.avg;

public class MovAvg extends MovAvgFilter {
	
	public MovAvg(int size, int trim) {
		super(size, trim);
	}
	
}
