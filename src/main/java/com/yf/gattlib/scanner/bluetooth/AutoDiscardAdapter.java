/*
 * List adapter of scanned BLE devices that prunes stale entries on a timer. addDevice inserts a
 * device, or replaces it in place by device identity. startAutoDiscard posts a repeating task that
 * removes entries through a Discarder or by age, and notifies the view only on removal.
 */
package com.yf.gattlib.scanner.bluetooth;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AutoDiscardAdapter extends BaseAdapter {

	protected List<BleDevice> mLeDevices = new ArrayList<BleDevice>();
	private Handler mHandler;
	private Runnable mRunnable;
	private Discarder mDiscarder;

	public interface Discarder {
		public boolean needDiscarder(BleDevice device);
	}

	public AutoDiscardAdapter() {
		// Binds to the constructing thread's Looper, and pruning runs on that thread.
		mHandler = new Handler();
	}

	public void setDiscarder(Discarder discarder) {
		this.mDiscarder = discarder;
	}

	public void startAutoDiscard(long lifeTimeMs) {
		if (lifeTimeMs <= 1000) {
			lifeTimeMs = 1000;
		}
		final long slifeTimeMs = lifeTimeMs;
		mRunnable = new Runnable() {
			@Override
			public void run() {
				boolean changed = false;

				for (Iterator<BleDevice> itr = mLeDevices.iterator(); itr.hasNext();) {
					if (mDiscarder != null) {
						if (mDiscarder.needDiscarder(itr.next())) {
							itr.remove();
							changed = true;
						}
					} else if (System.currentTimeMillis() - itr.next().mAddedTime > slifeTimeMs) {
						itr.remove();
						changed = true;
					}
				}

				if (changed) {
					notifyDataSetChanged();
				}

				// The task reposts only while it is still current, so a stop or a newer start ends
				// this loop.
				if (mRunnable == this) {
					mHandler.postDelayed(this, slifeTimeMs);
				}
			}
		};
		mHandler.postDelayed(mRunnable, lifeTimeMs);
	}

	public void stopAutoDiscard() {
		if (mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
		}
		mRunnable = null;
	}

	public void addDevice(BleDevice device) {
		int index = mLeDevices.indexOf(device);
		if (-1 == index) {
			mLeDevices.add(device);
		} else {
			mLeDevices.set(index, device);
		}
	}

	public BleDevice getDevice(int position) {
		return mLeDevices.get(position);
	}

	public void clear() {
		mLeDevices.clear();
	}

	@Override
	public int getCount() {
		return mLeDevices.size();
	}

	@Override
	public Object getItem(int i) {
		return mLeDevices.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}
