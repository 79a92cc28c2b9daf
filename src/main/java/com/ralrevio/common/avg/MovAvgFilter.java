/*
 * Smooths timestamped samples over a window of the last size values, dropping the trim lowest and
 * trim highest before averaging. add keeps samples in time order, updates smooth and keeps the
 * previous smooth for delta queries, and reset clears all state.
 */
package com.ralrevio.common.avg;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.datatypes.Timed;
import com.ralrevio.common.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MovAvgFilter extends Filter {
	
	private static final Logger log = new Logger("MovAvg");
	
	private final int size;
	private final int trim;
	private final List<Timed<Double>> values;
	
	private Timed<Double> smooth;
	private Timed<Double> prevSmooth;
	private int count;
	
	public MovAvgFilter(int size, int trim) {
		count = 0;
		values = new ArrayList<Timed<Double>>();
		
		if (size <= 0) throw new IllegalArgumentException("Invalid MA size " + size);
		// At least one value must survive trimming: size 5 with trim 2 leaves one value, while
		// trim 3 is rejected.
		if ((size - trim - trim) <= 0) throw new IllegalArgumentException("All values will trimmed");
		
		this.size = size;
		this.trim = trim;
	}
	
	@Override
	public Timed<Double> add(Timed<Double> d) {
		Timed<Double> lastValue = getLastValue();
		
		// A sample that is not strictly newer than the window's newest is ignored, and the current
		// smooth is returned unchanged.
		if ((lastValue == null) || (d.getTime().compareTo(lastValue.getTime()) > 0)) {
			// Evicts the oldest samples so the window holds at most size values after the append.
			while ((values.size() + 1) > size) {
				values.remove(0);
			}
			values.add(d);
			
			double sum = 0;
			
			List<Timed<Double>> filtered = trimExtremes(values, trim);
			for (Timed<Double> val : filtered) {
				sum += val.getValue().doubleValue();
			}
			
			prevSmooth = smooth;
			// With size 5, trim 1 and window 1,2,3,10,4, the sorted list 1,2,3,4,10 is trimmed to
			// 2,3,4, giving a smooth of 3.
			smooth = new Timed<Double>(getLastValue().getTime(), sum / filtered.size());
			
			// count keeps growing past size because it counts accepted samples, not the window
			// length.
			++count;
		}
		return smooth;
	}
	
	public Timed<Double> getAvg() {
		return getSmooth();
	}
	
	public double getAvgValue(double def) {
		return (smooth != null) ? smooth.getValue() : def;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	public Double getLastAvgDelta() {
		return getSmoothDelta();
	}
	
	public TimePeriod getLastTimeDelta() {
		return getTimeDelta();
	}
	
	@Override
	public Timed<Double> getLastValue() {
		return (values.size() > 0) ? values.get(values.size()-1) : null;
	}
	
	@Override
	public Timed<Double> getPrevSmooth() {
		return prevSmooth;
	}

	@Override
	public Timed<Double> getSmooth() {
		return smooth;
	}
	
	@Override
	public void reset() {
		smooth = null;
		prevSmooth = null;
		values.clear();
		count = 0;
	}
	
	private static List<Timed<Double>> trimExtremes(final List<Timed<Double>> in, int trim) {
		if (in.isEmpty()) {
			throw new AssertionError();
		}
		
		if (trim <= 0) {
			// Trim count is 0, so keep all items
			return in;
		}
		
		List<Timed<Double>> s = new ArrayList<Timed<Double>>(in);
		
		Collections.sort(s, new TimedValueComparator());
		
		// Remove the lowest and the highest value, trim times
		for (int t = 0; t < trim; t++) {
			try {
				s.remove(0);
				s.remove(s.size() - 1);
			}
			catch (IndexOutOfBoundsException e) {
				// Nothing left to remove
				break;
			
			}
		}
		
		return s.isEmpty() ? in : s;
	}
	
	private static class TimedValueComparator implements Comparator<Timed<Double>> {

		@Override
		public int compare(Timed<Double> lhs, Timed<Double> rhs) {
			return Double.compare(lhs.getValue().doubleValue(), rhs.getValue().doubleValue());
		}
		
	}
	
}
