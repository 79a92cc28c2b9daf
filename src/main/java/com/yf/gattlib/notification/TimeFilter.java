/*
 * Drops repeated notifications. It remembers the action flag, content and time of the last
 * notification it let through.
 */
package com.yf.gattlib.notification;

import android.text.TextUtils;

public class TimeFilter implements NotificationFilter {

	private String mLastFlag;
	private NotificationContent mLastNotificationContent;
    private long mLastTime;

    // Drops a notification identical to the previous one within 10 seconds
    @Override
	public FilterData filter(FilterData filterData) {
        // Items with no content, or with a nonzero desired id, always pass and do not update the
        // remembered state.
        if (filterData.mDestContent == null || filterData.mDesiredId != 0) {
            return filterData;
        }
        // An empty or null mActionFlag never counts as a match here, so such items are never
        // treated as repeats.
        if (!TextUtils.isEmpty(mLastFlag)
                && mLastFlag.equals(filterData.mActionFlag)
                && mLastNotificationContent != null
                && filterData.mDestContent.equals(mLastNotificationContent)
                && mLastTime + 10000 > System.currentTimeMillis()) {
            // The time is not reset on a drop, so the window runs from the first copy. With a copy
            // at 0 s, one at 6 s is dropped, but one at 12 s passes because 0 + 10000 > 12000 is
            // false.
            filterData.mDestContent = null;
        } else {
            mLastFlag = filterData.mActionFlag;
            mLastNotificationContent = filterData.mDestContent;
            mLastTime = System.currentTimeMillis();
        }
        return filterData;
    }
}
