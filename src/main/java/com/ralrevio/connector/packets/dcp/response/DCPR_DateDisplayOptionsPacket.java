package com.ralrevio.connector.packets.dcp.response;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.connector.packets.Packet;

/**
 * The display's date and time options, as reported by the display control point (after a get or
 * a set). On the wire they are four bytes, each an enum's ordinal: date format, time format, day
 * of week, watch face style.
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

	/**
	 * Reads the four option bytes; a code outside an enum throws.
	 */
	static DCPR_DateDisplayOptionsPacket decode(Decoder decoder) {
		return new DCPR_DateDisplayOptionsPacket(DisplayDateFormat.values()[decoder.uint8()],
				DisplayTimeFormat.values()[decoder.uint8()], DisplayDayOfWeek.values()[decoder.uint8()],
				DisplayWatchFaceStyle.values()[decoder.uint8()]);
	}

	/**
	 * The four option bytes, in the order decode reads them.
	 */
	public static byte[] encode(DisplayDateFormat dateFormat, DisplayTimeFormat timeFormat,
			DisplayDayOfWeek dayOfWeek, DisplayWatchFaceStyle watchFaceStyle) {
		return new byte[] { (byte) dateFormat.ordinal(), (byte) timeFormat.ordinal(), (byte) dayOfWeek.ordinal(),
				(byte) watchFaceStyle.ordinal() };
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
