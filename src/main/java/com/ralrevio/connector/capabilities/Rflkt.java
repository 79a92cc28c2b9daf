package com.ralrevio.connector.capabilities;

import com.ralrevio.common.display.DisplayButtonPosition;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDateFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayTimeFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle;

import java.util.Calendar;

/**
 * Interface for a device's display: its configuration (pages and elements), date and time
 * options, colours and buttons.
 */
public interface Rflkt extends Capability {

	public static enum LoadConfigResult {
		/** The load has started; progress and the end arrive through the listeners. */
		SUCCESS,
		/** The configuration is missing or empty. */
		INVALID_CONFIG,
		/** A load is already running. */
		LOAD_IN_PROGRESS,
		/** The device is not connected. */
		NOT_CONNECTED
	}

	public static enum ButtonPressType {
		SHORT,
		LONG
	}

	public interface Listener {

		void onLoadProgressChanged(int progressPercent);

		void onLoadFailed(LoadConfigResult result);

		void onLoadComplete();

		void onPageIndexReceived(int pageIndex);

		void onDisplayOptionsReceived(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
				DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle);

		void onDateReceived(Calendar calendar);

		void onConfigVersionsReceived(int[] versions);

		void onColorInvertedReceived(boolean colorInverted);

		void onButtonPressed(DisplayButtonPosition position, ButtonPressType pressType);

		void onBacklightPercentReceived(int backlightPercent);

		void onAutoPageScrollRecieved();
	}

	void addListener(Listener listener);

	void removeListener(Listener listener);

	LoadConfigResult loadConfig(DisplayConfiguration configuration);

	/**
	 * @return false if the request could not be sent
	 */
	boolean sendGetDisplayOptions();

	/**
	 * @return false if the request could not be sent
	 */
	boolean sendGetColorInverted();

	/**
	 * @return false if the request could not be sent
	 */
	boolean sendSetDisplayOptions(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
			DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle);

	/**
	 * @return false if the request could not be sent
	 */
	boolean sendSetColorInverted(boolean colorInverted);
}
