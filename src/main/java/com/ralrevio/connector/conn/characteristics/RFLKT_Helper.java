package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDateFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayTimeFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle;
import com.ralrevio.connector.packets.dcp.response.DCPR_Packet;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves Rflkt (the device's display) over the display control point (DISPLAY_CONTROL_POINT); the
 * data transfer control point is not used.
 * <p>
 * Requests are an opcode byte and its parameters; the device answers each with a notification
 * {@code FE <opcode> <result> [payload]}, result 01 = success (see {@link DCPR_Packet}):
 * <ul>
 * <li>configuration: {@code 01 <length LE16>}, then parts {@code 02 <up to 19 bytes>} of the
 * configuration's binary form, each sent after the previous one is answered, then {@code 03}; the
 * device answers 03 with success when it got exactly the announced length;</li>
 * <li>display options: get {@code 04}, set {@code 05 <date> <time> <day of week> <face>}; both are
 * answered with the options the device now has, {@code FE 04|05 01 <date> <time> <day> <face>};</li>
 * <li>inverted colours: get {@code 06}, set {@code 07 <0/1>}; both are answered with the current
 * flag, {@code FE 06|07 01 <0/1>}.</li>
 * </ul>
 */
public class RFLKT_Helper extends ControlPointHelper implements Rflkt {

	private static final Logger logger = new Logger("RFLKT_Helper");

	/** Configuration bytes per part: a 20-byte write less the opcode. */
	static final int CONFIG_PART_SIZE = 19;

	private final CopyOnWriteArraySet<Rflkt.Listener> listeners = new CopyOnWriteArraySet<>();

	/** The configuration being sent, or null when no load runs; configSent bytes are answered. */
	private byte[] config;
	private int configSent;

	public RFLKT_Helper(Observer observer, BTLECharacteristic displayControlPoint,
			BTLECharacteristic dataTransferControlPoint, Context context) {
		super(observer, displayControlPoint);
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		registerCapability(CapabilityType.Rflkt);
	}

	@Override
	public void onDeviceNotConnected() {
		super.onDeviceNotConnected();
		clearUpdateQueue();
	}

	/**
	 * Drops the display updates not yet sent: a configuration load stops where it is.
	 */
	public synchronized void clearUpdateQueue() {
		logger.d("clearUpdateQueue");
		config = null;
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
	public synchronized LoadConfigResult loadConfig(DisplayConfiguration configuration) {
		if (configuration == null) {
			logger.e("loadConfig no configuration");
			return LoadConfigResult.INVALID_CONFIG;
		}
		if (!getObserver().isConnected()) {
			logger.e("loadConfig not connected");
			return LoadConfigResult.NOT_CONNECTED;
		}
		if (config != null) {
			logger.e("loadConfig load in progress");
			return LoadConfigResult.LOAD_IN_PROGRESS;
		}
		final byte[] data;
		try {
			data = configuration.binaryRepresentation();
		} catch (Exception e) {
			logger.e("loadConfig invalid configuration", e);
			return LoadConfigResult.INVALID_CONFIG;
		}
		if (data.length == 0 || data.length > 0xFFFF) {
			logger.e("loadConfig invalid length", data.length);
			return LoadConfigResult.INVALID_CONFIG;
		}
		logger.i("loadConfig", data.length);
		final byte[] length = Encode.uint16_LE(data.length);
		if (!executeWriteCommand(new byte[] { DCPR_Packet.OP_BEGIN_CONFIG, length[0], length[1] },
				Packet.Type.DCP_BeginConfigPacket).success()) {
			logger.e("loadConfig write not queued");
			return LoadConfigResult.NOT_CONNECTED;
		}
		config = data;
		configSent = 0;
		return LoadConfigResult.SUCCESS;
	}

	/** Sends the next part, or the end once every part is answered. */
	private void sendNextConfigPart() {
		if (configSent < config.length) {
			final int end = Math.min(configSent + CONFIG_PART_SIZE, config.length);
			final byte[] part = new byte[1 + end - configSent];
			part[0] = DCPR_Packet.OP_CONFIG_PART;
			System.arraycopy(config, configSent, part, 1, end - configSent);
			executeWriteCommand(part, Packet.Type.DCP_ConfigPartPacket);
		} else {
			executeWriteCommand((byte) DCPR_Packet.OP_END_CONFIG, Packet.Type.DCP_EndConfigPacket);
		}
	}

	@Override
	public boolean sendGetDisplayOptions() {
		logger.i("sendGetDisplayOptions");
		return executeWriteCommand((byte) DCPR_Packet.OP_GET_DISPLAY_OPTIONS,
				Packet.Type.DCP_GetDisplayOptionsPacket).success();
	}

	@Override
	public boolean sendGetColorInverted() {
		logger.i("sendGetColorInverted");
		return executeWriteCommand((byte) DCPR_Packet.OP_GET_COLOR_INVERTED,
				Packet.Type.DCP_GetColorInvertedPacket).success();
	}

	@Override
	public boolean sendSetDisplayOptions(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
			DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
		logger.i("sendSetDisplayOptions", dateFormat, timeFormat, dayOfWeek, watchFaceStyle);
		final byte[] options = DCPR_DateDisplayOptionsPacket.encode(dateFormat, timeFormat, dayOfWeek, watchFaceStyle);
		final byte[] request = new byte[1 + options.length];
		request[0] = DCPR_Packet.OP_SET_DISPLAY_OPTIONS;
		System.arraycopy(options, 0, request, 1, options.length);
		return executeWriteCommand(request, Packet.Type.DCP_SetDisplayOptionsPacket).success();
	}

	@Override
	public boolean sendSetColorInverted(boolean colorInverted) {
		logger.i("sendSetColorInverted", colorInverted);
		return executeWriteCommand(new byte[] { DCPR_Packet.OP_SET_COLOR_INVERTED, (byte) (colorInverted ? 1 : 0) },
				Packet.Type.DCP_SetColorInvertedPacket).success();
	}

	// BTLE

	@Override
	public void processPacket(Packet packet) {
		if (packet.getType() == Packet.Type.DCPR_DateDisplayOptionsPacket) {
			notifyDisplayOptions((DCPR_DateDisplayOptionsPacket) packet);
			return;
		}
		if (packet.getType() != Packet.Type.DCPR_Packet) {
			return;
		}
		final DCPR_Packet response = (DCPR_Packet) packet;
		logger.i("processPacket", response);
		switch (response.getOpCode()) {
			case DCPR_Packet.OP_BEGIN_CONFIG:
			case DCPR_Packet.OP_CONFIG_PART:
			case DCPR_Packet.OP_END_CONFIG:
				processConfigResponse(response);
				break;
			case DCPR_Packet.OP_GET_COLOR_INVERTED:
			case DCPR_Packet.OP_SET_COLOR_INVERTED:
				if (response.success() && response.getPayload().length > 0) {
					notifyColorInverted(response.getPayload()[0] != 0);
				} else {
					logger.e("processPacket colour inverted failed", response);
				}
				break;
			default:
				// A failed options request: nothing is reported.
				logger.e("processPacket failed", response);
				break;
		}
	}

	private synchronized void processConfigResponse(DCPR_Packet response) {
		if (config == null) {
			logger.w("processConfigResponse no load running", response);
			return;
		}
		if (!response.success()) {
			config = null;
			notifyLoadFailed(LoadConfigResult.INVALID_CONFIG);
			return;
		}
		switch (response.getOpCode()) {
			case DCPR_Packet.OP_BEGIN_CONFIG:
				sendNextConfigPart();
				break;
			case DCPR_Packet.OP_CONFIG_PART:
				configSent = Math.min(configSent + CONFIG_PART_SIZE, config.length);
				notifyLoadProgress(configSent * 100 / config.length);
				sendNextConfigPart();
				break;
			case DCPR_Packet.OP_END_CONFIG:
				config = null;
				notifyLoadComplete();
				break;
		}
	}

	private void notifyLoadProgress(final int percent) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onLoadProgressChanged(percent);
				}
			}
		});
	}

	private void notifyLoadFailed(final LoadConfigResult result) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onLoadFailed(result);
				}
			}
		});
	}

	private void notifyLoadComplete() {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onLoadComplete();
				}
			}
		});
	}

	private void notifyDisplayOptions(final DCPR_DateDisplayOptionsPacket options) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onDisplayOptionsReceived(options.getDateFormat(), options.getTimeFormat(),
							options.getDayOfWeek(), options.getWatchFaceStyle());
				}
			}
		});
	}

	private void notifyColorInverted(final boolean colorInverted) {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (Rflkt.Listener listener : listeners) {
					listener.onColorInvertedReceived(colorInverted);
				}
			}
		});
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}
}
