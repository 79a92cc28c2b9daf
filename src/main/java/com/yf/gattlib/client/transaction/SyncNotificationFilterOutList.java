/*
 * Sends the notification filter-out list to the band. It pairs a command header that declares a
 * 7-byte payload with the payload built by getData, which is then checksummed.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.message.filter.MessageFilterConfig;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.utils.Verifier;

public class SyncNotificationFilterOutList extends SyncDataTransaction {

    private static final int DATA_LEN = 7;
    public SyncNotificationFilterOutList(OnTransactionCallback cb){
    	setCallback(cb);
    }
    @Override
    protected byte[] getCommand() {
        
        byte[] value = YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPDATE_ANCS_FILTER_CONFIG, DATA_LEN, 0);      
        return value;
    }
    
    @Override
    protected byte[] getData(){
    	byte[] value = new byte[DATA_LEN];
    	
    	MessageFilterConfig filterConfig = GattAppInstance.instance().getMessageFilterConfig();
    	byte[] filterOutlist = filterConfig.getFilterOutList();
    	
    	int len = filterOutlist.length;
    	// At most 6 list bytes are copied, so index 6 is never written by the copy. A 4-byte list
    	// fills indexes 0 to 3 and leaves 4 and 5 zero, while a 9-byte list is cut to its first 6
    	// bytes.
    	if(len > 6) len = 6;
    	System.arraycopy(filterOutlist, 0, value, 0, len);
    	Verifier.addChecksumToEnd(value);
    	
    	return value;
    }
}
