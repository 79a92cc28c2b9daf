package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Timed;

/**
 * A smoothing filter over timed samples.
 */
public abstract class Filter {

	public abstract Timed<Double> add(Timed<Double> d);

	public abstract int getCount();

	public abstract Timed<Double> getLastValue();

	public abstract Timed<Double> getPrevSmooth();

	public abstract Timed<Double> getSmooth();

	public abstract void reset();

	/**
	 * Change of the smoothed value since the previous one, or null until there are two.
	 */
	public Double getSmoothDelta() {
		Timed<Double> smooth = getSmooth();
		Timed<Double> prev = getPrevSmooth();
		if (smooth == null || prev == null) {
			return null;
		}
		return smooth.getValue() - prev.getValue();
	}

	/**
	 * Time between the previous and the current smoothed value, or null until there are two.
	 */
	public TimePeriod getTimeDelta() {
		Timed<Double> smooth = getSmooth();
		Timed<Double> prev = getPrevSmooth();
		if (smooth == null || prev == null) {
			return null;
		}
		return new TimePeriod(prev.getTime(), smooth.getTime());
	}
}
