/*
 * Start/stop contract shared by receiver-based watchers, given a registering Context.
 */
package com.yf.gattlib.monitor;

import android.content.Context;

public interface Monitor {
	void startMonitor(Context context);
	void stopMonitor(Context context);
}
