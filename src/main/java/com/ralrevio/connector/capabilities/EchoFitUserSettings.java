/*
 * Declares the contract for reading and writing a user's settings kept on a device: profile, daily
 * goals, distance units and mobile alerts preference. Each setting has a get and a set send
 * method. Results reach registered Listeners as a value, a failure callback or an EchoFitResult.
 * Each code enum fills a SparseArray from code to constant once, when the enum class initialises,
 * so fromCode is a direct lookup that yields null for any code not listed.
 */
package com.ralrevio.connector.capabilities;

import android.util.SparseArray;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.EnumSet;

/**
 * Interface for getting and setting the user's stored settings.
 */
public interface EchoFitUserSettings extends Capability {

	public static enum MobileAlertsPreference {
		DISABLED(0),
		ENABLED(1);

		private final byte code;

		/**
		 * Filled by the static block below. Enum constants are created before static initialisers
		 * run, so values() is already complete there.
		 */
		private static final SparseArray<MobileAlertsPreference> preferencesByCode;

		static {
			preferencesByCode = new SparseArray<MobileAlertsPreference>();
			for (MobileAlertsPreference alertsPreference : values()) {
				// The byte code widens to the int key, so DISABLED is stored under 0 and ENABLED
				// under 1.
				preferencesByCode.put(alertsPreference.getCode(), alertsPreference);
			}
		}

		private MobileAlertsPreference(int code) {
			this.code = (byte) code;
		}

		public int getCode() {
			return code;
		}

		/**
		 * SparseArray.get returns null for an absent key, so fromCode(2) gives null rather than
		 * throwing.
		 */
		public static MobileAlertsPreference fromCode(int code) {
			return preferencesByCode.get(code);
		}
	}

	public static enum DistanceMeasurementSystem {
		METRIC(0),
		IMPERIAL(1);

		private final byte code;

		private static final SparseArray<DistanceMeasurementSystem> systemsByCode;

		static {
			systemsByCode = new SparseArray<DistanceMeasurementSystem>();
			for (DistanceMeasurementSystem system : values()) {
				systemsByCode.put(system.getCode(), system);
			}
		}

		private DistanceMeasurementSystem(int code) {
			this.code = (byte) code;
		}

		/**
		 * This getter returns byte while its sibling enums return int. The value is the same, and
		 * put widens it to the int key.
		 */
		public byte getCode() {
			return code;
		}

		/**
		 * fromCode(1) gives IMPERIAL; any code other than 0 or 1 gives null.
		 */
		public static DistanceMeasurementSystem fromCode(int code) {
			return systemsByCode.get(code);
		}
	}

	public static class Goals implements Serializable {

		private final int dailySteps;
		private final int dailyDistanceMetres;
		private final int dailyCalories;
		private final float dailySleepHours;

		public Goals(int dailySteps, int dailyDistanceMetres, int dailyCalories, float dailySleepHours) {
			this.dailySteps = dailySteps;
			this.dailyDistanceMetres = dailyDistanceMetres;
			this.dailyCalories = dailyCalories;
			this.dailySleepHours = dailySleepHours;
		}

		public int getDailySteps() {
			return dailySteps;
		}

		public int getDailyDistanceMetres() {
			return dailyDistanceMetres;
		}

		public int getDailyCalories() {
			return dailyCalories;
		}

		public float getDailySleepHours() {
			return dailySleepHours;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("Goals { ");
			sb.append("dailySteps = ");
			sb.append(dailySteps);
			sb.append(", ");
			sb.append("dailyDistanceM = ");
			sb.append(dailyDistanceMetres);
			sb.append(", ");
			sb.append("dailyCalories = ");
			sb.append(dailyCalories);
			sb.append(", ");
			sb.append("dailySleepHours = ");
			sb.append(dailySleepHours);
			sb.append(" }");

			return sb.toString();
		}
	}

	public static class UserProfile implements Serializable {

		public static enum BiologicalSex {
			MALE(0),
			FEMALE(1);

			private final byte code;

			/**
			 * Works like the other code maps: MALE is keyed under 0 and FEMALE under 1.
			 */
			private static final SparseArray<UserProfile.BiologicalSex> sexesByCode;

			static {
				sexesByCode = new SparseArray<UserProfile.BiologicalSex>();
				for (BiologicalSex sex : values()) {
					sexesByCode.put(sex.getCode(), sex);
				}
			}

			private BiologicalSex(int code) {
				this.code = (byte) code;
			}

			public int getCode() {
				return code;
			}

			public static BiologicalSex fromCode(int code) {
				return sexesByCode.get(code);
			}
		}

		private final float heightMetres;
		private final float weightKg;
		/**
		 * The Calendar is kept by reference, not copied, so later changes the caller makes to it
		 * show through getDateOfBirth and toString.
		 */
		private final Calendar dateOfBirth;
		private final BiologicalSex biologicalSex;

		public UserProfile(float heightMetres, float weightKg, Calendar dateOfBirth, BiologicalSex biologicalSex) {
			this.heightMetres = heightMetres;
			this.weightKg = weightKg;
			this.dateOfBirth = dateOfBirth;
			this.biologicalSex = biologicalSex;
		}

		public float getHeightMetres() {
			return heightMetres;
		}

		public float getWeightKg() {
			return weightKg;
		}

		public Calendar getDateOfBirth() {
			return dateOfBirth;
		}

		public BiologicalSex getBiologicalSex() {
			return biologicalSex;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();

			sb.append("UserProfile { ");
			sb.append("heightMetres=");
			sb.append(heightMetres);
			sb.append(", weightKg=");
			sb.append(weightKg);
			sb.append(", dateOfBirth=");
			// Uses the default locale's date format. Because getTime is called on dateOfBirth,
			// toString throws NullPointerException when the profile was built with a null date.
			sb.append(DateFormat.getDateInstance().format(dateOfBirth.getTime()));
			sb.append(", biologicalSex=");
			sb.append(biologicalSex);
			sb.append(" }");

			return sb.toString();
		}
	}

	/**
	 * Each setting gets three callbacks: its value after a get, a no-argument failure for a get,
	 * and an EchoFitResult after a set.
	 */
	public static interface Listener {
		public void onGetUserProfile(UserProfile profile);

		public void onGetUserProfileFailed();

		public void onSetUserProfile(EchoFitResult result);

		public void onGetGoals(Goals goals);

		public void onGetGoalsFailed();

		public void onSetGoals(EchoFitResult result);

		public void onGetDistanceMeasurementSystem(DistanceMeasurementSystem distanceMeasurementSystem);

		public void onGetDistanceMeasurementSystemFailed();

		public void onSetDistanceMeasurementSystem(EchoFitResult result);

		public void onGetMobileAlertsPreference(MobileAlertsPreference mobileAlertsPreference,
				EnumSet<MobileAlertsPreference> availablePreferences);

		public void onGetMobileAlertsPreferenceFailed();

		public void onSetMobileAlertsPreference(EchoFitResult result);
	}

	/**
	 * Registers a Listener for the callbacks declared above; removeListener takes it off again.
	 */
	public void addListener(Listener listener);

	public void removeListener(Listener listener);

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendSetUserProfile(UserProfile userProfile);

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendGetUserProfile();

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendSetGoals(Goals goals);

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendGetGoals();

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendSetDistanceMeasurementSystem(DistanceMeasurementSystem distanceMeasurementSystem);

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendGetDistanceMeasurementSystem();

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendSetMobileAlertsPreference(MobileAlertsPreference mobileAlertsPreference);

	/**
	 * @return True if the request was sent successfully, false otherwise.
	 */
	public boolean sendGetMobileAlertsPreference();

}
