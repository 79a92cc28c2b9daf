package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.wccp.WCCPR_Packet;

import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Serves ConfirmConnection over the connection control point (WAHOO_CONNECTION_CONTROL_POINT).
 * It turns the control point's notifications on itself when the device connects.
 * <p>
 * Requests are an opcode byte and its parameters; the device answers with a notification
 * {@code FE <opcode> <result>}:
 * <ul>
 * <li>confirm: {@code 01 <role> <app UUID, 16 bytes, most significant first>}, role 00 = ADMIN;
 * result 01 = accepted, 05 = rejected by the user, 02 = opcode not supported, 03 = invalid
 * parameter, 04 = operation failed (the last three: FAILED);</li>
 * <li>shutdown: {@code 02}; the result is only logged.</li>
 * </ul>
 */
public class WCCP_Helper extends ControlPointHelper implements ConfirmConnection {

	private static final Logger logger = new Logger("WCCP_Helper");

	static final byte OP_CONFIRM_CONNECTION = 0x01;
	static final byte OP_SHUTDOWN = 0x02;

	static final byte ROLE_ADMIN = 0x00;

	static final int RESULT_ACCEPTED = 0x01;
	static final int RESULT_OPCODE_NOT_SUPPORTED = 0x02;
	static final int RESULT_INVALID_PARAMETER = 0x03;
	static final int RESULT_OPERATION_FAILED = 0x04;
	static final int RESULT_REJECTED = 0x05;

	private final CopyOnWriteArraySet<ConfirmConnection.Listener> listeners = new CopyOnWriteArraySet<>();

	public WCCP_Helper(Observer observer, BTLECharacteristic characteristic) {
		super(observer, characteristic);
	}

	@Override
	public void onDeviceConnected() {
		super.onDeviceConnected();
		// Queued before the capability is announced, so notifications are on before any request.
		getObserver().getBlteGatt().queueSetNotification(getCharacteristic(), true);
		registerCapability(CapabilityType.ConfirmConnection);
	}

	// ConfirmConnection

	@Override
	public void addListener(ConfirmConnection.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ConfirmConnection.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public boolean requestConfirmation(Role role, String deviceName, UUID appUuid, String appName) {
		logger.i("requestConfirmation", role, deviceName, appUuid, appName);

		final ByteBuffer request = ByteBuffer.allocate(18);
		request.put(OP_CONFIRM_CONNECTION);
		request.put(toCode(role));
		request.putLong(appUuid.getMostSignificantBits());
		request.putLong(appUuid.getLeastSignificantBits());

		if (!executeWriteCommand(request.array(), Packet.Type.WCCP_ConfirmConnectionPacket).success()) {
			logger.e("requestConfirmation write not queued");
			return false;
		}
		notifyStateChange(State.REQUESTED, Error.NONE);
		return true;
	}

	private static byte toCode(Role role) {
		switch (role) {
			case ADMIN:
				return ROLE_ADMIN;
			default:
				throw new AssertionError("Unexpected enum constant " + role);
		}
	}

	/**
	 * Asks the device to switch itself off.
	 */
	public void sendShutdown() {
		logger.i("sendShutdown");
		executeWriteCommand(OP_SHUTDOWN, Packet.Type.WCCP_ShutdownPacket);
	}

	// BTLE

	@Override
	public void processPacket(Packet packet) {
		if (packet.getType() != Packet.Type.WCCPR_Packet) {
			return;
		}
		final WCCPR_Packet response = (WCCPR_Packet) packet;
		logger.i("processPacket", response.getOpCode(), response.getResult());

		if (response.getOpCode() != OP_CONFIRM_CONNECTION) {
			return;
		}
		switch (response.getResult()) {
			case RESULT_ACCEPTED:
				notifyUserAccept();
				notifyStateChange(State.ACCEPTED, Error.NONE);
				break;
			case RESULT_REJECTED:
				notifyStateChange(State.REJECTED, Error.NONE);
				break;
			case RESULT_OPCODE_NOT_SUPPORTED:
				notifyStateChange(State.FAILED, Error.NOT_SUPPORTED);
				break;
			case RESULT_INVALID_PARAMETER:
				notifyStateChange(State.FAILED, Error.INVALID_PARAMETER);
				break;
			case RESULT_OPERATION_FAILED:
			default:
				notifyStateChange(State.FAILED, Error.DEVICE_ERROR);
				break;
		}
	}

	private void notifyStateChange(final State state, final Error error) {
		logger.d("notifyStateChange", state, error);
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ConfirmConnection.Listener listener : listeners) {
					listener.onConfirmationProcedureStateChange(state, error);
				}
			}
		});
	}

	private void notifyUserAccept() {
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				for (ConfirmConnection.Listener listener : listeners) {
					listener.onUserAccept();
				}
			}
		});
	}

	@Override
	protected void clearListeners() {
		listeners.clear();
	}
}
