/*
 * Replaces each non-empty notification's title with the installing app's label.
 */
package com.yf.gattlib.notification;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yf.gattlib.application.GattAppInstance;

public class TitleFilter implements NotificationFilter {

    private PackageManager mPm;

    public TitleFilter() {
        mPm = GattAppInstance.instance().getApplication().getPackageManager();
    }

    // Uses the app label as title and merges the original title into the message
    @Override
    public FilterData filter(FilterData filterData) {
        boolean isEmpty = FilterData.isEmptyResult(filterData);
        try {
            if (!isEmpty) {
                ApplicationInfo ai = mPm.getApplicationInfo(filterData.mSource.getPackageName(), 0);
                String title = ai.loadLabel(mPm).toString();
                // Title "Sender" with message "hi" becomes message "Sender:hi". If the message
                // already contains the title, or the two are equal, the message is left as it is.
                if (!filterData.mDestContent.title.equals(filterData.mDestContent.message) &&
                        !filterData.mDestContent.message.contains(filterData.mDestContent.title.trim())) {
                    // If the title already contains the message, for example title "Sender: hi"
                    // and message "hi", the title becomes the message so the text does not appear
                    // twice.
                    if (filterData.mDestContent.title.contains(filterData.mDestContent.message.trim())) {
                        filterData.mDestContent.message = filterData.mDestContent.title;
                    } else {
                        filterData.mDestContent.message =
                                filterData.mDestContent.title + ":" + filterData.mDestContent.message;
                    }
                }
                filterData.mDestContent.title = title;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return filterData;
    }
}
