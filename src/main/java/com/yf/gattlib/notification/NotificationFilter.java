/*
 * A single pass in a chain that rewrites or blanks FilterData.
 */
package com.yf.gattlib.notification;

public interface NotificationFilter {
	public FilterData filter(FilterData filterData);
}
