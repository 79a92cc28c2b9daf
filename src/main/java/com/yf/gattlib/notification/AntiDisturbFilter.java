/*
 * Drops a notification during the quiet period: begin and end times are read fresh on each call,
 * and a match returns the shared empty result instead of the data.
 */
package com.yf.gattlib.notification;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.utils.DateUtil;
import com.yf.gattlib.utils.MyLog;

/**
 * 消息防打扰过滤
 *
 */
public class AntiDisturbFilter implements NotificationFilter{

	@Override
	public FilterData filter(FilterData data) {
		
		String beginTime = GattAppInstance.instance().getFilterBeginTime();
		String endTime = GattAppInstance.instance().getFilterEndTime();
		
		MyLog.e("AntiDisturbFilter beginTime="+beginTime+",endTime="+endTime);
		
		// Outside the range the data passes on unchanged.
		boolean inTime = DateUtil.inTimeRange(beginTime, endTime);
		if(inTime){
			return FilterData.sEmptyData;
		}
		
		
		return data;
	}	

}
