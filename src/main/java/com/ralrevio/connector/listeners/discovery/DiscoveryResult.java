package com.ralrevio.connector.listeners.discovery;

/**
 * The outcome of a request to start discovery.
 */
public class DiscoveryResult {

	public enum DiscoveryResultCode {
		/** Discovery started. */
		SUCCESS,
		/** Discovery was already running; the new listener receives its results. */
		DISCOVERY_ALREADY_IN_PROGRESS,
		/** The phone has no Bluetooth LE. */
		BTLE_NOT_SUPPORTED,
		/** Bluetooth is off. */
		BTLE_NOT_ENABLED,
		/** The scan could not be started. */
		BTLE_SCAN_FAILED
	}

	private final DiscoveryResultCode btleDiscoveryResultCode;

	public DiscoveryResult(DiscoveryResultCode btleDiscoveryResultCode) {
		this.btleDiscoveryResultCode = btleDiscoveryResultCode;
	}

	public DiscoveryResultCode getBtleDiscoveryResultCode() {
		return btleDiscoveryResultCode;
	}

	@Override
	public String toString() {
		return "DiscoveryResult [" + btleDiscoveryResultCode + "]";
	}
}
