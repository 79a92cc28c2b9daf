/*
 * Scans for ANT+ sensors one type at a time, holding an AntPlusSensorAsyncScanner for every
 * AntSensorType value and rotating through them on a Handler. Each tick stops all scanners, moves
 * the index one step with wrap-around, and starts the scanner there. The next tick follows in 3000
 * ms if that start succeeded, 500 ms if not. running and cycleIndex are guarded by the CycleState
 * lock, which the ticks, startScan and stop all take.
 */
package com.ralrevio.connector.conn.stacks.ant.discovery;

import android.content.Context;
import android.os.Handler;

import com.ralrevio.connector.conn.connections.params.ANTSensorConnectionParams.AntSensorType;

class AntSensorCycler extends AntDiscoverer {

	private final Handler handler = new Handler();

	private final Runnable cycleRunnable = new Runnable() {

		@Override
		public void run() {
			synchronized (state) {
				if (state.running) {
					stopScanners();
					
					if (advanceAndStart()) {
						// If postDelayed fails no further tick can run, so running is cleared and
						// isScanning reports false.
						if (!handler.postDelayed(cycleRunnable, 3000)) {
							state.running = false;
						}
					} else {
						if (!handler.postDelayed(cycleRunnable, 500)) {
							state.running = false;
						}
					}
				}
			}
		}
	};

	private class CycleState {
		int cycleIndex;
		boolean running;
		public CycleState() {
			cycleIndex = -1;
			running = false;
		}
	}

	private final CycleState state;

	private final AntPlusSensorAsyncScanner[] scanners;

	AntSensorCycler(Context context, AntDiscoveryListener listener, int initialCycleIndex) {
		super(context, listener);

		state = new CycleState();

		scanners = new AntPlusSensorAsyncScanner[AntSensorType.values().length];
		for (int i = 0; i < scanners.length; i++) {
			scanners[i] = new AntPlusSensorAsyncScanner(AntSensorType.values()[i], listener);
		}

		// Out-of-range values fall back to 0; each tick advances before starting, so the
		// two-argument constructor first runs the scanner at index 1.
		setCycleIndex(initialCycleIndex);
	}

	AntSensorCycler(Context context, AntDiscoveryListener listener) {
		this(context, listener, 0);
	}

	@Override
	void shutdown() {
		stop();
	}

	private void setCycleIndex(int index) {
		synchronized (state) {
			// Both directions wrap to 0: with N scanners, advancing from N-1 asks for N and lands
			// on 0.
			if (index < 0) {
				state.cycleIndex = 0;
			} else if (index >= scanners.length) {
				state.cycleIndex = 0;
			} else {
				state.cycleIndex = index;
			}
		}
	}

	private void stopScanners() {
		synchronized (state) {
			for (AntPlusSensorAsyncScanner scanner : scanners) {
				scanner.stopScan();
			}
		}
	}

	private boolean advanceAndStart() {
		synchronized (state) {
			setCycleIndex(state.cycleIndex+1);
			return scanners[state.cycleIndex].startScan(getContext());
		}
	}

	@Override
	boolean startScan() {
		synchronized (state) {
			if (state.running) {
				return true;
			} else {
				// The first tick is delayed by 3000 ms, so no scanner is running yet when this
				// returns true.
				state.running = handler.postDelayed(cycleRunnable, 3000);
				return state.running;
			}
		}
	}

	@Override
	void stop() {
		synchronized (state) {
			// Pending ticks are removed before scanners stop so no queued tick restarts one.
			handler.removeCallbacksAndMessages(null);
			
			if (state.running) {
				stopScanners();
				state.running = false;
			}
		}
	} 

	@Override
	boolean isScanning() {
		synchronized (state) {
			return state.running;
		}
	}

}
