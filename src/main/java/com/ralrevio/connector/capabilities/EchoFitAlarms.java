package com.ralrevio.connector.capabilities;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.List;

/**
 * Interface for configuring a device's alarms.
 */
public interface EchoFitAlarms extends Capability {

	/**
	 * Days of the week for an alarm to repeat.
	 */
	public static enum DayOfWeek {
		MONDAY,
		TUESDAY,
		WEDNESDAY,
		THURSDAY,
		FRIDAY,
		SATURDAY,
		SUNDAY
	}

	/**
	 * An immutable snapshot of one alarm, except for the repeat-day set that getRepeatDays
	 * returns. Hour and minute are stored without range checks.
	 */
	public static class Alarm implements Serializable {

		private final int hour;
		private final int minute;
		private final EnumSet<DayOfWeek> repeatDays;
		private final boolean repeatEnabled; // Alarm repeats?
		private final boolean enabled; // Alarm is turned on?

		public Alarm(int hour, int minute, EnumSet<DayOfWeek> repeatDays, boolean repeatEnabled, boolean enabled) {
			this.hour = hour;
			this.minute = minute;
			
			// A null set becomes an empty one, so getRepeatDays never returns null. Any other set
			// is copied, so later changes by the caller do not reach this alarm. The EnumSet
			// overload of copyOf also accepts an empty set.
			if (repeatDays == null) {
				this.repeatDays = EnumSet.noneOf(DayOfWeek.class);
			} else {
				this.repeatDays = EnumSet.copyOf(repeatDays);
			}
			
			this.repeatEnabled = repeatEnabled;
			this.enabled = enabled;
		}

		public int getHour() {
			return hour;
		}

		public int getMinute() {
			return minute;
		}

		/**
		 * Returns the stored set itself, not a copy.
		 */
		public EnumSet<DayOfWeek> getRepeatDays() {
			return repeatDays;
		}

		public boolean isRepeatEnabled() {
			return repeatEnabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("Alarm { ");
			sb.append("hour=");
			sb.append(hour);
			sb.append(", minute=");
			sb.append(minute);
			sb.append(", repeatDays=");
			sb.append(repeatDays);
			sb.append(", repeatEnabled=");
			sb.append(repeatEnabled);
			sb.append(", enabled=");
			sb.append(enabled);
			sb.append(" }");

			return sb.toString();
		}
	}
	
	public static interface Listener {

		/**
		 * @param alarms The device's current alarms.
		 * @param maximumAlarms The maximum number of alarms the device will store.
		 */
		void onGetAlarms(List<Alarm> alarms, int maximumAlarms);

		/**
		 * The alarms could not be retrieved from the device.
		 */
		void onGetAlarmsFailed();

		/**
		 * @param result The outcome of setting the alarms.
		 */
		void onSetAlarms(EchoFitResult result);
	}

	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	/**
	 * Request the current alarms.
	 * 
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendGetAlarms();

	/**
	 * Replace the whole set of alarms on the device.
	 * 
	 * @param alarms The new set of alarms.
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendSetAlarms(List<Alarm> alarms);

}
