package com.ralrevio.connector.util.threading;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Calls onPoll on the main looper every period while started. The first call comes one period
 * after (re)start, or at once when restarted with runFirstNow.
 */
public abstract class Poller {

	private final Handler handler = new Handler(Looper.getMainLooper());

	private volatile long periodMs;
	private volatile boolean running;
	private volatile long startedAtMs;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			synchronized (Poller.this) {
				if (!running) {
					return;
				}
				// Scheduled before onPoll, so a stop() inside onPoll cancels it.
				handler.removeCallbacks(this);
				handler.postDelayed(this, periodMs);
			}
			onPoll();
		}
	};

	public Poller(long periodMs) {
		this.periodMs = periodMs;
	}

	protected abstract void onPoll();

	/**
	 * Starts polling unless already running.
	 */
	public synchronized void start() {
		if (!running) {
			begin(false);
		}
	}

	public synchronized void stop() {
		running = false;
		handler.removeCallbacks(tick);
	}

	public void restart() {
		restart(false);
	}

	/**
	 * Stops and starts again, with the poll count back at zero.
	 */
	public synchronized void restart(boolean runFirstNow) {
		stop();
		begin(runFirstNow);
	}

	/**
	 * Takes effect from the next scheduled poll.
	 */
	public synchronized void setPollTimeMs(long periodMs) {
		this.periodMs = periodMs;
		if (running) {
			handler.removeCallbacks(tick);
			handler.postDelayed(tick, periodMs);
		}
	}

	/**
	 * Whole seconds since the last start or restart, whatever the period.
	 */
	public long getPollCountSec() {
		return (SystemClock.elapsedRealtime() - startedAtMs) / 1000;
	}

	private void begin(boolean runFirstNow) {
		running = true;
		startedAtMs = SystemClock.elapsedRealtime();
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, runFirstNow ? 0 : periodMs);
	}
}
