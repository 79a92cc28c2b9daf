/*
 * Runs filters in the order they were added, giving each one the result of the previous one. It
 * stops early once the data becomes empty and returns the last result, which may be null.
 */
package com.yf.gattlib.notification;

import com.yf.gattlib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class FilterChain implements NotificationFilter{
	private static final String TAG = FilterChain.class.getSimpleName();
	
	private List<NotificationFilter> mChain;
	
	public FilterChain(){
		mChain = new ArrayList<NotificationFilter>(); 
	}
	
	public void addFiler(NotificationFilter filter){
		mChain.add(filter);
	}
	
	@Override
	public FilterData filter(FilterData data) {
		FilterData nextData = data;
		
		for(NotificationFilter filter : mChain){
			
			// Uses isEmpty, not isEmptyResult, so data that still has a source but no content yet
			// keeps going to later filters.
			if(FilterData.isEmpty(nextData))
				break;
			
			
			MyLog.d(TAG, "filter, " + String.valueOf(filter.getClass()));
			// The guard keeps the log line from dereferencing content that has not been built yet.
			if(!FilterData.isEmptyResult(nextData)){
				MyLog.d(TAG, "filter, " + nextData.mDestContent.title + ",," + nextData.mDestContent.message);
			}
			
			nextData = filter.filter(nextData);
			
		}
		
		return nextData;
	}

}
