/*
 * Restores today's activity totals on the band after a firmware update. It runs only while a sync
 * flag is set and the stored update date equals today. getOnedayData asks the device controller
 * for today's totals. The read callback compares them with the local database and, when the band
 * reports fewer steps, builds a summed record that syncPedometerData writes back with setStep.
 * When that write finishes, the stored update date is cleared and the held transaction is
 * cancelled. The settings and database helpers are created in getOnedayData and used later by the
 * callbacks, so getOnedayData must run first.
 */
package com.yf.gattlib.client.transaction;

import android.text.TextUtils;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.config.GattSettings;
import com.yf.gattlib.db.daliy.DailyDataBaseUtilOneMethod;
import com.yf.gattlib.db.daliy.modes.PedometerDataMode;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.utils.DateUtil;
import com.yf.gattlib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 固件升级后，将当天的活动数据设置到手环中。
 * 
 *
 */
public class SetStepUtil {
    private String TAG = SetStepUtil.class.getSimpleName();
    private DailyDataBaseUtilOneMethod dailyDataBaseUtil;// 当前活动数据库处理类
    private GattSettings gattSettings;// 配置读取
    /**
     * Summed record built by the read callback and sent by syncPedometerData; it stays null until
     * the band reports fewer steps than the database.
     */
    private PedometerDataMode returnPedometerData;
    private PedometerDataMode tempDBData;
    /**
     * Set when a summed record is ready and reset only by handlerTransaction after a finished
     * setStep.
     */
    private boolean isRunReturnData = false;
    private DeviceTransaction transactionForSetStep;
    
    private GattAppInstance mAppInstance;
    public SetStepUtil(GattAppInstance gattAppInstance){
   	 this.mAppInstance = gattAppInstance;
   }
    
	/**
	 * 固件升级后获取今天的活动数据
	 */
	public void getOnedayData(){
		// 升级后获取相应的活动数据
    	gattSettings = new GattSettings(mAppInstance.getApplication());
    	boolean isReturnData = gattSettings.getBoolean("SYNC_SET_STEP", false);
    	String makeStepStartDate = gattSettings.getString("FIRMER_UPDATE_DATE", "");
    	// Requires a non-empty stored date equal to today's date string, so an update recorded on
    	// another day never triggers the sync.
    	boolean isStarUpdateToday = (!TextUtils.isEmpty(makeStepStartDate) && makeStepStartDate.equals(DateUtil.getThisDate())) ? true : false;
    	MyLog.e(TAG+" Is running setStep? = "+(isReturnData && isStarUpdateToday ? true : false));
    	if(isReturnData && isStarUpdateToday){
    		try {
    			dailyDataBaseUtil = new DailyDataBaseUtilOneMethod(mAppInstance.getApplication());
    			List<Integer> dateOffSets = new ArrayList<Integer>();
        		// Offset 0 selects today only, so onReadTotalOneDate is expected for the current
        		// day.
        		dateOffSets.add(0);
    			mAppInstance.getDeviceController().getTotalExerciseData(onReadTotalDataCallbackListener, dateOffSets);
			} catch (DeviceControlException e) {
				MyLog.tr(e);
				MyLog.e(TAG+" e = "+e.toString());
			}
    	}
	}
	
    /** 同步手环数据回调 */
    private GetTotalExerciseDataTransaction.OnReadTotalDataCallback onReadTotalDataCallbackListener = new GetTotalExerciseDataTransaction.OnReadTotalDataCallback(){

		@Override
		public void onReadTotalDataTimeout() {
			MyLog.i(TAG+" onReadTotalDataTimeout ");
		}

		@Override
		public void onReadTotalDataStart() {
			MyLog.i(TAG+" onReadTotalDataStart ");
		}

		@Override
		public void onReadTotalDataFinish() {
			MyLog.i(TAG+" onReadTotalDataFinish ");
			syncPedometerData();
		}

		@Override
		public void onReadTotalDataFail() {
			MyLog.i(TAG+" onReadTotalDataFail ");
		}

		@Override
		public void onReadTotalOneDate(int stepCount, int calories,
				int distance, int totalTime, int happenDateIndex,
				String address) {
			String happenDate = DateUtil.getDateString(happenDateIndex); 
			MyLog.i(TAG + "Translaction onReadTotalOneDate stepCount=" + stepCount + ",calories=" + calories + ",distance=" + distance + ",happenDate=" + happenDate);
            // 手环返回的步数少于本地数据库时,将手环数据与本地数据库的数据累加
            tempDBData = dailyDataBaseUtil.getActivityByDate(happenDate);
            // Example: the band reports 300 steps and the database holds 1200; since 300 < 1200,
            // the record to send holds 1500 steps. If the band reports 1200 or more, nothing is
            // built and the finish callback sends nothing.
            if(stepCount < tempDBData.stepCount){
            	isRunReturnData = true;
            	returnPedometerData = new PedometerDataMode();
                returnPedometerData.stepCount = tempDBData.stepCount+stepCount;
                returnPedometerData.calories =tempDBData.calories + calories;
                returnPedometerData.distance = tempDBData.distance + distance;
                returnPedometerData.totalTime = tempDBData.totalTime + totalTime;
                returnPedometerData.happenDate = happenDate;
                MyLog.i(TAG + "Sum stepCount = " + returnPedometerData.stepCount + ", calories = " + returnPedometerData.calories + ", distance = " + returnPedometerData.distance);  
            }
		}
    	
    };
    
    private void syncPedometerData(){
    	// Sends only when the read built a non-zero summed record; if the band is disconnected,
    	// the write is skipped without any callback.
    	if(isRunReturnData && returnPedometerData != null && returnPedometerData.stepCount != 0){
    		MyLog.e(TAG+" Start runinng syncPedometerData stepCount  = "+returnPedometerData.stepCount+",calories = "+returnPedometerData.calories+", distance = "+returnPedometerData.distance);
    		if(GattAppInstance.instance().getGattInstance().isConnected()){
    			try {
    				transactionForSetStep = GattAppInstance.instance().getDeviceController().setStep(onSetStepCallback, returnPedometerData.stepCount, returnPedometerData.distance, returnPedometerData.calories, returnPedometerData.totalTime);
				} catch (DeviceControlException e) {
					MyLog.e(TAG+" syncPedometerData setStep Exception");
					e.printStackTrace();
				}
    		}
    	} 
    }
    
    private SetStepTransaction.OnSetStepCallback onSetStepCallback = new SetStepTransaction.OnSetStepCallback() {
		
		@Override
		public void onSetStepTimeout() {
			MyLog.i(TAG+" onSetStepTimeout ");
		}
		
		@Override
		public void onSetStepStart() {
			MyLog.i(TAG+" onSetStepStart ");
		}
		
		@Override
		public void onSetStepFinish() {
			// Clearing the update date makes later getOnedayData calls on the same day skip the
			// sync.
			gattSettings.putString("FIRMER_UPDATE_DATE", "");
			MyLog.i(TAG+" onSetStepFinish");
			handlerTransaction();
		}
		
		@Override
		public void onSetStepFail() {
			MyLog.i(TAG+" onSetStepFail ");
		}
	};
	
	private void handlerTransaction(){
		// Resetting the flag keeps a leftover summed record from being sent by a later finish
		// callback; the held setStep transaction is then cancelled and released.
		isRunReturnData = false;
		if(transactionForSetStep != null){
			GattAppInstance.instance().getDeviceController().cancelTransaction(transactionForSetStep);
			transactionForSetStep = null;
		}
	}
    
}
