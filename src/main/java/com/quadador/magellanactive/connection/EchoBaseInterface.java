package com.quadador.magellanactive.connection;

import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a base class used to interact with Echo devices.
 * The interaction includes scan device, set user profile, and goals etc. The real actions is not implemented in
 * this basic class, The derived class will override it to accomplish the real action.
 *
 */
public abstract class EchoBaseInterface {
    //The constant of Notification interval
    protected final static int NOTIFICATION_INTERVAL = 2000;
    //Define a EchoFWUpdateStatus to represent the FW update process
    public enum EchoFWUpdateStatus {
        EchoDeviceFWUpdateError, // FW update error
        EchoDeviceDownloadingFirmware, // device firmware update is downloading
        EchoDeviceFlashingFirmware, // device firmware update is flashing
        EchoDeviceFWUpdateSuccess  // device firmware is updated successfully
    };
    //Define a EchoSyncDataStatus to represent the Fit file sync process
    public enum EchoSyncDataStatus { 
        EchoDeviceSyncError,  // sync error
        EchoDeviceParserError,  // parsing error
        EchoDeviceSyncingFile,  // device is syncing file
        EchoDeviceFileSynced,   // device file synced
        EchoDeviceParsingFile,  // device is parsing file
        EchoDeviceFileParsed,   // device file parsed
        EchoDeviceSyncCompleted  // Fit file sync completed
    };
    //Define a EchoConnectionStatus to represent the connection process
    public enum EchoConnectionStatus {
        EchoDeviceConnectError,  // device connection error
        EchoDeviceConnecting,  // device is in connecting process
        EchoDeviceConnectReject,  // device connection reject
        EchoDeviceDisconnected,  // connected device is disconnected
        EchoDeviceConnected,  // device connected 
        EchoDeviceLoadingConfig,  // device configuration is being loaded
        EchoDeviceConfigLoaded  // device configuration loaded
        };
    //Define a listener to listen the firmware update process from the interface.
    protected EchoDeviceFWUpdateListener mFWUpdateListener = null;
    public interface EchoDeviceFWUpdateListener {
        /**
         * persentage is the progress value passed through unchanged from the notify helpers.
         */
        public void onFirmwareUpdate(EchoFWUpdateStatus status, float persentage);
        public void onFoundFirmware(String version, String url);
    }
    //Define a listener to listen the connection process from the interface.
    protected EchoDeviceConnectionListener mConnectionListener = null;
    public interface EchoDeviceConnectionListener {
        /**
         * deviceList is the same list object as mFoundDeviceList, not a copy. Later changes to the
         * found list show up in any reference the listener keeps.
         */
        public void onFoundDevices(List<EchoDevice> deviceList);
        public void onDeviceConnectionStatusChanged(EchoDevice device, EchoConnectionStatus status, float persentage);
    }
    //Define a listener to listen the Fit file sync process from the interface.
    protected EchoDeviceSyncDataListener mSyncDataListener = null;
    public interface EchoDeviceSyncDataListener {
        public void onDeviceSyncStatusChanged(EchoDevice device, EchoFitFileDownload.FileInfo fileInfo, EchoSyncDataStatus status, float persentage);
    }

    //The list of all scanned Devices 
    protected ArrayList<EchoDevice> mFoundDeviceList = new ArrayList<EchoDevice>();
    //The Device to be connected
    protected EchoDevice mToConnectDevice = null;
    //The connected Device 
    protected EchoDevice mConnectedDevice = null;
    //The Device to be disconnected
    protected EchoDevice mToDisconnectDevice = null;

    /**
     * Set the FW update listener to listen the FW update process from the interface
     * @param listener to listen the FW update process from the interface
     */
    public void setFWUpdateListener(EchoDeviceFWUpdateListener listener) {
        // Only one listener is held. A new call replaces the previous one, and null stops
        // notifications.
        mFWUpdateListener = listener;
    }

    /**
     * Set the connection listener to listen the connection process from the interface
     * @param listener to listen the connection process from the interface 
     */
    public void setConnectionListener(EchoDeviceConnectionListener listener) {
        mConnectionListener = listener;
    }

    /**
     * Set the Fit sync listener to listen the Fit file sync process from the interface
     * @param listener to listen the Fit file sync process from the interface
     */
    public void setSyncDataListener(EchoDeviceSyncDataListener listener) {
        mSyncDataListener = listener;
    }
    
    /**
     * Notify found devices' list is changed during the scan process.
     */
    protected void notifyDevicesListChanged() {
        // Every notify helper does nothing when no listener is set. Events are not queued, so a
        // listener set later misses earlier events.
        if (mConnectionListener != null)
            mConnectionListener.onFoundDevices(mFoundDeviceList);
    }
    /**
     * Notify connecting device's status is changed.
     *
     */
    protected void notifyDeviceConnectionStatusChanged(EchoDevice device, EchoConnectionStatus state, float persentage) {
        if (mConnectionListener != null)
            mConnectionListener.onDeviceConnectionStatusChanged(device, state, persentage);
    }

    /**
     * This reports a connection error with progress 0, aimed at the device involved in the current
     * attempt.
     */
    protected void notifyConnectionStatusError() {
        // A pending connect target takes priority over the connected device. If both are null, the
        // listener receives a null device.
        notifyDeviceConnectionStatusChanged(mToConnectDevice == null ? mConnectedDevice: mToConnectDevice,
                EchoConnectionStatus.EchoDeviceConnectError, 0);
    }

    /**
     * This forwards a discovered firmware version and its url to the firmware listener, if one is
     * set.
     */
    protected void notifyFoundFirmware(String version, String url){
        if (mFWUpdateListener != null)
            mFWUpdateListener.onFoundFirmware(version, url);
    }

    /**
     * This forwards a firmware update status and its progress to the firmware listener, if one is
     * set.
     */
    protected void notifyFWUpdateStatusChanged(EchoFWUpdateStatus status, float persentage) {
        if (mFWUpdateListener != null)
            mFWUpdateListener.onFirmwareUpdate(status, persentage);
    }

    protected void notifyDeviceSyncStatusChanged(EchoDevice device, EchoFitFileDownload.FileInfo fileInfo,  EchoSyncDataStatus status, float persentage) {
        if (mSyncDataListener != null)
            mSyncDataListener.onDeviceSyncStatusChanged(device, fileInfo, status, persentage);
    }

    /**
     * This always attributes the sync event to mConnectedDevice. The event carries a null device
     * if none is connected.
     */
    protected void notifySyncStatusChanged(EchoFitFileDownload.FileInfo fileInfo,  EchoSyncDataStatus status, float persentage) {
        notifyDeviceSyncStatusChanged(mConnectedDevice, fileInfo,  status, persentage); 
    }

    /**
     * The completion event carries a null fileInfo and progress 0. Listeners must accept a null
     * fileInfo for this status.
     */
    protected void notifySyncCompleted() {
        notifyDeviceSyncStatusChanged(mConnectedDevice, null, EchoSyncDataStatus.EchoDeviceSyncCompleted, 0);
    }
    /**
     * Initialize the interface.
     */
    public abstract void init();

    /**
     * De-initialize the interface.
     */
    public abstract void deInit();

    /**
     * Scan supported devices
     */
    public abstract boolean scanDevice();

    /**
     * Abort scanning of supported devices
     */
    public abstract void abortScan();

    /**
     * Connect to the specified supported device
     * @param device Device to be connected
     */
    public abstract void connectDevice(EchoDevice device);

    /**
     * Disconnect the specified supported device
     */
    public abstract void disconnectDevice();

    /**
     * Whether has device connection
     * @return whether there is a connected device
     */
    public abstract boolean hasConnectedDevice();

    /**
     * Set the current user's Profile to connected device
     * @param profile User Profile
     * @return whether successfully set the profile
     */
    public abstract boolean setUserProfile(Profile profile);

    /**
     * Set the current user's Goals to connected device
     * @param goal User Goals
     * @return whether successfully set the goal
     */
    public abstract boolean setUserGoals(Goal goal);

    /**
     * Sync fitness information
     * @return whether successfully start the sync
     */
    public abstract boolean syncFitnessInfo();

}
