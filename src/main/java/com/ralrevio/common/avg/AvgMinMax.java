/*
 * Feeds every sample to an Avg, a Max and a Min and exposes their results; the count and last
 * value come from the Avg alone.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Timed;

public class AvgMinMax {
	
	private final Avg avg;
	private final Max max;
	private final Min min;
	
	public AvgMinMax() {
		this.avg = new Avg();
		this.max = new Max();
		this.min = new Min();
	}
	
	public boolean add(Timed<Double> d) {
		boolean result = false;
		// The |= form lets all three trackers see the sample; the result is true if any of them
		// took it, and Max or Min may take a sample that Avg rejected for its time.
		result |= avg.add(d);
		result |= max.add(d);
		result |= min.add(d);
		return result;
	}
	
	public boolean add(TimeInstant time, double value) {
		return add(new Timed<Double>(time, value));
	}
	
	public Timed<Double> getAvg() {
		return avg.getAvg();
	}
	
	public double getAvg(double def) {
		return avg.getAvg(def);
	}
	
	public long getCount() {
		return avg.getCount();
	}
	
	public Timed<Double> getLastValue() {
		return avg.getLastValue();
	}
	
	public Timed<Double> getMax() {
		return max.getMax();
	}
	
	public double getMax(double def) {
		return max.getMax(def);
	}
	
	public Timed<Double> getMin() {
		return min.getMin();
	}
	
	public double getMin(double def) {
		return min.getMin(def);
	}

}
