/*
 * Keeps a running mean of timestamped samples that must arrive in strictly increasing time order;
 * the mean is cached until the next accepted sample and carries the newest sample's time.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Timed;

public class Avg {
	
	private long count;
	private double sum;
	private Timed<Double> cachedAvg;
	private Timed<Double> lastValue;
	
	public Avg() {
		this.count = 0;
		this.sum = 0;
	}
	
	public boolean add(Timed<Double> d) {
		// Rejects equal or older times: samples 2 at t1 and 4 at t2 give a mean of 3 stamped t2,
		// and a second sample at t2 returns false.
		if ((lastValue != null) && (d.getTime().compareTo(lastValue.getTime()) <= 0)) {
			return false;
		}
		sum += d.getValue().doubleValue();
		++count;
		lastValue = d;
		cachedAvg = null;
		return true;
	}
	
	public boolean add(TimeInstant time, double value) {
		return add(new Timed<Double>(time, value));
	}
	
	public Timed<Double> getAvg() {
		if ((cachedAvg == null) && (count > 0)) {
			double avg = sum / count;
			cachedAvg = new Timed<Double>(getLastValue().getTime(), avg);
		}
		return cachedAvg;
	}
	
	public double getAvg(double def) {
		Timed<Double> t = getAvg();
		return (t != null) ? t.getValue() : def;
	}
	
	public long getCount() {
		return count;
	}
	
	public Timed<Double> getLastValue() {
		return lastValue;
	}
	
}
