/*
 * Derives an id by XOR-ing the package name's hash code with the notification id.
 */
package com.yf.gattlib.notification;

public final class NotificationIdGeneator {

	public int getNotificationId(NotificationSource ns) {
		return ns.getPackageName().hashCode() ^ ns.getId();
	}
}
