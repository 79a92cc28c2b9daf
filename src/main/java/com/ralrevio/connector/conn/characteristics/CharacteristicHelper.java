package com.ralrevio.connector.conn.characteristics;

import android.os.Handler;
import android.os.Looper;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLEGatt;
import com.ralrevio.connector.packets.Packet;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Serves one or more capabilities of a device from its characteristics. The device hands it the
 * link events and every packet received while it is enabled.
 * <p>
 * A capability registered with {@link #registerCapability} belongs to this helper at once (the
 * device finds it through {@link #hasCapability}); the observer hears of it later, posted to the
 * main looper.
 */
public abstract class CharacteristicHelper {

	public interface Observer {

		void onNewCapabilityDetected(CapabilityType capabilityType);

		boolean isConnected();

		void interupt(boolean cleanDiscovery);

		BTLEGatt getBlteGatt();

		Capability getCurrentCapability(CapabilityType capabilityType);

		ProductType getProductType();
	}

	/**
	 * Posts listener callbacks to the main looper.
	 */
	protected final Handler mCallbackHandler = new Handler(Looper.getMainLooper());

	private final Observer observer;
	private final EnumSet<CapabilityType> capabilities = EnumSet.noneOf(CapabilityType.class);
	private volatile boolean enabled = true;

	public CharacteristicHelper(Observer observer) {
		this.observer = observer;
	}

	protected Observer getObserver() {
		return observer;
	}

	// Link events ////////////////////////////////////////////////////////////////////////////////

	public void onDeviceConnecting() {
		onDeviceNotConnected();
	}

	public void onDeviceConnected() {
	}

	public void onDeviceDisconnecting() {
		onDeviceNotConnected();
	}

	/**
	 * The link is down for good: the listeners are dropped as well.
	 */
	public void onDeviceDisconnected() {
		onDeviceNotConnected();
		clearListeners();
	}

	/**
	 * Called whenever the link goes down or is being made again.
	 */
	public void onDeviceNotConnected() {
	}

	// Enable /////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Enabled helpers receive packets and serve their capabilities. A new helper is enabled.
	 */
	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	// Data ///////////////////////////////////////////////////////////////////////////////////////

	/**
	 * A packet received from the device; helpers pick the types they serve.
	 */
	public void processPacket(Packet packet) {
	}

	/**
	 * Every write completion of the device; a helper matches the id against its own writes.
	 */
	public void onCharacteristicWriteComplete(int commandId, boolean ok) {
	}

	protected abstract void clearListeners();

	// Capabilities ///////////////////////////////////////////////////////////////////////////////

	protected void registerCapability(final CapabilityType capabilityType) {
		synchronized (capabilities) {
			capabilities.add(capabilityType);
		}
		mCallbackHandler.post(new Runnable() {
			@Override
			public void run() {
				observer.onNewCapabilityDetected(capabilityType);
			}
		});
	}

	public boolean hasCapability(CapabilityType capabilityType) {
		synchronized (capabilities) {
			return capabilities.contains(capabilityType);
		}
	}

	public Collection<CapabilityType> getCapabilities() {
		synchronized (capabilities) {
			return EnumSet.copyOf(capabilities);
		}
	}
}
