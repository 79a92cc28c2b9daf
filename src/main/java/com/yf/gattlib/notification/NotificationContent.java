package com.yf.gattlib.notification;

import java.io.Serializable;

/**
 * What is shown of a notification: title, message, category, id and package.
 */
public class NotificationContent implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String message;
	public byte categoryId;
	public int id;
	public String packageName;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof NotificationContent)) {
			return false;
		}
		NotificationContent other = (NotificationContent) o;
		return categoryId == other.categoryId && id == other.id && equal(title, other.title)
				&& equal(message, other.message) && equal(packageName, other.packageName);
	}

	@Override
	public int hashCode() {
		int result = title == null ? 0 : title.hashCode();
		result = 31 * result + (message == null ? 0 : message.hashCode());
		result = 31 * result + categoryId;
		result = 31 * result + id;
		result = 31 * result + (packageName == null ? 0 : packageName.hashCode());
		return result;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
