/*
 * When a desired id is given, clears the source if its generated id differs. It runs first on
 * fresh data with no content, so the chain then stops.
 */
package com.yf.gattlib.notification;

public class IdFilter implements NotificationFilter{
	
	private NotificationIdGeneator mNotificationIdGeneator;
	
	public IdFilter(){
		mNotificationIdGeneator = new NotificationIdGeneator();
	}

	@Override
	public FilterData filter(FilterData data) {
	
		// A desired id of 0 skips matching.
		if(data.mDesiredId != 0){
			int currId = mNotificationIdGeneator.getNotificationId(data.mSource);
			if(currId != data.mDesiredId){
				data.mSource = null;
			}
		}
		
		return data;
	}


}
