/*
 * Defines the codes and byte values of a framed command protocol between phone and device. A frame
 * starts with one of four 4-character heads. Byte 4 carries a command code whose top two bits give
 * its type (CmdType) and whose low six bits give the command number (MASK); length and channel
 * follow, as YFProtocolUtil lays them out. Host and device commands are kept in separate groups,
 * next to companion values for views, languages, phone types and status.
 */
package com.yf.gattlib.client;

public class YFProtocol {

    /**
     * Four ASCII heads written to bytes 0–3 of a frame. YFProtocolUtil.responseDeviceCmd stamps
     * D2HP on its replies, and startWithFrameHead accepts any of the four.
     */
    public static class Head{
        public static final String H2DP = "H2DP" ;
        public static final String H2DR = "H2DR" ;
        //D2H
        public static final String D2HP = "D2HP" ;
        public static final String D2HR = "D2HR" ;
    }

    public static class HostCmd{
        /**
         * Keeps the low six bits of a command code: 0x91 & 0x3F = 0x11. The codes from 0x81 to
         * 0xBE all lie in 0x80–0xBF, so their type bits read as HOST.
         */
        public static final int MASK = 0b00111111 ;
        public static final int START_SCAN = 0x81 ;
        public static final int STOP_SCAN = 0x82 ;
        public static final int RESTART_WATCH = 0x89 ;
        public static final int UPDATE_ACCOUNT_INFO = 0x86 ;
        public static final int ADD_FRIEND = 0x83 ;
        public static final int FLICKER = 0x84 ;
        public static final int GET_DEVICE_ID = 0x87 ;
        public static final int UPDATE_TIME = 0x90 ;
        public static final int UPGRADE = 0x91 ;
        public static final int UPDATE_PHONE_NAME = 0x92 ;
        public static final int UPDATE_MUSIC_INFO = 0x93;
        public static final int TRANSFER_FIRMWARE = 0x94 ;
        public static final int TRANSFER_FIRMWARE_FAME = 0x95 ;
        public static final int TRANSFER_FIRMWARE_EX = 0x96 ;
        public static final int TRANSFER_FIRMWARE_FAME_EX = 0x97 ;
        public static final int SEND_WATCH_START= 0x98 ;
        public static final int UPDATE_WATCH_PANEL_DATA= 0x99 ;
        public static final int GET_WATCH_PANEL_META = 0x9A ;
        public static final int SWITCH_THEME = 0x9C ;
        public static final int UPDATE_ANCS_FILTER_CONFIG = 0x9B ;
        public static final int SET_ALARM_DATA = 0x9E ;
        public static final int GET_TOTAL_EXERCISE_DATA = 0x9F ;
        public static final int GET_EXERCISE_DATA = 0xA0;
        public static final int GET_SLEEP_DATA = 0xA2 ;
        public static final int SWITCH_LANGUAGE = 0xA3 ;
        public static final int START_RUNNING = 0xA4 ;
        public static final int PAUSE_RUNNING = 0xA5 ;
        public static final int STOP_RUNNING = 0xA6 ;
        public static final int UPDATE_RUNNING_DISTANCE = 0xA7 ;
        public static final int START_SLEEP = 0xb0 ;
        public static final int END_SLEEP = 0xb1 ;
        public static final int CHECK_SLEEP_STATE = 0xb2 ;
        public static final int SEND_PHONE_TYPE = 0xAF ;
        public static final int GET_ONE_DAY_EXERCISE_DATA = 0xA4 ;
        public static final int SET_STEP = 0xB5 ;
        public static final int SET_USER_INFO = 0xB4 ;
        public static final int CHECK_DEVICE = 0xB6 ;
        public static final int SET_STEP_GOAL = 0xBE ;
        public static final int VERIFY_ERROR = 0xBE ;
        /**
         * 0xDD has both top bits set, so under CmdType.MASK it reads as RESERVED, not HOST.
         */
        public static final int GET_WATCH_INFO_OVER = 0xDD ;

    }

    public static class DeviceCmd{
        /**
         * Every device code here lies in 0x41–0x75, so code & 0xC0 gives 0x40, which is DEVICE.
         */
        public static final int MASK = 0b00111111 ;
        public static final int RETURN_DEVICE_LIST = 0x41 ;
        public static final int CANCEL_CALL = 0x44 ;
        public static final int FIND_PHONE = 0x45 ;
        public static final int FORGET_PHONE = 0x46 ;
        public static final int MUSIC_PLAY_STOP = 0x50 ;
        public static final int MUSIC_NEXT = 0x51 ;
        public static final int MUSIC_PREVIOUS = 0x52 ;
        public static final int MUSIC_SYNC_INFO = 0x53 ;
        public static final int SWITCH_VIEW = 0x5C ;
        public static final int VOICE_RECORD_START_STOP = 0x58 ;
        public static final int SET_STEP = 0x75 ;
        public static final int SET_USER_INFO = 0x74 ;
        public static final int CAMERA_START_STOP = 0x59 ;
        public static final int SEND_WATCH_PANEL_META = 0x5D ;
        public static final int SEND_EXERCISE_META = 0x62 ;
        public static final int SEND_EXERCISE_DATA = 0x63 ;
        public static final int SEND_EXERCISE_DATA_CHUNK = 0x64 ;
        public static final int SEND_ONE_DAY_EXERCISE_DATA = 0x64 ;
        public static final int SEND_SLEEP_DATA = 0x65 ;
        public static final int SEND_START_SLEEP = 0x70 ;
        public static final int SEND_END_SLEEP = 0x71 ;
        public static final int SEND_CHECK_SLEEP_STATE = 0x72 ;
        public static final int SEND_TOTAL_EXERCISE_DATA = 0x5F;
        public static final int STOP_HIGH_ACCURACY_LOCATION = 0x61 ;
        public static final int START_HIGH_ACCURACY_LOCATION = 0x60 ;
        public static final int VIDEO_RECORD_START = 0x5A ;
        public static final int VIDEO_RECORD_STOP = 0x5b ;
    }

    /**
     * Type bits of a command code: (0x91 & 0xC0) >> 6 = 2, matching HOST = 2 << 6 = 0x80. The type
     * constants are kept unshifted so they compare directly with code & MASK.
     */
    public static class CmdType{
        public static final int MASK = 0b11000000 ;
        public static final int OFFSET = 6 ;
        public static final int SYSTEM = 0 ;
        public static final int DEVICE = 0x40 ;
        public static final int HOST = 0x80 ;
        public static final int RESERVED = 0xC0 ;
    }

    /**
     * Values for byte 6 of a frame, stored by YFProtocolUtil.setChannel; no constant here has the
     * value 2.
     */
    public static class Channel{
        public static final int CMD = 0 ;
        public static final int DATA = 1 ;
        public static final int RESPONSE = 3 ;
    }

    public static class Status{
        public static final int OK = 0 ;
        public static final int BUSY = 1 ;
        public static final int ERROR = 2 ;
    }

    /**
     * Declared as byte so they go into a byte array without a cast.
     */
    public static class ViewId{
        public static final byte DAIL = 0x04 ;
        public static final byte CAMERA = 0x18 ;
        public static final byte VIDEO = 0x1A ;
    }

    public static class LanguageId{
        public static final byte ENGLISH = 0x00 ;
        public static final byte CHINESE = 0x01 ;
    }

    public static class PhoneType{
        public static final byte IPHONE = 0 ;
        public static final byte ANDROID = 1 ;
    }

    public static class CheckGenuine{
        /**
         * Both values fit in a signed byte, so the explicit cast leaves them unchanged.
         */
        public static final byte IS_GENUINE = (byte)0x5d ;
        public static final byte IS_FAKE = (byte)0x6c ;
    }

    public final static int VERIFY_CODE = 0x0 ;
}
