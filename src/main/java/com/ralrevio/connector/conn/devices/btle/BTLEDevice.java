/*
 * Wraps a Bluetooth LE link as a GenericDevice. A BTLEGatt owns the link and reports through
 * GattObserver, which passes each connection event to every registered characteristic helper and
 * then to the device's observer. On service discovery, the discovered characteristic map decides
 * which helpers are created, re-enabled or left disabled. Helpers reach back into the device only
 * through ObserverBridge. Disconnect first winds down firmware upgrades, the display update queue
 * and Timex devices, and may delay the GATT teardown; connection state is read from the GATT state
 * machine, not tracked here.
 */
package com.ralrevio.connector.conn.devices.btle;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionError;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.ActivityControl_Helper;
import com.ralrevio.connector.conn.characteristics.ActivityDownload_Helper;
import com.ralrevio.connector.conn.characteristics.Batt_Helper;
import com.ralrevio.connector.conn.characteristics.CPMCPS_Helper;
import com.ralrevio.connector.conn.characteristics.CPMCPW_Helper;
import com.ralrevio.connector.conn.characteristics.CPMM_Helper;
import com.ralrevio.connector.conn.characteristics.CSCM_Helper;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.Conn_Helper;
import com.ralrevio.connector.conn.characteristics.DT_Helper;
import com.ralrevio.connector.conn.characteristics.DWE_Helper;
import com.ralrevio.connector.conn.characteristics.DeviceInfo_Helper;
import com.ralrevio.connector.conn.characteristics.FCP_HelperManager;
import com.ralrevio.connector.conn.characteristics.FD_Helper;
import com.ralrevio.connector.conn.characteristics.HRM_Helper;
import com.ralrevio.connector.conn.characteristics.MAM_Helper;
import com.ralrevio.connector.conn.characteristics.RFLKT_Helper;
import com.ralrevio.connector.conn.characteristics.RSCM_Helper;
import com.ralrevio.connector.conn.characteristics.RunCalib_Helper;
import com.ralrevio.connector.conn.characteristics.WCCP_Helper;
import com.ralrevio.connector.conn.characteristics.XMotion_Helper;
import com.ralrevio.connector.conn.characteristics.efcp.EFCP_Helper;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.GenericDevice;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic.Type;
import com.ralrevio.connector.firmware.FirmwareChecker;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.util.log.GoogleAnalytics;

import java.util.Map;

/**
 * Connection to a BTLE device.
 */
public final class BTLEDevice extends GenericDevice {

	@NonNull
	private final Context context;

	@NonNull
	private final Logger log;

	/**
	 * Created in the constructor with gattObserver as its listener, so every link event arrives
	 * through GattObserver; disconnect, interupt and isConnected all go straight to it.
	 */
	@NonNull
	private final BTLEGatt gatt;

	/**
	 * The single bridge instance handed to every helper constructor, so all helpers see the same
	 * narrow view of this device.
	 */
	@NonNull
	private final ObserverBridge helperObserver = new ObserverBridge();

	/**
	 * Lets helpers raise capability and firmware events, which are passed to the device observer
	 * with this device as the source. It also lets them query connection state, product type and
	 * current capabilities, or interrupt discovery, without holding the device itself.
	 */
	private class ObserverBridge implements CharacteristicHelper.Observer, FCP_HelperManager.Observer {

		@Override
		public void onNewCapabilityDetected(CapabilityType cap) {
			getObserver().onNewCapabilityDetected(BTLEDevice.this, cap);
		}

		@Override
		public void onFirmwareUpgradeRequired(String currentVersion, String recommendedVersion) {
			getObserver().onFirmwareUpdateRequired(BTLEDevice.this, currentVersion, recommendedVersion);
		}

		@Override
		public boolean isConnected() {
			return BTLEDevice.this.isConnected();
		}

		@Override
		public void interupt(boolean cleanDiscovery) {
			BTLEDevice.this.interupt(cleanDiscovery);
		}

		@Override
		public BTLEGatt getBlteGatt() {
			return BTLEDevice.this.getBlteGatt();
		}

		@Override
		public Capability getCurrentCapability(CapabilityType type) {
			return BTLEDevice.this.getCurrentCapability(type);
		}

		@Override
		public ProductType getProductType() {
			return BTLEDevice.this.getProductType();
		}
	}

	/**
	 * Registered with gatt in the constructor; it is the only path by which GATT callbacks reach
	 * the helpers.
	 */
	@NonNull
	private final GattObserver gattObserver = new GattObserver();

	/**
	 * Each lifecycle callback first notifies every helper in mHelpers and then the device
	 * observer, so helpers have already updated by the time the observer hears of the change.
	 */
	private class GattObserver implements BTLEGatt.Observer {

		@Override
		public void onDeviceConnecting() {
			log.d("<< onDeviceConnecting");

			for (CharacteristicHelper helper : mHelpers.values()) helper.onDeviceConnecting();

			getObserver().onDeviceConnecting(BTLEDevice.this);
		}

		/**
		 * The device just connected.
		 */
		@Override
		public void onDeviceConnected() {
			log.d("<< onDeviceConnected");

			for (CharacteristicHelper helper : mHelpers.values()) helper.onDeviceConnected();

			// Records a connection analytics event tagged with the product type, only on connect
			// and before the observer is told.
			GoogleAnalytics.btConnected(getContext(), getProductType());

			getObserver().onDeviceConnected(BTLEDevice.this);
		}

		@Override
		public void onDeviceDisconnecting() {
			log.d("<< onDeviceDisconnecting");

			for (CharacteristicHelper helper : mHelpers.values()) helper.onDeviceDisconnecting();

			getObserver().onDeviceDisconnecting(BTLEDevice.this);
		}

		/**
		 * The device just disconnected.
		 */
		@Override
		public void onDeviceDisconnected() {
			log.d("<< onDeviceDisconnected");
			for (CharacteristicHelper helper : mHelpers.values()) helper.onDeviceDisconnected();

			getObserver().onDeviceDisconnected(BTLEDevice.this);
		}

		/**
		 * Characteristics have just been discovered.
		 * 
		 * @param chars
		 *            - map is of type:[type, characteristic]
		 */
		@Override
		public void onDeviceServicesDiscovered(@NonNull Map<Type, BTLECharacteristic> chars) {
			log.d("<< onDeviceServicesDiscovered", chars.size());
			for (Type compType : chars.keySet()) {
				log.d("<< onDeviceServicesDiscovered", compType);
			}

			// Helpers are looked up in the map from copyHelpers(). Each block below either enables
			// the helper it finds there or builds and registers a new one.
			final Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> helpers;
			helpers = copyHelpers();
			Context context = getContext();

			// Every helper except Conn_Helper is disabled first, so a helper whose characteristic
			// is missing from this discovery stays disabled. Conn_Helper, registered in the
			// constructor, is never switched off here.
			for (CharacteristicHelper helper : helpers.values()) {
				if (!(helper instanceof Conn_Helper)) {
					helper.disable();
				}
			}

			// The RFLKT helper needs both control points. If only one is present, nothing is
			// created and a warning is logged.
			final BTLECharacteristic displayControlPoint = chars.get(BTLECharacteristic.Type.DISPLAY_CONTROL_POINT);
			final BTLECharacteristic dataTransferControlPoint = chars.get(BTLECharacteristic.Type.DATA_TRANSFER_CONTROL_POINT);
			if ((displayControlPoint != null) && (dataTransferControlPoint != null)) {

				// Removing consumed types from chars changes the caller's map too, and keeps the
				// generic loop below from seeing them.
				chars.remove(BTLECharacteristic.Type.DISPLAY_CONTROL_POINT);
				chars.remove(BTLECharacteristic.Type.DATA_TRANSFER_CONTROL_POINT);

				CharacteristicHelper helper = helpers.get(RFLKT_Helper.class);

				if (helper != null) {
					log.i("onDeviceServicesDiscovered special RFLKT helper already exists");
					helper.enable();

				} else {
					log.i("onDeviceServicesDiscovered special RFLKT helper created");
					helper = new RFLKT_Helper(helperObserver, displayControlPoint, dataTransferControlPoint,

					context);
					registerHelper(helper);
				}

			} else {
				if (displayControlPoint != null || dataTransferControlPoint != null) {
					log.w("onDeviceServicesDiscovered insufficient characteristics for RFLKT");
				}
			}

			// Any one of the three battery characteristics is enough. Missing ones reach
			// Batt_Helper as null, for example level present with state and power state null.
			final BTLECharacteristic level = chars
					.get(BTLECharacteristic.Type.BATTERY_LEVEL);
			final BTLECharacteristic state = chars
					.get(BTLECharacteristic.Type.BATTERY_LEVEL_STATE);
			final BTLECharacteristic batteryPowerState=chars
					.get(BTLECharacteristic.Type.BATTERY_POWER_STATE);
			if (level != null || state != null || batteryPowerState != null) {
				// All battery characteristics are handled by a single helper.

				chars.remove(BTLECharacteristic.Type.BATTERY_LEVEL);
				chars.remove(BTLECharacteristic.Type.BATTERY_LEVEL_STATE);
				chars.remove(BTLECharacteristic.Type.BATTERY_POWER_STATE);
				CharacteristicHelper helper = helpers.get(Batt_Helper.class);

				if (helper != null) {
					log.i("onDeviceServicesDiscovered special battery helper already exists");
					helper.enable();

				} else {
					log.i("onDeviceServicesDiscovered special battery helper created");
					helper = new Batt_Helper(helperObserver, level,
							state, batteryPowerState, gatt);
					registerHelper(helper);
				}
			}

			{
				// The device info helper is enabled or created on every discovery, whatever was
				// found. It receives the whole chars map as it stands after the RFLKT and battery
				// removals.
				CharacteristicHelper helper = helpers.get(DeviceInfo_Helper.class);

				if (helper != null) {
					log.i("onDeviceServicesDiscovered special device info helper already exists");
					helper.enable();
				} else {
					log.i("onDeviceServicesDiscovered special device info helper created");
					// The connection id is passed to the new helper, together with the GATT
					// object's own context.
					String id = getConnectionParams().getId();
					helper = new DeviceInfo_Helper(gatt.getContext(), id, helperObserver, chars, gatt);
					registerHelper(helper);
				}
			}

			{
				// The Nordic DFU pair is not given its own helper. It is attached to an
				// FCP_HelperManager that is already registered; if none is found, the observer
				// gets BTLE_UNEXPECTED_DFU_DEVICE.
				final BTLECharacteristic nordicDfu_Control_Point = chars
						.get(BTLECharacteristic.Type.NORDIC_DFU_CONTROL_POINT);
				final BTLECharacteristic nordicDfu_Packet = chars
						.get(BTLECharacteristic.Type.NORDIC_DFU_PACKET);
				if ((nordicDfu_Control_Point != null) && (nordicDfu_Packet != null)) {
					chars.remove(BTLECharacteristic.Type.NORDIC_DFU_CONTROL_POINT);
					chars.remove(BTLECharacteristic.Type.NORDIC_DFU_PACKET);

					FCP_HelperManager helper = getFirmwareControlPointHelper();
					if (helper != null) {
						helper.setNordicDfuCharacteristic(nordicDfu_Control_Point, nordicDfu_Packet);
					} else {
						log.e("onDeviceServicesDiscovered nordic dfu characteristics recieved, but no firmware helper found");
						getObserver().onDeviceError(BTLEDevice.this, SensorConnectionError.BTLE_UNEXPECTED_DFU_DEVICE);
					}

				} else {
					// A lone DFU characteristic is only logged and stays in chars.
					if (nordicDfu_Control_Point != null || nordicDfu_Packet != null) {
						log.e("onDeviceServicesDiscovered only one nordic dfu characteristic received", nordicDfu_Control_Point, nordicDfu_Packet);
					}
				}
			}

			{
				// FD_Helper needs both firmware characteristics. Neither is removed from chars, so
				// FIRMWARE_CONTROL_POINT also reaches the loop below and gets an FCP_HelperManager
				// as well.
				final BTLECharacteristic fimwareControlPoint = chars.get(BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT);
				final BTLECharacteristic firmwareDebug = chars.get(BTLECharacteristic.Type.FIRMWARE_DEBUG);
				if ((fimwareControlPoint != null) && (firmwareDebug != null)) {
					CharacteristicHelper helper = helpers.get(FD_Helper.class);

					if (helper != null) {
						log.i("onDeviceServicesDiscovered special FD_Helper already exists");
						helper.enable();
					} else {
						log.i("onDeviceServicesDiscovered special FD_Helper created");
						helper = new FD_Helper(helperObserver, fimwareControlPoint, firmwareDebug);
						registerHelper(helper);
					}
				}
			}

			// The loop covers whatever the blocks above did not remove. Example: a first connect
			// reporting HEARTRATE_MEASUREMENT and BATTERY_LEVEL creates Batt_Helper with two null
			// characteristics, then DeviceInfo_Helper, then HRM_Helper here. A reconnect with the
			// same set finds all three and only enables them.
			for (BTLECharacteristic comp : chars.values()) {
				// Existing helpers are enabled again, missing ones are created.
				CharacteristicHelper helper;
				log.e("EFCP_Helper before ","EFCP_Helper In process.");

				BTLECharacteristic.Type compType = comp.getType();
				log.e("EFCP_Helper after ",compType.toString());

				// Types with no case, such as the removed RFLKT or battery types, fall to default
				// and are ignored.
				switch (compType) {
				case CYC_POWER_METER_CONTROL_POINT:
					helper = helpers.get(CPMCPS_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new CPMCPS_Helper(helperObserver, comp);
						registerHelper(helper);
					}
					break;
				case CYC_POWER_METER_MEASUREMENT:
					helper = helpers.get(CPMM_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new CPMM_Helper(helperObserver);
						registerHelper(helper);
					}
					break;
				case CYC_SPEED_CADENCE_MEASUREMENT:
					helper = helpers.get(CSCM_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new CSCM_Helper(helperObserver);
						registerHelper(helper);
					}
					break;
				case CYC_POWER_METER_WAHOO_CONTROL_POINT:
					helper = helpers.get(CPMCPW_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new CPMCPW_Helper(helperObserver, comp, context);
						registerHelper(helper);
					}
					break;
				case FIRMWARE_CONTROL_POINT:
					helper = helpers.get(FCP_HelperManager.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new FCP_HelperManager(helperObserver, comp, context);
						registerHelper(helper);
					}
					break;
				case HEARTRATE_MEASUREMENT:
					helper = helpers.get(HRM_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new HRM_Helper(helperObserver);
						registerHelper(helper);
					}
					break;
				case RUN_SPEED_CADENCE_MEASUREMENT:
					helper = helpers.get(RSCM_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new RSCM_Helper(helperObserver);
						registerHelper(helper);
					}
					break;
				case WAHOO_CONNECTION_CONTROL_POINT:
					helper = helpers.get(WCCP_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new WCCP_Helper(helperObserver, comp);
						registerHelper(helper);
					}
					break;
				// One control point feeds three helpers, and each of them gets the same
				// characteristic object.
				case TICKRX_CONTROL_POINT:
					helper = helpers.get(ActivityDownload_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new ActivityDownload_Helper(helperObserver, comp);
						registerHelper(helper);
					}

					helper = helpers.get(RunCalib_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new RunCalib_Helper(context, helperObserver, comp);
						registerHelper(helper);
					}

					helper = helpers.get(ActivityControl_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new ActivityControl_Helper(helperObserver, comp);
						registerHelper(helper);
					}
					break;
				// Both motion types lead to the same three helpers. None of them is given the
				// characteristic.
				case MOTION_ANALYSIS_MEASUREMENT:
				case TICKRX_MOTION_ANALYSIS_CUMULATIVE:
					helper = helpers.get(MAM_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new MAM_Helper(context, helperObserver);
						registerHelper(helper);
					}

					helper = helpers.get(DT_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new DT_Helper(helperObserver);
						registerHelper(helper);
					}

					helper = helpers.get(XMotion_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new XMotion_Helper(helperObserver);
						registerHelper(helper);
					}
					break;
				case DISPLAY_WAHOO_ENVIRONMENTAL:
					helper = helpers.get(DWE_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new DWE_Helper(context, helperObserver);
						registerHelper(helper);
					}
					break;

				// Unlike the other cases, this one passes the context given to the constructor
				// rather than the local from getContext().
				case ECHOFIT_CONTROL_POINT:
					log.d("EFCP_Helper ","EFCP_Helper created.");

					helper = helpers.get(EFCP_Helper.class);
					if (helper != null) {
						helper.enable();
					} else {
						helper = new EFCP_Helper(BTLEDevice.this.context,helperObserver, comp);
						log.d("EFCP_Helper ","EFCP_Helper created.");

						registerHelper(helper);
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * This device just experienced an error.
		 */
		@Override
		public void onDeviceError(SensorConnectionError error) {
			log.w("<< onDeviceError", error);
			getObserver().onDeviceError(BTLEDevice.this, error);
		}

		/**
		 * A packet has just been received from a devices's connection.
		 */
		@Override
		public void onPacketReceived(Packet packet) {
			processPacket(packet);
		}

		/**
		 * An updated rssi value has come back from the device.
		 */
		@Override
		public void onReadRemoteRssi(int rssi) {
			log.d("<< onReadRemoteRssi", rssi);
			getConnectionParams().setRssi(rssi);

		}

		/**
		 * The write result is sent to every helper, not only the one that queued the write; each
		 * gets the command id and the success flag.
		 */
		@Override
		public void onCharacteristicWriteComplete(@NonNull BTLEWriteCommand writeCommand, boolean success) {
			for (CharacteristicHelper helper : mHelpers.values()) {
				helper.onCharacteristicWriteComplete(writeCommand.getCommandId(), success);
			}
		}
	};

	/**
	 * The superclass is built first, so getObserver and getConnectionParams are usable before the
	 * logger and GATT exist. The logger is named per device from the connection params.
	 */
	public BTLEDevice(@NonNull Context context, @NonNull BTLEConnectionParams connectionParams,
			@NonNull Observer observer) {
		super(context, connectionParams, observer);
		this.context = context;
		this.log = new Logger("BTLEDevice-" + connectionParams.getName());
		this.gatt = new BTLEGatt(context, connectionParams, gattObserver);

		// Conn_Helper is the one helper present before any discovery, which is why discovery skips
		// it when disabling helpers.
		registerHelper(new Conn_Helper(helperObserver));
	}

	/**
	 * Several clean-up steps can each ask for a delay. Only one GATT disconnect is ever issued,
	 * either at once or after the delay.
	 */
	@Override
	public void disconnect() {
		boolean delayedDisconnect = false;

		// An upgrade in progress is cancelled, not awaited, and the link is kept up for the delay
		// window after the cancel.
		FCP_HelperManager firmwareControlPointHelper = getFirmwareControlPointHelper();
		if (firmwareControlPointHelper != null && firmwareControlPointHelper.isFirmwareUpgradeInProgress()) {
			log.w("disconnect firware upgrade in progress, cancel and delay disconnect");
			firmwareControlPointHelper.cancelFirmwareUpgrade();
			delayedDisconnect = true;

		}

		// clean up rflkt
		RFLKT_Helper rflktHelper = (RFLKT_Helper)getCharacteristicHelper(RFLKT_Helper.class);
		// Pending display updates are cleared whether or not a delay follows.
		if (rflktHelper != null) {
			rflktHelper.clearUpdateQueue();
		}

		// Timex devices get a shutdown command and a delayed disconnect.
		if (getProductType() == ProductType.TIMEX_M054) {
			WCCP_Helper wccpHelper = (WCCP_Helper) getCharacteristicHelper(WCCP_Helper.class);
			// The shutdown is sent only if a WCCP helper exists; a Timex device without one
			// disconnects at once.
			if (wccpHelper != null) {
				log.w("disconnect device is timex, send shutdown and delay disconnect");
				wccpHelper.sendShutdown();
				delayedDisconnect = true;
			}
		}

		if (delayedDisconnect) {
			log.i("disconnect delaying disconnect");

			// A Handler built this way posts to the calling thread's Looper, so a delayed
			// disconnect needs a caller thread that has one. The runnable fires after 10000 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					log.i("disconnect delay complete");
					gatt.disconnect();
				}
			}, 10000);
		} else {
			log.i("disconnect");
			gatt.disconnect();
		}
	}

	@NonNull
	public BTLEGatt getBlteGatt() {
		return gatt;
	}

	@Override
	@NonNull
	public String toString() {
		return "BTLEDevice [name=" + getName() + ", addr=" + getConnectionParams().getId() + "]";
	}

	/**
	 * Logs the request and passes the flag to the GATT layer; ObserverBridge calls this for
	 * helpers.
	 */
	public void interupt(boolean cleanDiscovery) {
		log.i("interupt cleanDiscovery=", cleanDiscovery);
		gatt.interupt(cleanDiscovery);
	}

	/**
	 * Null until discovery has registered an FCP_HelperManager.
	 */
	@Nullable
	public FCP_HelperManager getFirmwareControlPointHelper() {
		return (FCP_HelperManager) getCharacteristicHelper(FCP_HelperManager.class);
	}

	/**
	 * Null whenever there is no firmware control point helper.
	 */
	@Nullable
	public FirmwareChecker getFirmwareChecker() {
		FCP_HelperManager helper = getFirmwareControlPointHelper();
		return helper != null ? helper.getFirmwareChecker() : null;
	}

	/**
	 * Is this device currently connected?
	 */
	public boolean isConnected() {
		return gatt.isConnected();
	}

	/**
	 * Every state before discovery finishes, including NULL and WAIT_CONNECT, counts as
	 * CONNECTING. Only CONNECTED_DISCOVERED counts as CONNECTED.
	 */
	@Override
	public HardwareConnectorEnums.SensorConnectionState getConnectionState() {
		BTLEGattSM.State gattState = gatt.getState();

		switch (gattState) {
			case NULL:
			case CONNECTING:
			case RECOVERING:
			case DISCOVERING:
			case WAIT_CONNECT:
				return HardwareConnectorEnums.SensorConnectionState.CONNECTING;

			case CONNECTED_DISCOVERED:
				return HardwareConnectorEnums.SensorConnectionState.CONNECTED;

			case USER_DISCONNECTING:
				return HardwareConnectorEnums.SensorConnectionState.DISCONNECTING;

			case USER_DISCONNECTED:
				return HardwareConnectorEnums.SensorConnectionState.DISCONNECTED;

			// Any GATT state not listed above ends in an AssertionError instead of a fallback
			// value.
			default:
				throw new AssertionError("Unexpected enum constant " + gattState);
		}
	}

	/**
	 * Always returns null here.
	 */
	@Override
	@Deprecated
	@Nullable
	public String getDeviceManufacturer() {
		return null;
	}
}
