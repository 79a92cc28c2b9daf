/*
 * Single notification that VersionChecker sends when its check finishes, on either of its paths.
 */
package com.yf.gattlib.ota;

public interface CheckCallback {
	public void onChecked();
}
