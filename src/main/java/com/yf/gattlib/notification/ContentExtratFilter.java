package com.yf.gattlib.notification;

import android.app.Notification;

/**
 * Fills the content (title, message, id, package) from the source notification's title and
 * text, or its ticker text when it has no text.
 */
public class ContentExtratFilter implements NotificationFilter {

	@Override
	public FilterData filter(FilterData filterData) {
		NotificationSource source = filterData.mSource;
		if (source == null) {
			return filterData;
		}
		NotificationContent content = new NotificationContent();
		content.id = source.getId();
		content.packageName = source.getPackageName();
		Notification notification = source.getNotification();
		if (notification != null) {
			CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
			CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text == null) {
				text = notification.tickerText;
			}
			content.title = title == null ? null : title.toString();
			content.message = text == null ? null : text.toString();
		}
		filterData.mDestContent = content;
		return filterData;
	}
}
