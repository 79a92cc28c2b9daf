/*
 * Hook that GattAppInstance.onActivityCreated forwards each reported activity to when a callback
 * is registered.
 */
package com.yf.gattlib.application;

import android.app.Activity;

public interface OnActivityCreatedCallback {
    void onActivityCreated(Activity activity);
}
