/*
 * Passes to subclasses only intents whose explicit package matches the receiving app's own
 * package. Intents with no package set are dropped, and the final onReceive keeps subclasses from
 * skipping this filter.
 */
package com.yf.gattlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BroadcastReceiverInPackage extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context.getPackageName().equals(intent.getPackage())) {
			onReceiveInPackage(context, intent);
		}
	}

	public abstract void onReceiveInPackage(Context context, Intent intent);
}
