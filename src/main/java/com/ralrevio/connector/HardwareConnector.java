package com.ralrevio.connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point to the sensors: discovers Bluetooth LE devices and makes sensor connections to them.
 * <p>
 * Discovery is a Bluetooth LE scan. Each device is reported once, when first seen, as
 * {@link BTLEConnectionParams} with the advertised name (or the name the system knows) and sensor
 * type DISPLAY; later sightings report RSSI changes; a device not seen for
 * {@value #DEVICE_LOST_MS} ms is reported lost. All listener calls come on the main thread.
 * Only Bluetooth LE is served: connection requests for other networks return null.
 */
public class HardwareConnector {

	public interface Listener {

		void connectedSensor(SensorConnection sensorConnection);

		void disconnectedSensor(SensorConnection sensorConnection);

		void connectorStateChanged(NetworkType networkType, HardwareConnectorState hardwareConnectorState);

		void onFirmwareUpdateRequired(SensorConnection sensorConnection, String currentVersion, String recommendedVersion);
	}

	private static final long DEVICE_LOST_MS = 10000;
	private static final long LOST_CHECK_MS = 1000;

	private final Logger logger = new Logger("HardwareConnector");
	private final Context context;
	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<SensorConnection> connections = new CopyOnWriteArrayList<>();

	// Discovery state, main thread only.
	private BluetoothLeScanner scanner;
	private final List<DiscoveryListener> discoveryListeners = new ArrayList<>();
	private final Map<String, Discovered> discovered = new LinkedHashMap<>();
	private boolean receiverRegistered = false;

	private static class Discovered {
		final BTLEConnectionParams params;
		long lastSeenMs;
		int rssi;

		Discovered(BTLEConnectionParams params, int rssi) {
			this.params = params;
			this.rssi = rssi;
			this.lastSeenMs = SystemClock.elapsedRealtime();
		}
	}

	public HardwareConnector(Context context, Listener listener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.listener = listener;

		this.context.registerReceiver(adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
		receiverRegistered = true;
	}

	/**
	 * Stops discovery and drops every sensor connection made here.
	 */
	public void shutdown() {
		logger.i("shutdown");
		stopDiscovery();
		for (SensorConnection connection : connections) {
			connection.disconnect();
		}
		connections.clear();
		if (receiverRegistered) {
			try {
				context.unregisterReceiver(adapterStateReceiver);
			} catch (IllegalArgumentException ignored) {
			}
			receiverRegistered = false;
		}
	}

	// =============================================================================================
	// Discovery
	// =============================================================================================

	public DiscoveryResult startDiscovery(DiscoveryListener discoveryListener) {
		if (scanner != null) {
			if (!discoveryListeners.contains(discoveryListener)) {
				discoveryListeners.add(discoveryListener);
			}
			return new DiscoveryResult(DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS);
		}

		final BluetoothAdapter adapter = getAdapter();
		if (adapter == null) {
			return new DiscoveryResult(DiscoveryResultCode.BTLE_NOT_SUPPORTED);
		}
		if (!adapter.isEnabled()) {
			return new DiscoveryResult(DiscoveryResultCode.BTLE_NOT_ENABLED);
		}
		final BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
		if (leScanner == null) {
			return new DiscoveryResult(DiscoveryResultCode.BTLE_SCAN_FAILED);
		}

		discovered.clear();
		discoveryListeners.clear();
		discoveryListeners.add(discoveryListener);
		scanner = leScanner;
		try {
			ScanSettings settings = new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
					.build();
			leScanner.startScan(null, settings, scanCallback);
		} catch (SecurityException e) {
			logger.e("startDiscovery not permitted", e);
			scanner = null;
			return new DiscoveryResult(DiscoveryResultCode.BTLE_SCAN_FAILED);
		}
		handler.postDelayed(lostCheck, LOST_CHECK_MS);
		logger.i("startDiscovery started");
		return new DiscoveryResult(DiscoveryResultCode.SUCCESS);
	}

	public void stopDiscovery() {
		handler.removeCallbacks(lostCheck);
		if (scanner != null) {
			try {
				scanner.stopScan(scanCallback);
			} catch (SecurityException | IllegalStateException e) {
				logger.e("stopDiscovery", e);
			}
			scanner = null;
			logger.i("stopDiscovery stopped");
		}
		discoveryListeners.clear();
		discovered.clear();
	}

	private BluetoothAdapter getAdapter() {
		final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager != null ? manager.getAdapter() : null;
	}

	private final ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, final ScanResult result) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onDeviceSeen(result);
				}
			});
		}

		@Override
		public void onBatchScanResults(final List<ScanResult> results) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					for (ScanResult result : results) {
						onDeviceSeen(result);
					}
				}
			});
		}

		@Override
		public void onScanFailed(int errorCode) {
			logger.e("onScanFailed", errorCode);
			handler.post(new Runnable() {
				@Override
				public void run() {
					stopDiscovery();
				}
			});
		}
	};

	private void onDeviceSeen(ScanResult result) {
		if (scanner == null) {
			return; // stopped meanwhile
		}
		final BluetoothDevice device = result.getDevice();
		final String address = device.getAddress();
		final Discovered known = discovered.get(address);

		if (known == null) {
			String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
			final BTLEConnectionParams params = name != null
					? new BTLEConnectionParams(device, SensorType.DISPLAY, name)
					: new BTLEConnectionParams(device, SensorType.DISPLAY);
			params.setRssi(result.getRssi());
			discovered.put(address, new Discovered(params, result.getRssi()));
			logger.i("onDeviceDiscovered", params);
			for (DiscoveryListener l : new ArrayList<>(discoveryListeners)) {
				l.onDeviceDiscovered(params);
			}
		} else {
			known.lastSeenMs = SystemClock.elapsedRealtime();
			if (known.rssi != result.getRssi()) {
				known.rssi = result.getRssi();
				known.params.setRssi(known.rssi);
				for (DiscoveryListener l : new ArrayList<>(discoveryListeners)) {
					l.onDiscoveredDeviceRssiChanged(known.params, known.rssi);
				}
			}
		}
	}

	private final Runnable lostCheck = new Runnable() {
		@Override
		public void run() {
			if (scanner == null) {
				return;
			}
			final long now = SystemClock.elapsedRealtime();
			final Iterator<Discovered> it = discovered.values().iterator();
			while (it.hasNext()) {
				final Discovered d = it.next();
				if (now - d.lastSeenMs >= DEVICE_LOST_MS) {
					it.remove();
					logger.i("onDiscoveredDeviceLost", d.params);
					for (DiscoveryListener l : new ArrayList<>(discoveryListeners)) {
						l.onDiscoveredDeviceLost(d.params);
					}
				}
			}
			handler.postDelayed(this, LOST_CHECK_MS);
		}
	};

	// =============================================================================================
	// Connections
	// =============================================================================================

	/**
	 * Makes a sensor connection and starts connecting.
	 *
	 * @return null for params of a network not served here
	 */
	public SensorConnection requestSensorConnection(ConnectionParams params, SensorConnection.Listener connectionListener) {
		if (!(params instanceof BTLEConnectionParams)) {
			logger.e("requestSensorConnection not supported", params);
			return null;
		}
		logger.i("requestSensorConnection", params);
		final SensorConnection connection = new SensorConnection(context, params, connectionObserver, connectionListener);
		connections.add(connection);
		return connection;
	}

	private final SensorConnection.Observer connectionObserver = new SensorConnection.Observer() {

		@Override
		public void onDeviceConnecting(SensorConnection sensorConnection) {
		}

		@Override
		public void onDeviceConnected(SensorConnection sensorConnection) {
			listener.connectedSensor(sensorConnection);
		}

		@Override
		public void onDeviceDisconnecting(SensorConnection sensorConnection) {
		}

		@Override
		public void onDeviceDisconnectRequested(SensorConnection sensorConnection) {
			connections.remove(sensorConnection);
		}

		@Override
		public void onDeviceDisconnected(SensorConnection sensorConnection) {
			connections.remove(sensorConnection);
			listener.disconnectedSensor(sensorConnection);
		}

		@Override
		public void onFirmwareUpdateRequired(SensorConnection sensorConnection, String currentVersion, String recommendedVersion) {
			listener.onFirmwareUpdateRequired(sensorConnection, currentVersion, recommendedVersion);
		}
	};

	// =============================================================================================
	// Adapter state
	// =============================================================================================

	private final BroadcastReceiver adapterStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			final HardwareConnectorState connectorState;
			if (state == BluetoothAdapter.STATE_ON) {
				connectorState = HardwareConnectorState.HARDWARE_READY;
			} else if (state == BluetoothAdapter.STATE_OFF) {
				connectorState = HardwareConnectorState.HARDWARE_NOT_ENABLED;
				stopDiscovery();
			} else {
				return; // turning on or off
			}
			logger.i("connectorStateChanged", connectorState);
			listener.connectorStateChanged(NetworkType.BTLE, connectorState);
		}
	};
}
