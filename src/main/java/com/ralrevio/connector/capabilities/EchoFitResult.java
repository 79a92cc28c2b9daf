package com.ralrevio.connector.capabilities;

/**
 * Result of an EchoFit request, as the device answered it.
 */
public enum EchoFitResult {
	SUCCESS,
	INVALID_PARAMETER,
	FAILED;

	public boolean success() {
		return this == SUCCESS;
	}
}
