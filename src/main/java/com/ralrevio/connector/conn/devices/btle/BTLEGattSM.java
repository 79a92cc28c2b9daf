package com.ralrevio.connector.conn.devices.btle;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns the {@link BluetoothGatt} of one device: connects, discovers the services, reconnects after
 * a lost link and disconnects on request.
 * <p>
 * Every GATT callback is handed to the observer on the main looper, posted, with the
 * characteristic value copied when the callback came. Services are reported before the device is
 * reported connected. While connected, {@link Observer#onConnectedPoll(long)} is called every
 * second.
 * <p>
 * States: NULL (created) → CONNECTING (connectGatt) → DISCOVERING (link up, discoverServices) →
 * CONNECTED_DISCOVERED. A lost link or a failed discovery goes to RECOVERING, which connects again
 * after a short pause. disconnect() goes to USER_DISCONNECTING and, once the link is down,
 * USER_DISCONNECTED, which is final. WAIT_CONNECT is the pause before a reconnect.
 */
public class BTLEGattSM {

	public static enum State {
		NULL,
		CONNECTING,
		RECOVERING,
		DISCOVERING,
		WAIT_CONNECT,
		CONNECTED_DISCOVERED,
		USER_DISCONNECTING,
		USER_DISCONNECTED
	}

	public interface Observer {

		void onDeviceConnecting();

		void onDeviceConnected();

		void onDeviceDisconnecting();

		void onDeviceDisconnected();

		void onDeviceError(SensorConnectionError error);

		void onServicesDiscovered(List<BTLEService> services, boolean ok);

		void onCharacteristicChanged(BTLECharacteristic characteristic);

		void onCharacteristicRead(BTLECharacteristic characteristic, boolean ok);

		void onCharacteristicWrite(BTLECharacteristic characteristic, boolean ok);

		void onDescriptorRead(BTLEDescriptor descriptor, boolean ok);

		void onDescriptorWrite(BTLEDescriptor descriptor, boolean ok);

		void onReadRemoteRssi(int rssi);

		/**
		 * Called every second while connected, with the whole seconds since connected (from 1).
		 */
		void onConnectedPoll(long secondsConnected);
	}

	private static final long RECONNECT_DELAY_MS = 1000;
	private static final long CONNECTED_POLL_MS = 1000;

	private final Logger logger;
	private final Context context;
	private final BTLEConnectionParams connectionParams;
	private final Observer observer;
	private final Handler handler = new Handler(Looper.getMainLooper());

	// Read and changed on the main thread only.
	private State state = State.NULL;
	private BluetoothGatt gatt;
	private boolean linkUp = false;
	private long secondsConnected = 0;

	public BTLEGattSM(Context context, BTLEConnectionParams connectionParams, Observer observer) {
		this.logger = new Logger("BTLEGattSM-" + connectionParams.getName());
		this.context = context;
		this.connectionParams = connectionParams;
		this.observer = observer;

		// Posted: the owner is still being built.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.NULL) {
					connect();
				}
			}
		});
	}

	// =============================================================================================
	// Requests
	// =============================================================================================

	/**
	 * Drops the link for good. The observer hears onDeviceDisconnecting, then onDeviceDisconnected
	 * once the link is down.
	 */
	public void disconnect() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (state == State.USER_DISCONNECTING || state == State.USER_DISCONNECTED) {
					return;
				}
				logger.i("disconnect in", state);
				stopTimers();
				setState(State.USER_DISCONNECTING);
				observer.onDeviceDisconnecting();

				if (gatt != null && linkUp) {
					// Completes in onConnectionStateChange.
					gatt.disconnect();
				} else {
					closeGatt();
					setState(State.USER_DISCONNECTED);
					observer.onDeviceDisconnected();
				}
			}
		});
	}

	/**
	 * Drops the current link and connects again; the services are discovered anew on the new
	 * link. Ignored after disconnect().
	 *
	 * @param cleanDiscovery logged only: every reconnect discovers the services again
	 *            <p>
	 *            Always posted: helpers ask for it from inside their own link-event handling
	 *            (FCP_HelperGen3 on device_disconnected), which the reconnect would re-enter.
	 */
	public void interrupt(final boolean cleanDiscovery) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (state == State.USER_DISCONNECTING || state == State.USER_DISCONNECTED) {
					return;
				}
				logger.i("interrupt in", state, "cleanDiscovery=", cleanDiscovery);
				recover();
			}
		});
	}

	public void readRemoteRssi() {
		if (gatt != null && state == State.CONNECTED_DISCOVERED) {
			gatt.readRemoteRssi();
		}
	}

	// =============================================================================================
	// Accessors
	// =============================================================================================

	public BluetoothDevice getBluetoothDevice() {
		return connectionParams.getBluetoothDevice();
	}

	public Context getContext() {
		return context;
	}

	public State getState() {
		return state;
	}

	public boolean isConnected() {
		return state == State.CONNECTED_DISCOVERED;
	}

	public BTLEConnectionParams getConnectionParams() {
		return connectionParams;
	}

	/**
	 * @return null while there is no GATT client
	 */
	public BluetoothGatt getGatt() {
		return gatt;
	}

	// =============================================================================================
	// State machine (main thread)
	// =============================================================================================

	private void setState(State newState) {
		logger.d("state", state, "->", newState);
		state = newState;
	}

	private void connect() {
		setState(State.CONNECTING);
		observer.onDeviceConnecting();
		if (state != State.CONNECTING) {
			return; // disconnected from inside the callback
		}
		linkUp = false;
		try {
			gatt = getBluetoothDevice().connectGatt(context, false, gattCallback);
		} catch (SecurityException e) {
			logger.e("connectGatt not permitted", e);
			gatt = null;
		}
		if (gatt == null) {
			logger.e("connectGatt FAILED");
			onLinkLost();
		}
	}

	/**
	 * Closes the link and connects again after a pause.
	 */
	private void recover() {
		stopTimers();
		closeGatt();
		setState(State.RECOVERING);
		observer.onDeviceConnecting();
		scheduleReconnect();
	}

	private void scheduleReconnect() {
		if (state != State.RECOVERING) {
			return;
		}
		setState(State.WAIT_CONNECT);
		handler.postDelayed(reconnect, RECONNECT_DELAY_MS);
	}

	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			if (state == State.WAIT_CONNECT) {
				connect();
			}
		}
	};

	/**
	 * The link went down, or could not be made, without disconnect() having been asked: the
	 * observer hears CONNECTING and BTLE_CONNECTION_LOST, and the link is made again unless the
	 * observer disconnects.
	 */
	private void onLinkLost() {
		stopTimers();
		closeGatt();
		setState(State.RECOVERING);
		observer.onDeviceConnecting();
		observer.onDeviceError(SensorConnectionError.BTLE_CONNECTION_LOST);
		scheduleReconnect();
	}

	private void closeGatt() {
		linkUp = false;
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	private void stopTimers() {
		handler.removeCallbacks(reconnect);
		handler.removeCallbacks(connectedPoll);
	}

	private final Runnable connectedPoll = new Runnable() {
		@Override
		public void run() {
			if (state != State.CONNECTED_DISCOVERED) {
				return;
			}
			handler.postDelayed(this, CONNECTED_POLL_MS);
			observer.onConnectedPoll(++secondsConnected);
		}
	};

	private void handleConnectionStateChange(BluetoothGatt callbackGatt, int status, int newState) {
		if (callbackGatt != gatt) {
			logger.w("onConnectionStateChange of a closed gatt ignored", status, newState);
			return;
		}
		logger.i("onConnectionStateChange status", status, "newState", newState, "in", state);

		if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
			linkUp = true;
			if (state == State.CONNECTING) {
				setState(State.DISCOVERING);
				if (!gatt.discoverServices()) {
					logger.e("discoverServices FAILED");
					onLinkLost();
				}
			}
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
			linkUp = false;
			if (state == State.USER_DISCONNECTING) {
				closeGatt();
				setState(State.USER_DISCONNECTED);
				observer.onDeviceDisconnected();
			} else if (state != State.USER_DISCONNECTED) {
				onLinkLost();
			}
		}
	}

	private void handleServicesDiscovered(BluetoothGatt callbackGatt, int status) {
		if (callbackGatt != gatt || state != State.DISCOVERING) {
			logger.w("onServicesDiscovered ignored in", state);
			return;
		}
		if (status != BluetoothGatt.GATT_SUCCESS) {
			logger.e("onServicesDiscovered FAILED", status);
			recover();
			return;
		}

		final List<BTLEService> services = new ArrayList<>();
		for (BluetoothGattService service : gatt.getServices()) {
			BTLEService btleService = BTLEService.create(service);
			if (btleService != null) {
				services.add(btleService);
			} else {
				logger.w("Unsupported service", service.getUuid());
			}
		}

		setState(State.CONNECTED_DISCOVERED);
		secondsConnected = 0;

		// Services first: the owner builds its characteristics before it hears of the connection.
		observer.onServicesDiscovered(services, true);
		if (state != State.CONNECTED_DISCOVERED) {
			return;
		}
		observer.onDeviceConnected();
		if (state == State.CONNECTED_DISCOVERED) {
			handler.postDelayed(connectedPoll, CONNECTED_POLL_MS);
		}
	}

	private void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			handler.post(runnable);
		}
	}

	// =============================================================================================
	// GATT callback: any thread; everything is posted to the main looper
	// =============================================================================================

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleConnectionStateChange(g, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleServicesDiscovered(g, status);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			postChanged(g, characteristic, value);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			postChanged(g, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			postRead(g, characteristic, value, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			postRead(g, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
			final BTLECharacteristic c = BTLECharacteristic.create(characteristic, characteristic.getValue());
			if (c == null) {
				return;
			}
			postIfCurrent(g, new Runnable() {
				@Override
				public void run() {
					observer.onCharacteristicWrite(c, status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status, byte[] value) {
			postDescriptorRead(g, descriptor, status);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onDescriptorRead(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			postDescriptorRead(g, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			final BTLEDescriptor d = new BTLEDescriptor(descriptor);
			postIfCurrent(g, new Runnable() {
				@Override
				public void run() {
					observer.onDescriptorWrite(d, status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		@Override
		public void onReadRemoteRssi(final BluetoothGatt g, final int rssi, final int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				postIfCurrent(g, new Runnable() {
					@Override
					public void run() {
						observer.onReadRemoteRssi(rssi);
					}
				});
			}
		}

		/** Runs on the main looper, unless the callback is from a GATT that has since been closed. */
		private void postIfCurrent(final BluetoothGatt g, final Runnable runnable) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (g == gatt) {
						runnable.run();
					}
				}
			});
		}

		private void postChanged(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			final BTLECharacteristic c = BTLECharacteristic.create(characteristic, value);
			if (c == null) {
				return;
			}
			postIfCurrent(g, new Runnable() {
				@Override
				public void run() {
					observer.onCharacteristicChanged(c);
				}
			});
		}

		private void postRead(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, final int status) {
			final BTLECharacteristic c = BTLECharacteristic.create(characteristic, value);
			if (c == null) {
				return;
			}
			postIfCurrent(g, new Runnable() {
				@Override
				public void run() {
					observer.onCharacteristicRead(c, status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}

		private void postDescriptorRead(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
			final BTLEDescriptor d = new BTLEDescriptor(descriptor);
			postIfCurrent(g, new Runnable() {
				@Override
				public void run() {
					observer.onDescriptorRead(d, status == BluetoothGatt.GATT_SUCCESS);
				}
			});
		}
	};
}
