/*
 * Remembers the sample with the greatest value seen, ignoring time order; getMax(def) gives def
 * until a sample arrives.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Timed;

public class Max {
	
	private Timed<Double> max;
	
	public Max() {
		max = null;
	}
	
	public boolean add(Timed<Double> d) {
		// The strict comparison keeps the earlier sample on ties, and the return value says
		// whether the maximum changed.
		if ((max == null) || (d.getValue().doubleValue() > max.getValue().doubleValue())) {
			max = d;
			return true;
		}
		return false;
	}
	
	public boolean add(TimeInstant time, double value) {
		return add(new Timed<Double>(time, value));
	}
	
	public Timed<Double> getMax() {
		return max;
	}
	
	public double getMax(double def) {
		return (max != null) ? max.getValue() : def;
	}
	
}
