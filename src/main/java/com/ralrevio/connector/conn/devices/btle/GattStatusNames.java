/*
 * Turns numeric GATT status codes and connection-state values into readable names for logging,
 * with a fallback string that carries the raw number for anything not listed.
 */
package com.ralrevio.connector.conn.devices.btle;

/**
 * Has only static methods and is abstract, so it is used without creating instances.
 */
abstract class GattStatusNames {

	/**
	 * @return Best effort name of a GATT status code
	 */
	public static String gattErrorName(int status) {
		// Each listed code maps to one fixed name. Any other value, for example 42, yields
		// UNKNOWN_ERROR_42, so every call returns a non-empty string.
		String name = "";
		switch (status) {
		case 0:
			name = "GATT_SUCCESS";
			break;
		case 2:
			name = "GATT_READ_NOT_PERMITTED";
			break;
		case 3:
			name = "GATT_WRITE_NOT_PERMITTED";
			break;
		case 5:
			name = "GATT_INSUFFICIENT_AUTHENTICATION";
			break;
		case 6:
			name = "GATT_REQUEST_NOT_SUPPORTED";
			break;
		case 7:
			name = "GATT_INVALID_OFFSET";
			break;
		case 8:
			// Code 8 gets a descriptive placeholder name rather than a constant-style one.
			name = "UNKNOWN_ERROR_8_POSSIBLE_CONNECTION_STOLEN";
			break;
		case 13:
			name = "GATT_INVALID_ATTRIBUTE_LENGTH";
			break;
		case 15:
			name = "GATT_INSUFFICIENT_ENCRYPTION";
			break;
		case 128:
			name = "GATT_NO_RESOURCES";
			break;
		case 129:
			name = "GATT_INTERNAL_ERROR";
			break;
		case 130:
			name = "GATT_WRONG_STATE";
			break;
		case 131:
			name = "GATT_DB_FULL";
			break;
		case 132:
			name = "GATT_BUSY";
			break;
		case 133:
			name = "GATT_ERROR";
			break;
		case 134:
			name = "GATT_CMD_STARTED";
			break;
		case 135:
			name = "GATT_ILLEGAL_PARAMETER";
			break;
		case 136:
			name = "GATT_PENDING";
			break;
		case 137:
			name = "GATT_AUTH_FAIL";
			break;
		case 138:
			name = "GATT_MORE";
			break;
		case 139:
			name = "GATT_INVALID_CFG";
			break;
		case 140:
			name = "GATT_SERVICE_STARTED";
			break;
		case 141:
			name = "GATT_ENCRYPTED_NO_MITM";
			break;
		case 142:
			name = "GATT_NOT_ENCRYPTED";
			break;
		case 257:
			name = "GATT_FAILURE";
			break;
		default:
			name = "UNKNOWN_ERROR_" + Integer.toString(status);
			break;
		}
		return name;
	}

	/**
	 * @return Best effort name of a connection state
	 */
	public static String connectionStateName(int status) {
		// Covers the four values 0 to 3. Anything else, such as 7, gives "UNKNOWN 7", with a space
		// instead of the underscore gattErrorName uses.
		String name = "";
		switch (status) {
		case 0:
			name = "STATE_DISCONNECTED";
			break;
		case 1:
			name = "STATE_CONNECTING";
			break;
		case 2:
			name = "STATE_CONNECTED";
			break;
		case 3:
			name = "STATE_DISCONNECTING";
			break;
		default:
			name = "UNKNOWN " + Integer.toString(status);
			break;
		}
		return name;
	}
}
