package com.yf.gattlib.notification;

import java.io.Serializable;
import java.util.Objects;

/**
 * What is shown of a notification: title, message, category, id and package. Two contents with
 * the same values are equal (TimeFilter drops a repeat).
 */
public class NotificationContent implements Serializable {
	public String title;
	public String message;
	public byte categoryId;
	public int id;
	public String packageName;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof NotificationContent)) {
			return false;
		}
		NotificationContent other = (NotificationContent) o;
		return categoryId == other.categoryId && id == other.id && Objects.equals(title, other.title)
				&& Objects.equals(message, other.message) && Objects.equals(packageName, other.packageName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, message, categoryId, id, packageName);
	}
}
