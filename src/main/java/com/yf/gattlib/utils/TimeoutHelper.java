/*
 * Schedules one-shot timeout callbacks on one shared background thread. Each timeout is a delayed
 * message whose what field holds its index and whose obj holds the listener, and the handler calls
 * onTimeout with that index when the delay ends. Indices come from an internal negative counter or
 * from the caller as positive ids, and a return of 0 means the request was refused.
 */
package com.yf.gattlib.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public final class TimeoutHelper {

    public interface OnTimeoutListener {
        void onTimeout(int index);
    }

    private HandlerThread mTimeoutThread = new HandlerThread("yf time out");

    private Handler mTimeoutHandler;

    private int mTimeoutIndex;

    public static TimeoutHelper instance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final TimeoutHelper instance = new TimeoutHelper();
    }

    private TimeoutHelper() {
        mTimeoutThread.start();
        mTimeoutIndex = Integer.MIN_VALUE;

        // Bound to the background thread's looper, so listeners run there rather than on the
        // caller's thread.
        mTimeoutHandler = new Handler(mTimeoutThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ((OnTimeoutListener) msg.obj).onTimeout(msg.what);
            }
        };
    }

    // Generated indices stay negative so they never clash with caller-chosen positive ids.
    private synchronized int obtainTimeoutIndex() {
        // Counting starts at Integer.MIN_VALUE + 1; after -1 the next step gives 0, which is reset
        // to MIN_VALUE, so 0 is never handed out.
        ++ mTimeoutIndex;

        if (mTimeoutIndex >= 0) {
            mTimeoutIndex = Integer.MIN_VALUE;
        }

        return mTimeoutIndex;
    }

    private int createTimeout(int index, long time, OnTimeoutListener l) {
        Message msg = new Message();
        msg.what = index;
        msg.obj = l;
        mTimeoutHandler.sendMessageDelayed(msg, time);
        return msg.what;
    }

    public int addTimeout(long time, OnTimeoutListener l) {
        int index = obtainTimeoutIndex();

        if (l == null || time < 1) {
            return 0;
        }

        return createTimeout(index, time, l);
    }

    public int addTimeout(int timeoutIndex, long time, OnTimeoutListener l) {
        if (timeoutIndex <= 0 || l == null || time < 1) {
            return 0;
        }

        return createTimeout(timeoutIndex, time, l);
    }

    public void removeTimeout(int index) {
        // A null listener matches any queued message with this index, so every timeout sharing it
        // is cancelled.
        removeTimeout(index, null);
    }

    public void removeTimeout(int index, OnTimeoutListener l) {
        mTimeoutHandler.removeMessages(index, l);
    }

}
