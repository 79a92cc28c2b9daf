package com.ralrevio.connector.capabilities;

import java.util.UUID;

/**
 * Interface for asking a device to accept this app, in a given role, before it is used.
 */
public interface ConfirmConnection extends Capability {

	/**
	 * State of the confirmation procedure.
	 */
	public static enum State {
		/** The request was sent and the device has not answered yet. */
		REQUESTED,
		/** The device accepted the app. */
		ACCEPTED,
		/** The device (its user) refused the app. */
		REJECTED,
		/** The procedure failed; see the error. */
		FAILED
	}

	/**
	 * Why the procedure failed; NONE otherwise.
	 */
	public static enum Error {
		NONE,
		/** The device does not know the request. */
		NOT_SUPPORTED,
		/** The device found the request invalid. */
		INVALID_PARAMETER,
		/** The device could not carry out the request. */
		DEVICE_ERROR
	}

	/**
	 * The role the app asks for.
	 */
	public static enum Role {
		ADMIN
	}

	public interface Listener {

		void onConfirmationProcedureStateChange(State state, Error error);

		/**
		 * The user accepted the app on the device.
		 */
		void onUserAccept();
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	/**
	 * Sends the confirmation request; the answer arrives through the listeners.
	 *
	 * @return false if the request could not be sent
	 */
	boolean requestConfirmation(Role role, String deviceName, UUID appUuid, String appName);
}
