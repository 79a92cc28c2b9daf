package com.ralrevio.connector.packets.dcp.response;

import com.ralrevio.connector.packets.Packet;

/**
 * The display's date and time options, as reported by the display control point. The exchange
 * itself belongs to the display helper.
 */
public class DCPR_DateDisplayOptionsPacket extends Packet {

	public enum DisplayDateFormat {
		YYYY_MM_DD,
		MM_DD_YYYY,
		DD_MM_YYYY,
		DD_MM_YYYY_2
	}

	public enum DisplayTimeFormat {
		TWELVE_HOUR,
		TWENTY_FOUR_HOUR
	}

	public enum DisplayDayOfWeek {
		HIDDEN,
		SHOWN
	}

	public enum DisplayWatchFaceStyle {
		ANALOG,
		DIGITAL,
		TRADITIONAL
	}

	private final DisplayDateFormat dateFormat;
	private final DisplayTimeFormat timeFormat;
	private final DisplayDayOfWeek dayOfWeek;
	private final DisplayWatchFaceStyle watchFaceStyle;

	public DCPR_DateDisplayOptionsPacket(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
			DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
		super(Type.DCPR_DateDisplayOptionsPacket);
		this.dateFormat = dateFormat;
		this.timeFormat = timeFormat;
		this.dayOfWeek = dayOfWeek;
		this.watchFaceStyle = watchFaceStyle;
	}

	public DisplayDateFormat getDateFormat() {
		return dateFormat;
	}

	public DisplayTimeFormat getTimeFormat() {
		return timeFormat;
	}

	public DisplayDayOfWeek getDayOfWeek() {
		return dayOfWeek;
	}

	public DisplayWatchFaceStyle getWatchFaceStyle() {
		return watchFaceStyle;
	}

	@Override
	public String toString() {
		return "DCPR_DateDisplayOptionsPacket [dateFormat=" + dateFormat + ", timeFormat=" + timeFormat
				+ ", dayOfWeek=" + dayOfWeek + ", watchFaceStyle=" + watchFaceStyle + "]";
	}
}
