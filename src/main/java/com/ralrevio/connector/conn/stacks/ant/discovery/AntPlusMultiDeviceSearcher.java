/*
 * Runs one ANT+ multi-device search for the six supported device types and forwards each found
 * device and its RSSI updates to the discovery listener. The search object, a scanning flag and a
 * map of results by result ID share one SearchState, whose object is the lock. The RSSI callback
 * looks devices up in that map, so it only reports devices that onDeviceFound stored during the
 * current search. Listener calls go through the Handler, which stop() empties. After a timeout or
 * an unplanned stop the search reopens itself, until stop() or a SUCCESS or USER_CANCELLED stop
 * ends it.
 */
package com.ralrevio.connector.conn.stacks.ant.discovery;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.dsi.ant.AntStateNotifierControl;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch.RssiCallback;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch.RssiSupport;
import com.dsi.ant.plugins.antplus.pcc.MultiDeviceSearch.SearchCallbacks;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.MultiDeviceSearch.MultiDeviceSearchResult;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams.AntNetworkType;
import com.ralrevio.connector.conn.connections.params.ANTSensorConnectionParams.AntSensorType;
import com.ralrevio.connector.util.ant.ANTChecker;
import com.ralrevio.connector.util.ant.ANTChecker.ANTStatus;

import java.util.EnumSet;

class AntPlusMultiDeviceSearcher extends AntDiscoverer {
	
	private static final Logger LOG = new Logger("AntPlusMultiDeviceSearcher");
	
	private static final AntNetworkType  NETWORK_TYPE = AntNetworkType.ANT_PLUS;
	/**
	 * Only these six types map to a sensor type in toSensorType; DEVICE_TYPES is the same set
	 * instance and is what each new search is created with.
	 */
	public static final EnumSet<DeviceType> SUPPORTED_TYPES = EnumSet.of(DeviceType.BIKE_CADENCE, DeviceType.BIKE_POWER, DeviceType.BIKE_SPD, DeviceType.BIKE_SPDCAD, DeviceType.HEARTRATE, DeviceType.STRIDE_SDM);
	public static final EnumSet<DeviceType> DEVICE_TYPES = SUPPORTED_TYPES;
	
	/**
	 * Note that for ANT+, isScanning is based on how it was started.
	 * ie the underlying search may stop/restart but we still report scanning.
	 *
	 */
	private class SearchState {
		MultiDeviceSearch search;
		boolean scanning = false;
		SparseArray<MultiDeviceSearchResult> results = new SparseArray<MultiDeviceSearchResult>();
	}
	/**
	 * Its object is the lock taken around the search, the scanning flag and the result map.
	 */
	private final SearchState state = new SearchState();
	
	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this searcher; listener calls and delayed restarts run there.
	 */
	private final Handler handler = new Handler();

	private final SearchCallbacks searchCallbacks = new SearchCallbacks() {
		
		@Override
		public void onSearchStarted(RssiSupport supportsRssi) {
		}
		
		@Override
		public void onDeviceFound(final MultiDeviceSearchResult device) {
			
			// A type that maps to null is dropped without being stored or reported.
			final AntSensorType sensorType = toSensorType(device.getAntDeviceType());
			
			if (sensorType != null) {
				forceAntIcon();
				
				synchronized (state) {
					// Stored by result ID so later RSSI updates, which carry only that ID, can be
					// turned back into device type and number.
					state.results.put(device.resultID, device);
				}
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						getListener().onDeviceFound(NETWORK_TYPE, sensorType, device.getAntDeviceNumber(), 
								device.isAlreadyConnected(), device.getDeviceDisplayName());
					}
				});
			}
		}
		
		@Override
		public void onSearchStopped(RequestAccessResult reasonStopped) {

			// SUCCESS and USER_CANCELLED end scanning; SEARCH_TIMEOUT reopens the search at once
			// with scanning kept true; any other reason keeps scanning true and reopens it after
			// 2000 ms.
			if ((RequestAccessResult.SUCCESS == reasonStopped) || (RequestAccessResult.USER_CANCELLED == reasonStopped)) {
				// Search intentionally stopped
				LOG.d("ANT+ scan stopped. Reason=" + reasonStopped);
				state.scanning = false;
				clearForceAntIcon();

			} else if (RequestAccessResult.SEARCH_TIMEOUT == reasonStopped) {
				// continue search
				startSearch();

			} else {
				// Search stopped for another reason - retry
				LOG.d("ANT+ scan stopped. Reason=" + reasonStopped + ". Restarting in 2000ms");
				clearForceAntIcon();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startSearch();
					}
				}, 2000);
			}
		}
	};

	private final RssiCallback rssiCallback = new RssiCallback() {

		@Override
		public void onRssiUpdate(final int resultId, final int rssi) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					synchronized (state) {
						// An ID that is not in the map, such as one issued before startSearch
						// cleared it, returns null and the update is dropped; stored devices
						// always map to a non-null sensor type.
						MultiDeviceSearchResult device = state.results.get(resultId);
						if (device != null) {
							getListener().onRssiUpdate(rssi, NETWORK_TYPE, 
								toSensorType(device.getAntDeviceType()), device.getAntDeviceNumber());
						}
					}
				}
			});
		}

	};

	AntPlusMultiDeviceSearcher(Context context, AntDiscoveryListener listener) {
		super(context, listener);
	}

	@Override
	void shutdown() {
		stop();
		// Besides the override that clearForceAntIcon cancels, this cancels every active-state
		// override that AntStateNotifierControl holds for this context.
		AntStateNotifierControl.cancelAllOverrideStateActive(getContext());
	}

	/**
	 * Doesn't perform full validation - simply checks that the installed plugin version is 30000 or later.
	 */
	public static boolean isPluginInstalled(Context context) {
		long version = AntPluginPcc.getInstalledPluginsVersionNumber(context);
		return version >= 30000;
	}

	public static AntSensorType toSensorType(DeviceType deviceType) {
		AntSensorType sensorType;
		
		switch (deviceType) {
		case BIKE_CADENCE:
			sensorType = AntSensorType.ANTPLUS_BIKE_CADENCE_SENSOR;
			break;
		case BIKE_POWER:
			sensorType = AntSensorType.ANTPLUS_BIKE_POWER_SENSOR;
			break;
		case BIKE_SPD:
			sensorType = AntSensorType.ANTPLUS_BIKE_SPEED_SENSOR;
			break;
		case BIKE_SPDCAD:
			sensorType = AntSensorType.ANTPLUS_COMBINED_BIKE_SPEED_CADENCE_SENSOR;
			break;
		case HEARTRATE:
			sensorType = AntSensorType.ANTPLUS_HEART_RATE_SENSOR;
			break;
		case STRIDE_SDM:
			sensorType = AntSensorType.ANTPLUS_STRIDE_SPEED_DISTANCE_MONITOR;
			break;
		// Null tells onDeviceFound to skip the device, so a new type must be added both here and
		// to SUPPORTED_TYPES before the search will report it.
		default:
			sensorType = null;
			LOG.d("Found unknown ANT sensor type: " + deviceType);
		}
		
		return sensorType;
	}
	
	private void forceAntIcon() {
		LOG.v("forceAntIcon");
		
		// Paired with clearForceAntIcon, which cancels the override with the same argument 0.
		AntStateNotifierControl.overrideStateActive(getContext(), 0);
	}

	private void clearForceAntIcon() {
		LOG.v("clearForceAntIcon");
		
		AntStateNotifierControl.cancelOverrideStateActive(getContext(), 0);
	}

	@Override
	boolean startScan() {
		synchronized (state) {
			if (state.scanning)
				return true;
			 
			 // While scanning is true this returns at once without checking status again;
			 // otherwise any ANT status other than SUPPORTED refuses to start.
			 if (ANTStatus.SUPPORTED != ANTChecker.checkStatus(getContext()))
					return false;
			 
			 startSearch();
			 return true;
		}
	}
	
	/**
	 * Called from startScan and from the search callbacks, so it takes the lock itself. It closes
	 * the previous search, resets results and marks scanning true.
	 */
	private void startSearch() {
		synchronized (state) {
			// Closing before replacing keeps a single MultiDeviceSearch open; the map is emptied
			// so RSSI updates can only match devices found by the new search.
			if (state.search != null) {
				state.search.close();
			}
			state.results.clear();
			state.search = new MultiDeviceSearch(getContext(), DEVICE_TYPES, searchCallbacks, rssiCallback);
			state.scanning = true;
		}
	}

	@Override
	void stop() {
		synchronized (state) {
			// scanning is reset only when a search exists; clearing all Handler messages drops
			// pending listener posts and any pending 2000 ms restart, so a queued retry cannot
			// undo the stop.
			if (state.search != null) {
				state.search.close();
				state.scanning = false;
			}
			
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	boolean isScanning() {
		synchronized (state) {
			return state.scanning;
		}
	}

}
