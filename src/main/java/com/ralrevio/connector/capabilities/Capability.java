/*
 * Defines what a device can offer. CapabilityType names every capability kind. Data is the
 * abstract base for values that carry a TimeInstant: the time is fixed at construction and read
 * back through getTime, and subclasses share one two-decimal number format.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.common.datatypes.TimeInstant;

import java.text.DecimalFormat;

/**
 * Describes a capability advertised by a device.
 */
public interface Capability {

	/**
	 * Defines all the capabilities.
	 */
	public static enum CapabilityType {
		CrankRevs,
		Heartrate,
		WheelRevs,
		FirmwareUpgrade,
		Battery,
		Rflkt,
		FirmwareDebug,
		BikeTrainer,
		CyclePowerMeterControl,
		BikeTorque,
		BikePower,
		BikeDeadSpotAngles,
		BikeEnergy,
		BikeExtremeMagnitudes,
		BikePedalPowerBalance,
		BikePedalPowerContribution,
		DeviceInfo,
		ConfirmConnection,
		RunStepRate,
		RunSpeed,
		RunDistance,
		RunStride,
		RunSteps,
		RunMotion,
		ActivityDownload,
		RunSmoothness,
		DeviceTap,
		ActivityCalibration,
		EchoFitUserSettings,
		EchoFitAlarms,
		EchoFitFileDownload,
		ActivityControl,
		Connection,
		RunCalibration,
		FirmwareVersion,
		Environment,
		Elevation,
		XMotion
	}

	/**
	 * Base class for other data types.
	 */
	public abstract static class Data {

		/**
		 * The pattern "#.00" always prints two fraction digits and no leading zero, so 0.5 becomes
		 * ".50" and 3.456 becomes "3.46".
		 */
		protected static final DecimalFormat sDecimalFormat = new DecimalFormat("#.00");

		private final TimeInstant time;

		public Data(TimeInstant time) {
			this.time = time;
		}

		public TimeInstant getTime() {
			return time;
		}
	}

}
