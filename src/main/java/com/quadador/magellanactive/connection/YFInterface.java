/*
 * Drives one family of Bluetooth LE fitness bands through the gattlib library on behalf of the
 * shared Echo interface: scanning, connecting, configuring, and pulling step and sleep data into
 * the local database. Connecting is a chain of callbacks: the link comes up, device info is read
 * after a one-second delay, then time and phone type are sent through a request queue before the
 * device is reported connected. Syncing is a second chain: per-day exercise totals are read and
 * saved, then one sleep record is read, split into 15-minute entries and saved, and completion is
 * reported two seconds later. The pending and connected device fields, the main-thread handler and
 * the request queue are shared by both chains.
 */
package com.quadador.magellanactive.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.data.YFPassive;
import com.quadador.magellanactive.data.YFSleep;
import com.quadador.magellanactive.utilities.UnitChangeConverter;
import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.ble.BleAdvertisedData;
import com.yf.gattlib.ble.BleUtil;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.transaction.GetSleepDataTransaction;
import com.yf.gattlib.client.transaction.GetTotalExerciseDataTransaction;
import com.yf.gattlib.client.transaction.SetUserInfoTransaction;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.db.daliy.modes.PedometerSleepDataModel;
import com.yf.gattlib.db.daliy.modes.PedometerSleepItemModel;
import com.yf.gattlib.device.ConnectProxy;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.scanner.bluetooth.Scanner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class YFInterface extends EchoBaseInterface {
	private static final String TAG = "echo_YFInterface";
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	/**
	 * Progress share, in percent, given to the exercise part of a sync; the sleep read starts at
	 * this value and finishes at 100.
	 */
	private static final int SYNC_HEALTH_PERCENT = 50;
	/**
	 * Base delay in milliseconds before sending commands: device info is read after one delay, and
	 * the delayed sleep read and the completion report come after two.
	 */
	private static final int YFSENDCMD_DELAY = 1000;
	private Context mContext = null;
	/**
	 * Bound to the main looper, so every delayed step posted here runs on the main thread.
	 */
	private Handler mHandler = null;
	/**
	 * Set when a scan starts, so abortScan only stops the scanner when one is running.
	 */
	private boolean mIsScanning = false;
	private GattAppInstance mYFAppInstance = null;
	private Scanner mScanner = null;
	private ConnectProxy mConnectProxy = null;
	private DeviceInfoGetter mDeviceInfoGetter = null;
	/**
	 * Number of days requested in the current exercise read; the per-day progress divides by it,
	 * and it is nonzero whenever that read is sent.
	 */
	private int mNeedSyncDaysCount = 0;

	public YFInterface(Context context) {
		mContext = context;
		assert (mContext != null);
		mHandler = new Handler(mContext.getMainLooper());
	}

	/**
	 * Must run after construction and before scanning or connecting, as the scanner, proxy and
	 * info getter stay null until here; the listeners passed in are field initializers and already
	 * exist by now.
	 */
	public void init() {
		mYFAppInstance = GattAppInstance.instance();
		mScanner = Scanner.create(mContext);
		mConnectProxy = new ConnectProxy(mConnectStateListener);
		mDeviceInfoGetter = new DeviceInfoGetter(mContext, mDeviceInfoGetterListener);
	}

	public void deInit() {
		disconnectDevice();
	}

	public boolean scanDevice() {
		// The list is emptied and any running scan stopped first, so each call starts a fresh scan
		// with no stale entries.
		mFoundDeviceList.clear();
		abortScan();
		mScanner.scanLeDevice(mScanCallback);
		mIsScanning = true;

		// The device the GATT layer already reports a link to is added directly, typed as 2 like
		// an RX service match in the scan callback, so it shows in the list next to advertised
		// devices.
		String connectedAddress = GattAppInstance.instance().getGattInstance().getRemoteAddress();
		if (connectedAddress != null) {
			BluetoothAdapter curAdapter = BluetoothAdapter.getDefaultAdapter();
			EchoDevice newDevice = new EchoDevice();
			newDevice.mBluetoothDevice = curAdapter.getRemoteDevice(connectedAddress);
			newDevice.mDeviceType = 2;
			newDevice.mName = newDevice.mBluetoothDevice.getName();
			Log.d(TAG, "Found connected device: " + connectedAddress);
			mFoundDeviceList.add(newDevice);
			notifyDevicesListChanged();
		}

		return true;
	}

	public void abortScan() {
		if (mIsScanning) {
			mScanner.stopScanningLeDevice();
			mIsScanning = false;
		}
	}

	private void processDeviceConnected() {
		// Called at the end of the connect chain; the pending device becomes the connected one and
		// is reported with zero progress.
		mConnectedDevice = mToConnectDevice;
		mToConnectDevice = null;

		notifyDeviceConnectionStatusChanged(mConnectedDevice, EchoConnectionStatus.EchoDeviceConnected, 0.0f);
	}

	public void connectDevice(EchoDevice device) {
		mToConnectDevice = device;
		notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnecting, 0.0f);

		// When the link already exists no connect is issued and the chain jumps to reading device
		// info; otherwise the connect result arrives in mConnectStateListener.
		if (mYFAppInstance.getGattInstance().isConnected(mToConnectDevice.mBluetoothDevice.getAddress())) {
			loadDeviceInfo();
		} else {
			mConnectProxy.connect(device.mBluetoothDevice.getAddress());
		}
	}

	public boolean hasConnectedDevice() {
		return mConnectedDevice != null;
	}

	public void disconnectDevice() {
		// A connected device takes precedence, and a pending connection is cancelled only when
		// none is connected; with neither, nothing is sent.
		if (mConnectedDevice != null) {
			Log.d(TAG, "disconnectDevice: " + mConnectedDevice.mBluetoothDevice.getAddress());
			mConnectProxy.disconnect(mConnectedDevice.mBluetoothDevice.getAddress());
		} else if (mToConnectDevice != null) {
			Log.d(TAG, "disconnectDevice: " + mToConnectDevice.mBluetoothDevice.getAddress());
			mConnectProxy.disconnect(mToConnectDevice.mBluetoothDevice.getAddress());
		}
	}

	private void loadDeviceInfo() {
		// The read waits one YFSENDCMD_DELAY; if the pending device was cleared meanwhile, for
		// example by a failed connect, the read is skipped and the chain stops there.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mToConnectDevice == null) {
					Log.w(TAG, "No to connect device for load device info");
					return;
				}

				mDeviceInfoGetter.runGettingInfo();
			}
		}, YFSENDCMD_DELAY);
	}

	/**
	 * Starts the settings chain of time, then phone type; each step's transaction end is routed
	 * back through mTransactionCb.
	 */
	private void setDefaultSettings() {
		syncTime();
	}

	private void processTimeSynced() {
		syncPhoneType();
	}

	private void syncTime() {
		try {
			Log.d(TAG, "set time");
			// The request is queued before the call so the transaction callbacks find it at the
			// head; if the call throws, the entry just added is removed again and the chain moves
			// on to the phone type as if the time had been set.
			mTransactionCb.addRequest(TransactionRequest.RequestSyncTime);
			mYFAppInstance.getDeviceController().syncTime(mTransactionCb);
		} catch (DeviceControlException e) {
			e.printStackTrace();
			mTransactionCb.mRequestQueue.remove(mTransactionCb.mRequestQueue.size() - 1);
			syncPhoneType();
		}
	}

	private void processPhoneTypeSynced() {
		processDeviceConnected();
	}

	private void syncPhoneType() {
		try {
			Log.d(TAG, "set phone type");
			mTransactionCb.addRequest(TransactionRequest.RequestSyncPhoneType);
			// If this throws, the chain still goes on to processDeviceConnected.
			mYFAppInstance.getDeviceController().syncPhoneType(mTransactionCb);
		} catch (DeviceControlException e) {
			e.printStackTrace();
			mTransactionCb.mRequestQueue.remove(mTransactionCb.mRequestQueue.size() - 1);
			processPhoneTypeSynced();
		}
	}

	/**
	 * Returns false without contacting the device when nothing is connected; otherwise the result
	 * is that of syncYFHealthData.
	 */
	public boolean syncFitnessInfo() {
		if (mConnectedDevice == null) {
			return false;
		}

		return syncYFHealthData();
	}

	/*
	 * Returns the list of day indexes whose YF data may need to be updated, counted from the latest saved day up to
	 * today.
	 */
	private ArrayList<Integer> needYFUpdateDays() {
		// Default to 7 days when no data has been saved yet
		int dayCount = 7;
		YFPassive latestItem = null;

		try {
			// A parse failure is handled like having no saved data, leaving the default of 7 days.
			latestItem = DBAdapter.selectLatestYFPassiveData(mContext, "fitness");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (latestItem != null) {
			Date now = new Date();
			// Whole days since the latest saved item, truncated, plus one so that day is read
			// again: an item 2.5 days old gives 2 + 1 = 3 and indexes 0, 1, 2, while an item dated
			// 1.5 days ahead gives -1 + 1 = 0 and an empty list.
			dayCount = (int) ((now.getTime() - latestItem.getDate().getTime()) / (24 * 60 * 60 * 1000)) + 1;
		}

		Log.d(TAG, "Need update YF passive data in " + dayCount + " days");

		ArrayList<Integer> dayList = new ArrayList<Integer>();
		for (int i = 0; i < dayCount; i++) {
			dayList.add(i);
		}

		return dayList;
	}

	private boolean syncYFHealthData() {
		try {
			ArrayList<Integer> dayIndexList = needYFUpdateDays();
			mNeedSyncDaysCount = dayIndexList.size();
			// With no days to read, the exercise step is skipped but the sleep read still follows
			// after the delay; false reports that no exercise read was started.
			if (mNeedSyncDaysCount == 0) {
				syncYFSleepDataDelay();
				return false;
			}

			// Results arrive in mOnReadTotalDataCallback, whose finish handler saves them and then
			// starts the sleep read.
			mYFAppInstance.getDeviceController().getTotalExerciseData(mOnReadTotalDataCallback, dayIndexList);
		} catch (DeviceControlException e) {
			e.printStackTrace();
			// A failed exercise request is reported as an error, but the sync still goes on to
			// sleep data.
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			syncYFSleepDataDelay();
		}

		return true;
	}

	private void syncYFSleepData() {
		try {
			// Results arrive in mOnReadSleepDataCallback; if the request cannot be sent, the sync
			// is reported as failed and then as completed after the delay.
			mYFAppInstance.getDeviceController().getSleepData(mOnReadSleepDataCallback, true);
		} catch (DeviceControlException e) {
			e.printStackTrace();
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			notifySyncCompletedDelayed();
		}
	}

	private void syncYFSleepDataDelay() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncYFSleepData();
			}
		}, 2 * YFSENDCMD_DELAY);
	}

	public boolean setUserProfile(Profile profile) {
		if (mConnectedDevice == null) {
			Log.d(TAG, "no connected device to set user profile");
			return false;
		}

		try {
			Log.d(TAG, "Set User Profile");
			int weightKg = 0;
			int height = (int) profile.getHeight();

			// A weight unit of 1 is used as kilograms; any other unit is converted with lb2kg
			// after truncation, so 150.7 is passed as 150. Height is only truncated to int.
			if (1 == profile.getWeightUnit()) {
				weightKg = (int) profile.getWeight();
			} else {
				weightKg = (int) UnitChangeConverter.lb2kg((int) profile.getWeight());
			}

			// The outcome is only logged by mOnSetUserInfoCb, so true here means the request was
			// sent, not that the device accepted it.
			mYFAppInstance.getDeviceController().setUserInfo(mOnSetUserInfoCb, weightKg, height);
		} catch (DeviceControlException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public boolean setUserGoals(Goal goal) {
		// Returns true without sending anything to the device.
		return true;
	}

	private void notifySyncCompletedDelayed() {
		// Waits two YFSENDCMD_DELAY periods before reporting completion.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				notifySyncCompleted();
			}
		}, 2 * YFSENDCMD_DELAY);
	}

	/**
	 * Tags queued in TransactionCallback so one callback object can tell which settings step
	 * ended; RequestInvalid is what getCurRequest reports for an empty queue.
	 */
	private enum TransactionRequest {
		RequestInvalid, RequestSyncTime, RequestSyncPhoneType;
	}

	private class TransactionCallback implements OnTransactionCallback {
		/**
		 * First in, first out: a request is appended when it is sent, and the head is taken when a
		 * transaction ends.
		 */
		private ArrayList<TransactionRequest> mRequestQueue = new ArrayList<TransactionRequest>();

		public void addRequest(TransactionRequest request) {
			mRequestQueue.add(request);
		}

		private TransactionRequest getCurRequest() {
			TransactionRequest topRequest = TransactionRequest.RequestInvalid;
			if (!mRequestQueue.isEmpty()) {
				topRequest = mRequestQueue.get(0);
			}

			return topRequest;
		}

		private TransactionRequest popRequest() {
			TransactionRequest topRequest = getCurRequest();
			mRequestQueue.remove(0);

			return topRequest;
		}

		/**
		 * Cancel, error, timeout and finish all lead here, so the settings chain advances whatever
		 * the outcome.
		 */
		private void processRequestFinished() {
			TransactionRequest request = popRequest();
			switch (request) {
			case RequestSyncTime:
				processTimeSynced();
				break;

			case RequestSyncPhoneType:
				processPhoneTypeSynced();
				break;

			default:
				break;
			}
		}

		@Override
		public void onTransactionCancel() {
			Log.d(TAG, "onTransactionCancel, request:" + getCurRequest());
			processRequestFinished();
		}

		@Override
		public void onTransactionError() {
			Log.d(TAG, "onTransactionError, request:" + getCurRequest());
			processRequestFinished();
		}

		@Override
		public void onTransactionFinished() {
			Log.d(TAG, "onTransactionFinished, request:" + getCurRequest());
			processRequestFinished();
		}

		@Override
		public void onTransactionStart() {
			// Start and update only log and leave the request at the head.
			Log.d(TAG, "onTransactionStart, request:" + getCurRequest());
		}

		@Override
		public void onTransactionTimeout() {
			Log.d(TAG, "onTransactionTimeout, request:" + getCurRequest());
			processRequestFinished();
		}

		@Override
		public void onTransactionUpdate(Object... objects) {
			Log.d(TAG, "onTransactionUpdate, request:" + getCurRequest());
		}

	}

	private BluetoothAdapter.LeScanCallback mScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Adverts that can't be parsed or list no service UUIDs are ignored.
			BleAdvertisedData adData = BleUtil.parseAdertisedData(scanRecord);
			if (adData == null || adData.getUuids() == null || adData.getUuids().size() == 0) {
				return;
			}

			List<UUID> serviceUUIDs = adData.getUuids();
			EchoDevice newDevice = new EchoDevice();
			// The first matching service decides the type, checked in this order: the display
			// service gives 1, the RX service 2, the other interface's service 4; any other device
			// is ignored.
			if (serviceUUIDs.contains(WahooInterface.WAHOO_DISPLAY_SERVICE_UUID)) {
				newDevice.mDeviceType = 1;
			} else if (serviceUUIDs.contains(RX_SERVICE_UUID)) {
				newDevice.mDeviceType = 2;
			} else if (serviceUUIDs.contains(GloryInterface.SERVICE_UUID)) {
				newDevice.mDeviceType = 4;
			} else {
				return;
			}

			newDevice.mName = device.getName();
			// Devices without a name are left out; a new entry is added and listeners notified
			// only when the list's contains check finds no match.
			if (newDevice.mName != null) {
				newDevice.mBluetoothDevice = device;
				if (!mFoundDeviceList.contains(newDevice)) {
					mFoundDeviceList.add(newDevice);
					notifyDevicesListChanged();
				}
			}
		}
	};

	private ConnectProxy.OnConnectStateListener mConnectStateListener = new ConnectProxy.OnConnectStateListener() {

		@Override
		public void onConnectStateChanged(final String address, boolean connected) {
			Log.d(TAG, "onConnectStateChanged, address: " + address + " connected: " + connected);

			// Events are matched first against the connected device, then against the pending one,
			// and events for any other address are ignored; a connected event for the already
			// connected device changes nothing.
			if (mConnectedDevice != null && mConnectedDevice.equals(address)) {
				if (!connected) {
					notifyDeviceConnectionStatusChanged(mConnectedDevice, EchoConnectionStatus.EchoDeviceDisconnected,
							0.0f);
					mConnectedDevice = null;
				}
			} else if (mToConnectDevice != null && mToConnectDevice.equals(address)) {
				// A successful link for the pending device goes on to the device info read; a
				// failed one clears the pending device and reports an error.
				if (connected) {
					loadDeviceInfo();
				} else {
					mToConnectDevice = null;
					notifyConnectionStatusError();
				}
			}

		}

		@Override
		public void onGattInitCompleted() {

		}
	};

	private DeviceInfoGetter.Callback mDeviceInfoGetterListener = new DeviceInfoGetter.Callback() {

		@Override
		public void onFinished(DeviceInfoGetter getter) {
			// Reads the pending device, which loadDeviceInfo checked was still set when the read
			// began; the values are copied onto it before the settings chain starts.
			mToConnectDevice.mDeviceName = getter.getDeviceName();
			mToConnectDevice.mDeviceVersion = getter.getSRS();
			mToConnectDevice.mDeviceSerial = getter.getSerialNumber();

			Log.d(TAG, "onGetDeviceInfo: " + mToConnectDevice.mDeviceName + ", " + mToConnectDevice.mDeviceVersion
					+ ", " + mToConnectDevice.mDeviceSerial);
			setDefaultSettings();
		}
	};

	private TransactionCallback mTransactionCb = new TransactionCallback();
	private GetTotalExerciseDataTransaction.OnReadTotalDataCallback mOnReadTotalDataCallback = new GetTotalExerciseDataTransaction.OnReadTotalDataCallback() {

		// Collects one sync loop's days; cleared at each start so entries from an earlier sync do
		// not carry over.
		private ArrayList<YFPassive> mPassiveDataList = new ArrayList<>();

		@Override
		public void onReadTotalDataFail() {
			Log.d(TAG, "onReadTotalDataFail");
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			syncYFSleepDataDelay();
		}

		@Override
		public void onReadTotalDataFinish() {
			Log.d(TAG, "onReadTotalDataFinish");
			processYFHealthData(mPassiveDataList);
			// On success the sleep read starts at once, while the fail and timeout handlers wait
			// two delays first.
			syncYFSleepData();
		}

		@Override
		public void onReadTotalDataStart() {
			Log.d(TAG, "onReadTotalDataStart");
			mPassiveDataList.clear();
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, 0.0f);
		}

		@Override
		public void onReadTotalDataTimeout() {
			Log.d(TAG, "onReadTotalDataTimeout");
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			syncYFSleepDataDelay();
		}

		@Override
		public void onReadTotalOneDate(int stepCount, int calories, int distance, int totalTime, int happenDateIndex,
				String address) {
			Log.d(TAG, "onReadTotalOneDate: [happenDateIndex, stepCount, calories, distance, totalTime]="
					+ "[" + happenDateIndex + "," + stepCount + ","
					+ calories + "," + distance + "," + totalTime + "]");

			// Progress is the day index negated, times 50, over the days requested, in integer
			// arithmetic: index -3 of 7 days gives 150 / 7 = 21.
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, -happenDateIndex * SYNC_HEALTH_PERCENT / mNeedSyncDaysCount);
			addYFPassiveData(happenDateIndex, stepCount, distance, calories);
		}
		
		private Date getDateFromDayIndex(int dayIndex) {
			Calendar now = Calendar.getInstance();
			Calendar cal = Calendar.getInstance();
			// clear drops the time fields, so the result is local midnight today moved by dayIndex
			// days; index -2 gives midnight two days ago.
			cal.clear();
			cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
			cal.add(Calendar.DAY_OF_MONTH, dayIndex);

			return cal.getTime();
		}
		
		private void addYFPassiveData(int dayIndex, int steps, int distance, int calories) {
			YFPassive item = new YFPassive();
			Date dataDate = getDateFromDayIndex(dayIndex);
			
			// ignore duplicated entry in one sync loop
			for (YFPassive passive : mPassiveDataList) {
				if (passive.getDate().equals(dataDate)) {
					Log.d(TAG, "ignore duplicated items");
					return;
				}
			}
			
			item.setDate(dataDate);
			item.setSteps(steps);
			// Integer division truncates both values, e.g. a distance of 2599 is stored as 25 and
			// calories of 1999 as 1.
			item.setDistance(distance / 100);
			item.setCalories(calories / 1000);
			item.setUserId("fitness");
			mPassiveDataList.add(item);
		}
		
		private void processYFHealthData(ArrayList<YFPassive> dataList) {
			YFPassive latestItem = null;

			try {
				latestItem = DBAdapter.selectLatestYFPassiveData(mContext, "fitness");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			for (YFPassive passive : dataList) {
				// The latest saved date is read once before any insert, so items after it are
				// inserted and the rest, including that same day read again by needYFUpdateDays,
				// go to the update call.
				if (latestItem == null || passive.getDate().after(latestItem.getDate())) {
					
					DBAdapter.insertYFPassive(mContext, passive);
				} else {
					DBAdapter.UpdateYFPassiveData(mContext, passive);
				}
			}
		}
	};

	private GetSleepDataTransaction.OnReadSleepDataCallback mOnReadSleepDataCallback = new GetSleepDataTransaction.OnReadSleepDataCallback() {

		@Override
		public void onReadSleepDataFail() {
			Log.d(TAG, "onReadSleepDataFail");
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			notifySyncCompletedDelayed();
		}

		@Override
		public void onReadSleepDataFinish(PedometerSleepItemModel sleepData) {
			Log.d(TAG, "SleepData, happenDate: " + sleepData.happenDate + ", date: " + sleepData.date + ", count: "
					+ sleepData.dataList.size());
			for (PedometerSleepDataModel data : sleepData.dataList) {
				Log.d(TAG, "Sleep entry, start: " + data.startTime + " end: " + data.endTime + " interval: "
						+ data.interval + " level: " + data.type);
			}
			processYFSleepData(sleepData);
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceFileSynced, 100.0f);
			notifySyncCompletedDelayed();
		}

		@Override
		public void onReadSleepDataStart() {
			Log.d(TAG, "onReadSleepDataStart");
			// Exercise data fills the first half of progress, so the sleep read starts at 50.
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, SYNC_HEALTH_PERCENT);
		}

		@Override
		public void onReadSleepNoData() {
			Log.d(TAG, "onReadSleepNoData");
			// With no sleep data the sync still ends as synced at 100, not as an error.
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceFileSynced, 100.0f);
			notifySyncCompletedDelayed();
		}

		@Override
		public void onReadSleepTimeout() {
			Log.d(TAG, "onReadSleepTimeout");
			notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0.0f);
			notifySyncCompletedDelayed();
		}

		// Minutes covered by one entry of the saved sleep array.
		private static final int PER_SLEEPDATA_DURATION = 15;

		private boolean needSaveSleepData(PedometerSleepItemModel data) {
			boolean saveData = true;
			YFSleep latestItem = null;
			
			try {
				latestItem = DBAdapter.selectLatestYFSleepData(mContext, "fitness");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Saves when nothing is stored yet or when the record's date cannot be parsed;
			// otherwise only a record dated strictly after the latest saved one is saved.
			if (latestItem == null) {
				Log.d(TAG, "No saved YF sleep data");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date dataDate = null;
				try {
					dataDate = sdf.parse(data.date);
				} catch (ParseException e) {
					e.printStackTrace();
					return saveData;
				}
				
				if (!dataDate.after(latestItem.getDate())) {
					saveData = false;					
					Log.d(TAG, "ignore sleep data: " + dataDate);
				} else {
					Log.d(TAG, "ignore sleep data: " + dataDate);
				}
			}

			return saveData;
		}
		
		private YFSleep parseSleepData(PedometerSleepItemModel data) {
			YFSleep newSleep = null;
			if (data == null) {
				return newSleep;
			}
			
			// Total time sums every interval including the first; a leading entry of type 1 counts
			// as latency and yields no entries, and sleep time counts only entries whose type is
			// above 1.
			int totalTime = 0;
			int sleepTime = 0;
			int sleepLatency = 0;
			
			// Pair<Integer, Integer>: first = number of data, second = sleep level
			ArrayList<Pair<Integer, Integer>> sleepDataInfoList  = new ArrayList<Pair<Integer, Integer>>();
			// Minutes of the current run that don't yet fill a whole entry, carried into the next
			// run.
			int lastSleepDataLeftTime = 0;
			for(int i = 0; i < data.dataList.size(); i++) {
				PedometerSleepDataModel perSleep = data.dataList.get(i);
				totalTime += perSleep.interval;
				
				if ((i == 0) && (perSleep.type == 1)) {
					sleepLatency = perSleep.interval;
					continue;
				} 
				
				if (perSleep.type > 1) {
					sleepTime += perSleep.interval;
				}
				
				// calculate sleep data count and remained unused minutes for every part of sleep data;
				// the unused minutes are carried over to the next part
				int sleepDataNum = 0;
				if (lastSleepDataLeftTime > 0) {
					// The carry is first topped up to 15 from this interval; carry 3 and interval
					// 20 give diff 8, the filled entry counts here as 3 was under half, and the 8
					// left rounds up below, so two entries of this type.
					int diffTime = perSleep.interval - (PER_SLEEPDATA_DURATION - lastSleepDataLeftTime);
					if (diffTime < 0) {
						// part of sleep data is still not enough after adding the interval 
						if (lastSleepDataLeftTime >= (PER_SLEEPDATA_DURATION/2.0)) {
							// left time is more than half of 15mins, will keep left time and add the interval into it
							lastSleepDataLeftTime += perSleep.interval;
							// A carry of 7.5 or more was already counted as a whole entry by the
							// previous run, so this short interval is absorbed with no new entry;
							// carry 10 plus interval 2 becomes 12.
							continue;
						} 
						
						// left time is less than half of 15mins, will add the interval to it
						lastSleepDataLeftTime += perSleep.interval;
					} else {
						// the left time is filled up by the interval, count the complete items of the rest
						sleepDataNum = diffTime/PER_SLEEPDATA_DURATION;
						// Only a carry under half was left uncounted by the previous run, so only
						// then does the filled entry count here; carry 10 and interval 5 give diff
						// 0, no entry and carry 0.
						if (lastSleepDataLeftTime < (PER_SLEEPDATA_DURATION/2.0)) {
							// left time is less than half of 15mins, the filled up item is counted here
							sleepDataNum++;
						}
						lastSleepDataLeftTime = diffTime%PER_SLEEPDATA_DURATION;
					}

				} else {
					// With no carry, interval 40 gives two entries and 10 left over, and that 10
					// then rounds up below to a third entry.
					sleepDataNum = perSleep.interval/PER_SLEEPDATA_DURATION;
					lastSleepDataLeftTime = perSleep.interval%PER_SLEEPDATA_DURATION;
				}

				// Leftovers under half of 15 stay uncounted and carry forward, except on the final
				// entry, where any leftover makes one more.
				if (lastSleepDataLeftTime >= (PER_SLEEPDATA_DURATION/2.0)) {
					// More than half of 15mins, will make it one complete sleep data item
					sleepDataNum++;
				} else if ((lastSleepDataLeftTime > 0) && (i == (data.dataList.size() - 1))) {
					//last entry
					sleepDataNum++;
				} 
				
				if (sleepDataNum > 0) {
					// The stored level is the record's type minus one, so type 2 becomes 1.
					Pair<Integer, Integer> sleepDataInfo = new Pair<Integer, Integer>(sleepDataNum, perSleep.type-1);
					sleepDataInfoList.add(sleepDataInfo);
				}				
			}
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date sleepDate = null;
			try {
				// A date the format can't parse yields null, and nothing is saved.
				sleepDate = sdf.parse(data.date);
			} catch (ParseException e) {
				e.printStackTrace();
				return newSleep;
			}
			
			newSleep = new YFSleep();
			newSleep.setDate(sleepDate);
			newSleep.setTotaltime(totalTime);
			newSleep.setSleepLatency(sleepLatency);
			newSleep.setSleepTime(sleepTime);
			
			//save sleep data
			int sleepEntriesCount = totalTime / PER_SLEEPDATA_DURATION 
					+ (totalTime % PER_SLEEPDATA_DURATION == 0 ? 0 : 1);
			// Entry count is total minutes over 15, rounded up: 55 minutes gives 3 + 1 = 4.
			byte[] sleepEntries = new byte[sleepEntriesCount];
			int offset = 0;
			String sleepEntriesDataStr = "";
			// Each run's level is written count times in order, so the array reads as a timeline
			// of 15-minute levels.
			for(Pair<Integer, Integer> sleepDataInfo : sleepDataInfoList) {
				int count = sleepDataInfo.first;
				int value = sleepDataInfo.second;
				for (int i = 0; i < count; i++) {
					sleepEntries[offset + i] = (byte)value;
					sleepEntriesDataStr += value + ", ";
				}
				
				offset += count;
			}
			Log.d(TAG, "Sleep entries: " + sleepEntriesDataStr);
			newSleep.setSleepData(sleepEntries);
			newSleep.setUserId("fitness");
			
			return newSleep;
		}

		private void processYFSleepData(PedometerSleepItemModel data) {
			// The date check runs first, so parsing only happens for records newer than the saved
			// ones; a null parse result is not inserted.
			if (needSaveSleepData(data)) {
				YFSleep newSleep = parseSleepData(data);
				if (newSleep != null) {
					DBAdapter.insertYFSleep(mContext, newSleep);
				}
			}			
		}
	};

	/**
	 * Every handler only logs, so a failed or timed-out profile write has no effect beyond the
	 * log.
	 */
	private SetUserInfoTransaction.OnSetUserInfoCallback mOnSetUserInfoCb = new SetUserInfoTransaction.OnSetUserInfoCallback() {
		@Override
		public void onSetUserInfoFail() {
			Log.d(TAG, "onSetUserInfoFail");
		}

		@Override
		public void onSetUserInfoFinish() {
			Log.d(TAG, "onSetUserInfoFinish");
		}

		@Override
		public void onSetUserInfoStart() {
			Log.d(TAG, "onSetUserInfoStart");
		}

		@Override
		public void onSetUserInfoTimeout() {
			Log.d(TAG, "onSetUserInfoTimeout");
		}
	};
}
