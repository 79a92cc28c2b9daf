/*
 * Holds the string constants the library uses as broadcast intent actions and intent extra keys,
 * grouped into Action and Extras. Senders and receivers must share these exact values;
 * GattInstance, for one, broadcasts ACTION_GATT_INIT_COMPLETED within the package once setup
 * completes.
 */
package com.yf.gattlib.intent;

public final class Intents {

    /**
     * Most action values share the com.yf.gattlib.intent.action. prefix, but several use an
     * underscore after action or a different namespace, so filters should use the constants rather
     * than build strings from a prefix.
     */
    public static class Action {
        public static final String ACTION_CONNECTION_STATE_CHANGE = "com.yf.gattlib.intent.action.CONNECTION_STATE_CHANGE";

        public static final String GATT_DISCONNECTED = "com.yf.gattlib.intent.action.GATT_DISCONNECTED";
        public static final String GATT_CONNECTED = "com.yf.gattlib.intent.action.GATT_CONNECTED";
        public static final String GATT_SERVICES_DISCOVERED = "com.yf.gattlib.intent.action.GATT_SERVICES_DISCOVERED";
        public static final String DATA_AVAILABLE = "com.yf.gattlib.intent.action.DATA_AVAILABLE";

        public static final String GATT_SERVICE = "com.yf.gattlib.intent.action.GATT_SERVICE";
        public static final String DEVICE_INFO = "com.yf.gattlib.intent.action.DEVICE_INFO";
        public static final String MY_ACTION_RESULT = "com.yf.gattlib.intent.action.MY_ACTION_RESULT";

        public static final String SHOW_TIP = "com.yf.gattlib.intent.action.SHOW_TIP";
        
        public static final String OTA = "com.yf.gattlib.intent.action.OTA";
        public static final String FIRMAWARE_UPGRADE_FINISH = "com.yf.gattlib.intent.action.FIRMAWARE_UPGRADE_FINISH";

        public static final String ACTION_BLE_CONNECTED_COMPLETE = "com.yf.gattlib.intent.action_ble_connected_complete";
        public static final String ACTION_START_SLEEP = "com.yf.gattlib.intent.action_start_sleep";
        public static final String ACTION_END_SLEEP = "com.yf.gattlib.intent.action_end_sleep";

        /**
         * GattInstance sends this from its completion step only when client and server are both
         * connected. The flag is set before sending, so isGattInitCompleted() is already true when
         * receivers see it.
         */
        public static final String ACTION_GATT_INIT_COMPLETED = "com.yf.gattlib.intent.action.ACTION_GATT_INIT_COMPLETED";

        /**
         * The value ends in ACTION_GATT_STATUS although the constant name does not, so match on
         * the constant.
         */
        public static final String GATT_STATUS = "com.yf.gattlib.intent.action.ACTION_GATT_STATUS";

        public static final String GATT_START_CONNECT = "com.yf.gattlib.intent.action.START_CONNECT";

        public static final String ACTION_DISCONNECT = "com.yf.gattlib.intent.action.ACTION_DISCONNECT";

        public static final String NLSERVICE_COMMAND = "com.yf.gattlib.intent.action.NLSERVICE_COMMAND";

        public static final String NLSERVICE_RESULT = "com.yf.gattlib.intent.action.NLSERVICE_RESULT";

        public static final String ACTION_OPPO_MUSIC_META_CHANGED = "com.yf.gattlib.oppo.music.metachanged";

        public static final String ACTION_UPDATE_WHITE_APP = "com.yf.gattlib.intent.action.ACTION_UPDATE_WHITE_APP";

        public static final String ACTION_ADD_DEVICE_TO_SERVICE
                = "com.yf.gattlib.intent.action.ACTION_ADD_DEVICE_TO_SERVICE";
        
        public static final String ACTION_REMOVE_DEVICE_TO_SERVICE
        = "com.yf.gattlib.intent.action.ACTION_REMOVE_DEVICE_TO_SERVICE";
    }

    /**
     * Extra keys come in several forms: upper-case tokens matching the constant name, lower-case
     * phrases with spaces, and keys prefixed GattServer.extract. A key must be read with the same
     * constant it was written with.
     */
    public static class Extras {
        public static final String EXTRA_STATUS = "EXTRA_STATUS";
        public static final String EXTRA_AUTO = "EXTRA_AUTO";
        public static final String EXTRA_IGNORE_VERSON = "EXTRA_IGNORE_VERSON";
        public static final String EXTRA_DEVICE_ADDRESS = "EXTRA_DEVICE_ADDRESS";
        public static final String EXTRA_ORIGNINAL_PKG = "origninal package";
        public static final String EXTRA_SERVICE_UUID = "EXTRA_SERVICE_UUID";
        public static final String EXTRA_DATA_UUID = "EXTRA_DATA_UUID";
        public static final String EXTRA_DATA = "EXTRA_DATA";
        public static final String EXTRA_CONFIG = "EXTRA_CONFIG";
        public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
        public static final String EXTRA_SOUND = "EXTRA_SOUND";
        public static final String EXTRA_ADDRESS = "EXTRA_ADDRESS";
        public static final String EXTRA_DEVICE_VERION = "EXTRA_DEVICE_VERION";


        public static final String EXTRACT_COMMAND = "command";
        public static final String EXTRACT_CALLBACK_ACTION = "callback action";

        public static final String EXTRACT_ALL_NOTIFICATION = "all notification";

        public static final String EXTRACT_NOTIFICATION = "notification";
        public static final String EXTRACT_NOTIFICATION_FLAG = "notification flag";
        public static final String EXTRACT_NOTIFICATION_UUID = "notification uuid";

        public static final String EXTRACT_USER_DATA1 = "user data 1";
        public static final String EXTRACT_USER_DATA2 = "user data 2";

        public static final String EXTRACT_DEVICE_STATUS = "GattServer.extract.DEVICE_STATUS";
        /**
         * This value differs from EXTRA_DEVICE_ADDRESS, so a value put under one key is not found
         * under the other.
         */
        public static final String EXTRACT_DEVICE_ADDRESS = "GattServer.extract.DEVICE_ADDRESS";
        public static final String EXTRACT_DEVICE_NEW_STATE = "GattServer.extract.DEVICE_NEW_STATE";

        public static final String EXTRACT_CONNECTION_TYPE = "connection_type";
        public static final String DEVICE_DOES_NOT_SUPPORT_UART = "DEVICE_DOES_NOT_SUPPORT_UART";

        /**
         * These and the following flag, status and media constants are plain strings; nothing here
         * ties them to a particular key.
         */
        public static final String COMMAND_GET_NOTIFICATION = "get notification";
        public static final String COMMAND_GET_ALL_NOTIFICATION = "get all notification";

        public static final String COMMAND_REMOVE_NOTIFICATION = "remove notification";
        public static final String COMMAND_REMOVE_ALL_NOTIFICATION = "remove all notification";

        public static final String NOTIFICATION_FLAG_POSTED = "posted";
        public static final String NOTIFICATION_FLAG_REMOVED = "removed";

        public static final String GATT_STATUS_CREATED = "created";
        public static final String GATT_STATUS_DESTROYED = "detroyed";

        public static final String EXTRA_TRACK = "track";
        public static final String EXTRA_ARTIST = "artist";
        public static final String EXTRA_ALBUM = "album";
    }
}
