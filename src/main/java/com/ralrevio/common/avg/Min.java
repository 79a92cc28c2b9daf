/*
 * Remembers the sample with the smallest value seen, ignoring time order; getMin(def) gives def
 * until a sample arrives.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.Timed;

public class Min {
	
	private Timed<Double> min;
	
	public Min() {
		min = null;
	}
	
	public boolean add(Timed<Double> d) {
		// The strict comparison keeps the earlier sample on ties, and the return value says
		// whether the minimum changed.
		if ((min == null) || (d.getValue().doubleValue() < min.getValue().doubleValue())) {
			min = d;
			return true;
		}
		return false;
	}
	
	public boolean add(TimeInstant time, double value) {
		return add(new Timed<Double>(time, value));
	}
	
	public Timed<Double> getMin() {
		return min;
	}
	
	public double getMin(double def) {
		return (min != null) ? min.getValue() : def;
	}
	
}
