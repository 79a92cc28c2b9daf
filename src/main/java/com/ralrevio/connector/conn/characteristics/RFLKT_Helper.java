package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDateFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayTimeFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves Rflkt (the device's display) over the display control point (DISPLAY_CONTROL_POINT) and
 * the data transfer control point (DATA_TRANSFER_CONTROL_POINT).
 * <p>
 * Only the capability and its listeners are here so far. The display exchanges (sending the
 * configuration, reading and setting the options and colours) are not written yet: a
 * configuration load is accepted and reports 0 %, and nothing follows it; the get and set requests
 * are not sent and return false.
 */
public class RFLKT_Helper extends CharacteristicHelper implements Rflkt {

	private static final Logger logger = new Logger("RFLKT_Helper");

	private final BTLECharacteristic displayControlPoint;
	private final BTLECharacteristic dataTransferControlPoint;
	private final Context context;

	private final CopyOnWriteArraySet<Rflkt.Listener> listeners = new CopyOnWriteArraySet<>();

	public RFLKT_Helper(Observer observer, BTLECharacteristic displayControlPoint,
			BTLECharacteristic dataTransferControlPoint, Context context) {
		super(observer);
		this.displayControlPoint = displayControlPoint;
		this.dataTransferControlPoint = dataTransferControlPoint;
		this.context = context;
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		registerCapability(CapabilityType.Rflkt);
	}

	/**
	 * Drops the display updates not yet sent; none are queued so far.
	 */
	public void clearUpdateQueue() {
		logger.d("clearUpdateQueue");
	}

	// Rflkt

	@Override
	public void addListener(Rflkt.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(Rflkt.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public LoadConfigResult loadConfig(DisplayConfiguration configuration) {
		if (configuration == null) {
			logger.e("loadConfig no configuration");
			return LoadConfigResult.INVALID_CONFIG;
		}
		if (!getObserver().isConnected()) {
			logger.e("loadConfig not connected");
			return LoadConfigResult.NOT_CONNECTED;
		}
		// The transfer to the display is not written yet (see the class comment).
		logger.w("loadConfig accepted; the configuration transfer is not implemented");
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onLoadProgressChanged(0);
				}
			}
		});
		return LoadConfigResult.SUCCESS;
	}

	@Override
	public boolean sendGetDisplayOptions() {
		logger.w("sendGetDisplayOptions not implemented");
		return false;
	}

	@Override
	public boolean sendGetColorInverted() {
		logger.w("sendGetColorInverted not implemented");
		return false;
	}

	@Override
	public boolean sendSetDisplayOptions(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
			DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
		logger.w("sendSetDisplayOptions not implemented");
		return false;
	}

	@Override
	public boolean sendSetColorInverted(boolean colorInverted) {
		logger.w("sendSetColorInverted not implemented");
		return false;
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}
}
