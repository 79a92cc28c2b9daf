/*
 * Rejects a notification whose message contains one of several fixed phrases or a digit followed
 * by a percent sign. It returns null, which ends the chain and the broadcast.
 */
package com.yf.gattlib.notification;

import android.content.Context;

import com.yf.gattlib.application.GattAppInstance;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//过滤
public class MsgFilter implements NotificationFilter{
	Context context = GattAppInstance.instance().getApplication();

	@Override
	public FilterData filter(FilterData data) {
		
		String filterMsgOne = "Touch for more information";
		String filterMsgTwo = "正在运行";
		String filterMsgThree = ":下载";
		String filterMsg4 ="后台运行";
		
		if(!FilterData.isEmpty(data)){
			String msgContent = data.mDestContent.message;
			// Checks run in order, and the first match returns null.
			if(msgContent.contains(filterMsgOne)){
				return null;
			}else if(msgContent.contains(filterMsgTwo)){
				return null;
			}else if(msgContent.contains(filterMsgThree)){
				return null;
			}else if(isDownloadProgress(msgContent)){
				return null;
			}else if(msgContent.contains(filterMsg4)){
				return null;
			}
		}
		
		return data;
	}
	/**
	 * 包含类似 12% 或 5% 的下载进度时返回true，以便过滤掉
	 */
	private boolean isDownloadProgress(String str){ 
	    // Any digit followed by % matches: "50%", "5%" and "100%" are all found, so a message like
	    // "save 3% now" is dropped too.
	    Pattern pattern = Pattern.compile("[0-9][0-9]%");  
	    Matcher matcher = pattern.matcher(str);
	    
	    Pattern pattern2 = Pattern.compile("[0-9]%");  
	    Matcher matcher2 = pattern2.matcher(str);
	    
	    return matcher.find() || matcher2.find();  
	} 


}
