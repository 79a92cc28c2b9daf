/*
 * Holds a notification with its id and package name. The values are either copied from a
 * StatusBarNotification or filled in through setters after the no-argument constructor.
 */
package com.yf.gattlib.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

public final class NotificationSource {
	private Notification mNotification;
	private int mId;
	private String mPackageName;

	/**
	 * Leaves the notification and package name null and the id 0 until the setters are called.
	 */
	public NotificationSource() {

	}

	public NotificationSource(StatusBarNotification sbn) {
		mNotification = sbn.getNotification();
		mId = sbn.getId();
		mPackageName = sbn.getPackageName();
	}

	public Notification getNotification() {
		return mNotification;
	}

	public void setNotification(Notification notification) {
		this.mNotification = notification;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}
}
