package com.ralrevio.connector.packets;

import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.dcp.response.DCPR_Packet;
import com.ralrevio.connector.packets.deviceinfo.DeviceInfoPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;
import com.ralrevio.connector.packets.efcp.EFCP_Packet;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.wccp.WCCPR_Packet;

/**
 * A packet received from, or written to, a characteristic. Its Type names the packet class (for
 * writes: the request it stands for).
 */
public abstract class Packet {

	private static final Logger log = new Logger("Packet");

	public enum Type {
		// EFCP events
		EFCPE_FileDownloadErrorPacket,
		EFCPE_FileDownloadPartPacket,
		EFCPE_FileListDownloadPartPacket,
		EFCPE_SetNotification,

		// EFCP responses
		EFCPR_AbortOperationPacket,
		EFCPR_BeginFileDownloadPacket,
		EFCPR_BeginFileListDownloadPacket,
		EFCPR_DeleteFilePacket,
		EFCPR_GetAlarmsPacket,
		EFCPR_GetDistanceMeasurementSystemPacket,
		EFCPR_GetGoalsPacket,
		EFCPR_GetMobileAlertsPreferencePacket,
		EFCPR_GetUserProfilePacket,
		EFCPR_SetAlarmsPacket,
		EFCPR_SetDistanceMeasurementSystemPacket,
		EFCPR_SetGoalsPacket,
		EFCPR_SetMobileAlertsPreferencePacket,
		EFCPR_SetUserProfilePacket,

		// Nordic DFU control point responses
		DFUCPR_InitDfuParamsPacket,
		DFUCPR_RecieveFirmwareImagePacket,
		DFUCPR_ReportReceivedSizePacket,
		DFUCPR_StartDfuPacket,
		DFUCPR_ValidateFirmwarePacket,

		// Nordic DFU requests and data
		DFUCP_ActivateAndResetPacket,
		DFUCP_ExitDfuPacket,
		DFU_DataPacket,
		DFU_SizePacket,

		// Firmware control point
		FCPR_GoToNordicDfuModePacket,
		FCP_GoToNordicModePacket,
		FCP_RebootPacket,

		// Display control point requests and responses
		DCP_BeginConfigPacket,
		DCP_ConfigPartPacket,
		DCP_EndConfigPacket,
		DCP_GetDisplayOptionsPacket,
		DCP_SetDisplayOptionsPacket,
		DCP_GetColorInvertedPacket,
		DCP_SetColorInvertedPacket,
		DCPR_Packet,
		DCPR_DateDisplayOptionsPacket,

		// Connection control point
		WCCP_ConfirmConnectionPacket,
		WCCP_ShutdownPacket,
		WCCPR_Packet,

		// Device information strings
		DeviceInfoPacket,
	}

	private final Type type;

	protected Packet(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public boolean isType(Type type) {
		return this.type == type;
	}

	/**
	 * Decodes the characteristic's current value according to the characteristic's type. Returns
	 * null if the characteristic carries no packets here or the value is not understood (unknown
	 * codes, too short, unsupported versions).
	 */
	public static Packet create(BTLECharacteristic characteristic) {
		final byte[] value = characteristic.getValue();
		if (value == null || value.length == 0) {
			return null;
		}

		try {
			final Decoder decoder = new Decoder(value);
			switch (characteristic.getType()) {
			case ECHOFIT_CONTROL_POINT:
				return EFCP_Packet.create(decoder);
			case NORDIC_DFU_CONTROL_POINT:
				return DFUCPR_Packet.create(decoder);
			case FIRMWARE_CONTROL_POINT:
				return FCP_Packet.createResponse(decoder);
			case WAHOO_CONNECTION_CONTROL_POINT:
				return WCCPR_Packet.create(decoder);
			case DISPLAY_CONTROL_POINT:
				return DCPR_Packet.create(decoder);
			case DEVICE_NAME:
			case FIRMWARE_REVISION:
			case SERIAL_NUMBER:
				return new DeviceInfoPacket(characteristic.getType(), value);
			default:
				return null;
			}
		} catch (RuntimeException e) {
			log.e("create failed", characteristic.getType(), e);
			return null;
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [" + type + "]";
	}
}
