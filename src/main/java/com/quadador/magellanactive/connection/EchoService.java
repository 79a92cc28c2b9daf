/*
 * Bound Android service that sits in front of the device APIs. It scans through mWahooAPI, then
 * either connects to the saved latest device or reports one found device per type to the
 * registered listeners. Connect, disconnect, sync, profile, goal and firmware calls go to
 * mWahooAPI, mYFAPI or mGloryAPI according to the device's mDeviceType. Connection state lives in
 * mToConnectDevice (pending), mConnectedDevice and mToDisconnectDevice. Internal listener objects
 * registered with mWahooAPI update that state before passing each accepted event on to the user
 * listeners. Scan timeouts and delayed connects are posted to mHandler, and deinit clears all of
 * them.
 */
package com.quadador.magellanactive.connection;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.quadador.magellanactive.connection.EchoBaseInterface.EchoConnectionStatus;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoDeviceConnectionListener;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoDeviceFWUpdateListener;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoDeviceSyncDataListener;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoFWUpdateStatus;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoSyncDataStatus;
import com.quadador.magellanactive.connection.WahooInterface.DisplayOptions;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.util.ArrayList;
import java.util.List;

public class EchoService extends Service {
	private static final String TAG = "echo_EchoService";
	/**
	 * Delay in milliseconds that connectDeviceDelayed waits before connecting to the latest device
	 * once a scan has found it.
	 */
	private static final int CONNECTION_DEFAULT_DELAY = 500;
	/**
	 * 60000 ms scan limit, used when no saved latest device is being looked for.
	 */
	private static final int SCAN_DEVICE_TIMEOUT = 1 * 60 * 1000;
	/**
	 * 10000 ms scan limit, used while scanning for the device restored by connectLatestDevice.
	 */
	private static final int SEARCH_LATEST_DEVICE_TIMEOUT = 10 * 1000;
		
	
	/**
	 * Created when the field is initialised, so it posts to the thread that constructs the
	 * service; it runs mScanTimeoutCheckRun and delayed connects.
	 */
	private Handler mHandler = new Handler();
	private WahooInterface mWahooAPI = null;
	private YFInterface mYFAPI = null;
	private GloryInterface mGloryAPI = null;
	
	
	private EchoDeviceFWUpdateListener mUserFWUpdateListener	 = null;
	/**
	 * User connection listeners; addConnectionListener keeps out duplicates, and each listener
	 * receives every event the internal listener forwards.
	 */
	private ArrayList<EchoDeviceConnectionListener> mUserConnectionListenerList = new ArrayList<EchoDeviceConnectionListener>();
	private EchoDeviceSyncDataListener mUserSyncListener         = null;	
	
	
	private boolean mIsScanning = false;
	private boolean mIsSyncing  = false;
	
	/**
	 * At most one device per type bit from the last scan report, rebuilt by onFoundDevices when no
	 * latest device is set.
	 */
	private ArrayList<EchoDevice> mFoundDeviceList = new ArrayList<EchoDevice>();
	
	/**
	 * Pending connection target, set by connectDevice and cleared on connected/config-loaded,
	 * error, reject, disconnect or disconnectDevice.
	 */
	private EchoDevice mToConnectDevice   = null;
	private EchoDevice mConnectedDevice   = null;
	/**
	 * Remembered by disconnectDevice so the later EchoDeviceDisconnected event for it is still
	 * accepted after the other fields were cleared.
	 */
	private EchoDevice mToDisconnectDevice = null;
	
	/**
	 * While set, scan results are searched for this device instead of being reported, and the
	 * shorter timeout applies; abortScan clears it.
	 */
	private EchoDevice mLatestDevice = null;
	
	/**
	 * Runs when a scan reaches its timeout; user listeners are called directly, bypassing the
	 * internal state handling.
	 */
	private Runnable mScanTimeoutCheckRun = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Scan timout");
			abortScan(); // stop scan and restore to normal
			
			for (EchoDeviceConnectionListener listener : mUserConnectionListenerList) {
				// A null device with EchoDeviceConnectError is the only null-device status the
				// internal listener also accepts, so user listeners must handle a null device
				// here.
				listener.onDeviceConnectionStatusChanged(null, EchoConnectionStatus.EchoDeviceConnectError, 0);
			}
		}
	};
	
	
	/* member function for class itself */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		
		// A new binder per bind; its getService gives clients direct access to this running
		// instance.
		return new ServiceBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d(TAG, "onCreate");
		
		init();
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");

		// deinit runs before super.onDestroy so pending callbacks and API listeners are removed
		// while the fields are still valid.
		deinit();
		super.onDestroy();		
	}
	
	/**
	 * Only mWahooAPI is created here and given the internal listeners; scanning always goes
	 * through it.
	 */
	private void init() {		
		mWahooAPI = new WahooInterface(getBaseContext());
		mWahooAPI.init();
		mWahooAPI.setFWUpdateListener(mFWUpdateListener);
		mWahooAPI.setConnectionListener(mConnectionListener);
		mWahooAPI.setSyncDataListener(mSyncDataListener);
	}
	
	private void deinit() {	
		stopScanTimeoutCheck();
		
		if (mHandler != null) {
			// Passing null removes every pending runnable, including delayed connects and the scan
			// timeout.
			mHandler.removeCallbacksAndMessages(null);
		}
		
		if (mWahooAPI != null) {
			mWahooAPI.setFWUpdateListener(null);
			mWahooAPI.setConnectionListener(null);
			mWahooAPI.setSyncDataListener(null);
			
			mWahooAPI.deInit();
			mWahooAPI = null;
		}
		
		if (mYFAPI != null) {
			mYFAPI.deInit();
			mYFAPI = null;
		}
		
		if (mGloryAPI != null) {
			mGloryAPI.deInit();
			mGloryAPI = null;
		}
	}
	
	
	public class ServiceBinder extends Binder {
		public EchoService getService() {
			return EchoService.this;
		}
	}
	
	public void setFWUpdateListener(EchoDeviceFWUpdateListener listener) {
		mUserFWUpdateListener = listener;
	}
	
	public void addConnectionListener(EchoDeviceConnectionListener listener) {
		// contains uses equals, so registering the same listener twice leaves one entry.
		if (mUserConnectionListenerList.contains(listener) == false) {
			Log.d(TAG, "addConnectionListener");
			mUserConnectionListenerList.add(listener);
		}
	}
	
	public void removeConnectionListener(EchoDeviceConnectionListener listener) {
		Log.d(TAG, "removeConnectionListener");
		
		mUserConnectionListenerList.remove(listener);
	}
	
	public void setDataSyncListener(EchoDeviceSyncDataListener listener) {
		mUserSyncListener = listener;
	}
	
	/**
	 * Starts a fresh scan: results are cleared, mWahooAPI scans and the timeout is armed; e.g.
	 * after connectLatestDevice the timeout is 10000 ms, otherwise 60000 ms.
	 */
	public void scanDevice() {
		mFoundDeviceList.clear();
		
		mWahooAPI.scanDevice();
		
		startScanTimeoutCheck((mLatestDevice == null) ? SCAN_DEVICE_TIMEOUT : SEARCH_LATEST_DEVICE_TIMEOUT);
		mIsScanning = true;
	}
	
	/**
	 * Stops the scan and its timeout; if the latest device is pending or connected it is also
	 * disconnected.
	 */
	public void abortScan() {
		stopScanTimeoutCheck();

		mWahooAPI.abortScan();

		// onFoundDevices calls this before connectDeviceDelayed, so at that point the latest
		// device is not yet pending and is not disconnected; clearing mLatestDevice then returns
		// scans to listing mode.
		if (mLatestDevice != null) {
			if ( (mToConnectDevice != null && mToConnectDevice.equals(mLatestDevice)) ||
				 (mConnectedDevice != null && mConnectedDevice.equals(mLatestDevice)) ) {
				disconnectDevice();
			}

			mLatestDevice = null;
		}
		
		mIsScanning = false;

		mFoundDeviceList.clear();
	}
	
	public boolean isScanning() {
		return mIsScanning;
	}
	
	private void startScanTimeoutCheck(int delay) {
		Log.d(TAG, "startScanTimeoutCheck: " + delay);
		mHandler.postDelayed(mScanTimeoutCheckRun, delay);
	}
	
	private void stopScanTimeoutCheck() {
		Log.d(TAG, "stopScanTimeoutCheck");
		if (mHandler != null) {
			mHandler.removeCallbacks(mScanTimeoutCheckRun);
		}
	}
	
	/**
	 * Returns false when no device is saved; otherwise scans, and the connection itself is started
	 * from onFoundDevices when the device appears.
	 */
	public boolean connectLatestDevice() {
		mLatestDevice = EchoDevice.restoreFromFile(getApplicationContext());
		
		if (mLatestDevice == null) {
			return false;
		} else {
			scanDevice();
			return true;
		}
	}

	/**
	 * Reads only the saved file and touches no service state, so it can be called without a bound
	 * service.
	 */
	public static boolean hasLatestDevice(Context context) {
		EchoDevice echoDevice = EchoDevice.restoreFromFile(context.getApplicationContext());
		return (echoDevice != null);
	}

	/**
	 * Deletes the saved file only; an mLatestDevice already restored stays set until abortScan.
	 */
	public void removeLatestDevice() {
		EchoDevice.deleteFile(getApplicationContext());
	}

	public boolean hasConnectedDevice() {
		return (mConnectedDevice != null);
	}
	
	public boolean isConnectingDevice() {
		return (mToConnectDevice != null);
	}
	
	/**
	 * Does nothing while mWahooAPI is null, that is before init or after deinit.
	 */
	public void connectDevice(final EchoDevice device) {
		if (mWahooAPI != null) {
			// Resetting the flag means a deferred firmware request survives only if it is made
			// after this call, while the connection is still pending.
			mNeedUpdateFirmware = false;
			
			mToConnectDevice = device;
			
			if (mToConnectDevice.mDeviceType == 1) {
				mWahooAPI.connectDevice(device);
			} else if (mToConnectDevice.mDeviceType == 2) {
				mYFAPI.connectDevice(device);
			} else if (mToConnectDevice.mDeviceType == 4) {
				mGloryAPI.connectDevice(device);
			} else {
				// Unknown types drop the pending device without notifying any listener.
				Log.w(TAG, "can't connect to an unknown device");
				mToConnectDevice = null;				
			}
		}
	}
	
	// connect after a short delay instead of right away
	private void connectDeviceDelayed(final EchoDevice device) {
		// Runs later on mHandler; deinit's removeCallbacksAndMessages cancels it if the service is
		// destroyed first.
		mHandler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				connectDevice(device);
			}
		}, CONNECTION_DEFAULT_DELAY);
		
	}

	/**
	 * A pending connection takes precedence over an established one, and each call releases at
	 * most one of them.
	 */
	public void disconnectDevice() {
		EchoDevice disconnectDevice = null;
		
		if (mToConnectDevice != null) {
			disconnectDevice = mToConnectDevice;
			mToConnectDevice = null;
		} else if (mConnectedDevice != null) {
			disconnectDevice = mConnectedDevice;
			mConnectedDevice = null;
		}
		
		if (disconnectDevice != null) {			
			if (disconnectDevice.mDeviceType == 1) {
				mWahooAPI.disconnectDevice();
			} else if (disconnectDevice.mDeviceType == 2) {
				mYFAPI.disconnectDevice();
			} else if (disconnectDevice.mDeviceType == 4) {
				mGloryAPI.disconnectDevice();
			}
			mToDisconnectDevice = disconnectDevice;
		}
	}
	
	/**
	 * mIsSyncing becomes the API's return value; an unknown device type also drops
	 * mConnectedDevice.
	 */
	public void syncData() {
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to sync data");
		} else {
			mIsSyncing = true;

			if (mConnectedDevice.mDeviceType == 1) {
				mIsSyncing = mWahooAPI.syncFitnessInfo();
			} else if (mConnectedDevice.mDeviceType == 2) {
				mIsSyncing = mYFAPI.syncFitnessInfo();
			} else if (mConnectedDevice.mDeviceType == 4) {
				mIsSyncing = mGloryAPI.syncFitnessInfo();
			} else {
				mIsSyncing = false;
				mConnectedDevice = null;
			}
		}
	}
	
	public boolean isSyncingData() {
		// Reports false once no device is connected, even if mIsSyncing was left true.
		return (mConnectedDevice == null) ? false : mIsSyncing;
	}
	
	/**
	 * An unknown device type drops mConnectedDevice instead of sending the profile.
	 */
	public void syncUserProfile(Profile profile) {
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to sync user profile");
		} else {

			if (mConnectedDevice.mDeviceType == 1) {
				mWahooAPI.setUserProfile(profile);
			} else if (mConnectedDevice.mDeviceType == 2) {
				mYFAPI.setUserProfile(profile);
			} else if (mConnectedDevice.mDeviceType == 4) {
				mGloryAPI.setUserProfile(profile);
			} else {
				mConnectedDevice= null;
			}
		}	
	}
	
	public void syncUserGoals(Goal goal) {
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to sync user goals");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				mWahooAPI.setUserGoals(goal);
			} else if (mConnectedDevice.mDeviceType == 2) {
				mYFAPI.setUserGoals(goal);
			} else if (mConnectedDevice.mDeviceType == 4) {
				mGloryAPI.setUserGoals(goal);
			} else {
				mConnectedDevice= null;
			}
		}	
	}
	
	/**
	 * Alarms, alerts and display options are handled only for type 1; for other types the getters
	 * return null or false and nothing is sent.
	 */
	public boolean setAlarmList(ArrayList<EchoAlarm> alarmList) {
		boolean result = false;
		
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device for setting alarms list");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				result = mWahooAPI.setEchoAlarmList(alarmList);
			} 
		}
		
		return result;
	}
	
	public ArrayList<EchoAlarm> getAlarmList() {
		ArrayList<EchoAlarm> list = null;
		
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to getting alarms list");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				list = mWahooAPI.getEchoAlarmList();
			} 		
		}
		
		return list;
	}
	
	public boolean setAlertsOn(boolean on) {
		boolean result = false;
		
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device for setting alerts on");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				result = mWahooAPI.setAlertsOn(on);
			}			
		}
		
		return result;
	}
	
	public boolean isAlertsOn() {
		boolean result = false;
		
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device for getting alerts on");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				result = mWahooAPI.isAlertsOn();
			}			
		}
		
		return result;
	}

	public void setDisplayOptions(DisplayOptions displayOptions) {
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to set display option");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				mWahooAPI.setDeviceDisplayOptions(displayOptions);
			}			
		}
	}
	
	public DisplayOptions getDisplayOptions() {
		DisplayOptions options = null;
		
		if (mConnectedDevice == null) {
			Log.w(TAG, "No connected device to set display option");
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				options = mWahooAPI.getDeviceDisplayOptions();
			}				
		}
		
		return options;
	}


	/**
	 * Deferred firmware request: set when no device is connected and acted on when a type 1 device
	 * reaches EchoDeviceConfigLoaded.
	 */
	private boolean mNeedUpdateFirmware = false;
	private String mNeedUpdateFirmwareVersion = null;
	/**
	 * With no device the request is deferred with a null version, which later selects
	 * updateFirmware rather than manualUpdateFirmware; a connected device of another type is
	 * ignored.
	 */
	public void updateFirmware() {
		if (mConnectedDevice == null) {
			mNeedUpdateFirmware = true;
			mNeedUpdateFirmwareVersion = null;
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				mWahooAPI.updateFirmware();
			} 
		}
	}
	

	/**
	 * Same deferral as updateFirmware, but keeps the requested version for the later manual
	 * update.
	 */
	public void manualUpdateFirmware(String firmwareVersion) {
		if (mConnectedDevice == null) {
			mNeedUpdateFirmware = true;
			mNeedUpdateFirmwareVersion = firmwareVersion;
		} else {
			if (mConnectedDevice.mDeviceType == 1) {
				mWahooAPI.manualUpdateFirmware(firmwareVersion);
			}
		}
	}


	private EchoDeviceConnectionListener mConnectionListener = new EchoDeviceConnectionListener() {
	
		@Override
		public void onFoundDevices(List<EchoDevice> foundDeviceList) {
			if (mLatestDevice != null) {
				if (foundDeviceList.contains(mLatestDevice)) {
					// Takes the instance from the scan result instead of mLatestDevice, so the
					// connect uses the freshly found object.
					EchoDevice newDevice = foundDeviceList.get(foundDeviceList.indexOf(mLatestDevice));
					abortScan();
					connectDeviceDelayed(newDevice);
				}
			} else {
				mFoundDeviceList.clear();
				
				int deviceTypes = 0;
				for (EchoDevice device : foundDeviceList) {
					// Keeps the first device for each type bit: types 1, 1, 2 keep the first 1 and
					// the 2, leaving deviceTypes at 3.
					if ((device.mDeviceType & deviceTypes) == 0) {
						mFoundDeviceList.add(device);
						deviceTypes |= device.mDeviceType;
					}
				}

				for (EchoDeviceConnectionListener listener : mUserConnectionListenerList) {
					listener.onFoundDevices(mFoundDeviceList);
				}
			}
		}

		@Override
		public void onDeviceConnectionStatusChanged(EchoDevice device, EchoConnectionStatus status, float percent) {
			// A null device passes only with EchoDeviceConnectError, which the scan timeout sends.
			if (device == null && status != EchoConnectionStatus.EchoDeviceConnectError) {
				Log.e(TAG, "onDeviceConnectionStatusChanged: null device");
				return;
			} else {
				switch (status) {
				case EchoDeviceConnected:
					// Events for a device other than the pending one are dropped without being
					// forwarded.
					if (mToConnectDevice == null || device.equals(mToConnectDevice) == false) { 
						return;
					}
					
					// device types 2 and 4 count as connected here,
					// type 1 waits for the "EchoDeviceConfigLoaded" status
					if ((device.mDeviceType == 2) ||
						(device.mDeviceType == 4)) {
						mConnectedDevice = mToConnectDevice;
						mToConnectDevice = null;
					}
					
					break;
					
				case EchoDeviceConfigLoaded:
					if (mToConnectDevice == null || device.equals(mToConnectDevice) == false) {
						return;
					}
					
					if (device.mDeviceType == 1) {
						mConnectedDevice = mToConnectDevice;
						mToConnectDevice = null;
						
						// Runs a firmware request deferred by updateFirmware or
						// manualUpdateFirmware; mConnectedDevice is already set, so the call goes
						// straight to mWahooAPI.
						if (mNeedUpdateFirmware) {
							mNeedUpdateFirmware = false;
							if (mNeedUpdateFirmwareVersion != null) {
								manualUpdateFirmware(mNeedUpdateFirmwareVersion);
							} else {
								updateFirmware();
							}
						}
					}

					break;
					
				// Clears both fields whatever the device, including the null device from the scan
				// timeout.
				case EchoDeviceConnectError: {
					mToConnectDevice = null;
					mConnectedDevice = null;
					break;
				}
				case EchoDeviceConnectReject:
					if (mToConnectDevice == null || device.equals(mToConnectDevice) == false) { 
						return;
					}
					
					mToConnectDevice = null;
					break;
					
				case EchoDeviceDisconnected:
					// Accepted for any of the three tracked devices, and all three are cleared;
					// other devices' disconnects are not forwarded.
					if ((mConnectedDevice != null && device.equals(mConnectedDevice)) || 
						(mToConnectDevice != null && device.equals(mToConnectDevice)) ||
						(mToDisconnectDevice != null && device.equals(mToDisconnectDevice))) {
						mToConnectDevice = null;
						mConnectedDevice = null;
						mToDisconnectDevice = null;
					} else {
						return;
					}
					break;
					
				default:
					break;
				}

				// State is updated before forwarding, so listeners that call hasConnectedDevice or
				// isConnectingDevice see the new state.
				for (EchoDeviceConnectionListener listener : mUserConnectionListenerList) {
					listener.onDeviceConnectionStatusChanged(device, status, percent);
				}
			}
		}
	}; 
	
	private EchoDeviceSyncDataListener mSyncDataListener = new EchoDeviceSyncDataListener() {
		
		@Override
		public void onDeviceSyncStatusChanged(EchoDevice device, EchoFitFileDownload.FileInfo file,
				EchoSyncDataStatus status, float percent) {			
			// Only completion clears the flag; every status is forwarded unchanged.
			if (status == EchoSyncDataStatus.EchoDeviceSyncCompleted) {
				mIsSyncing = false;
			}

			if (mUserSyncListener != null) {
				mUserSyncListener.onDeviceSyncStatusChanged(device, file, status, percent);
			}
		}
	};	
	
	private EchoDeviceFWUpdateListener mFWUpdateListener = new EchoDeviceFWUpdateListener() {
		
		@Override
		public void onFoundFirmware(String version, String changeLog) {
			if (mUserFWUpdateListener != null) {
				mUserFWUpdateListener.onFoundFirmware(version, changeLog);
			}		
		}
		
		@Override
		public void onFirmwareUpdate(EchoFWUpdateStatus status, float percent) {
			// Error handling below runs only when a user firmware listener is set.
			if (mUserFWUpdateListener != null) {
				mUserFWUpdateListener.onFirmwareUpdate(status, percent);
				
				if (status == EchoFWUpdateStatus.EchoDeviceFWUpdateError) {	
					/** should disconnect device and set device to null when upgrade failed! */
					Log.d(TAG, "should disconnect device and set device to null when upgrade failed!");
					mWahooAPI.cancelFirmwareUpdate();
					disconnectDevice();
					
					// Needed because disconnectDevice releases the pending device first, leaving
					// mConnectedDevice set when a connection was also pending.
					mConnectedDevice = null;
				}
			}
		}
	};
}
