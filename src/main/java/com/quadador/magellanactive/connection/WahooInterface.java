/*
 * Connects the app to a BLE display band through the com.ralrevio connector library, then runs the
 * band through a chained setup and a file sync. Discovery fills mFoundDeviceList, and
 * connectDevice opens one sensor connection whose listener caches capabilities as they appear. The
 * confirm capability starts a callback chain: confirmation, display configuration load, display
 * options, colour inversion, alerts preference and alarm list, then promotion to mConnectedDevice
 * and a device-info read. syncFitnessInfo fetches the band's file list and steps an index through
 * it, downloading, parsing and deleting one file per round from callbacks. mToConnectDevice,
 * mConnectedDevice and the capability fields are the state each callback checks, and
 * clearCurConnection resets all of it.
 */
package com.quadador.magellanactive.connection;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.data.parser.DataParser;
import com.quadador.magellanactive.data.parser.FITFileParser;
import com.quadador.magellanactive.data.parser.PassiveFileParser;
import com.quadador.magellanactive.data.parser.SleepFileParser;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.utilities.AppUtilities;
import com.quadador.magellanactive.utilities.UnitChangeConverter;
import com.ralrevio.common.display.DisplayButtonPosition;
import com.ralrevio.common.display.DisplayConfiguration;
import com.ralrevio.connector.HardwareConnector;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.ConfirmConnection;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.EchoFitAlarms;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.capabilities.EchoFitResult;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.capabilities.FirmwareUpgrade;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.capabilities.Rflkt;
import com.ralrevio.connector.conn.connections.SensorConnection;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket;
import com.ralrevio.connector.util.Features;
import com.ralrevio.connector.util.btle.BTLEChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device callbacks land in the anonymous listener fields below. Each step of a chain either sends
 * the next device request and waits for its callback, or calls the next process* method directly
 * when a capability is missing or a send fails. Steps that need the display capability end the
 * connection with clearCurConnection plus notifyConnectionStatusError. Failures in the alerts and
 * alarms steps let setup continue.
 */
public class WahooInterface extends EchoBaseInterface
{
    private static final String TAG = "echo_WahooInterface";

    private static final String WAHOO_UPDATE_POSTSDK18_UUID_STR = "261116D1-2EDB-42A4-94AA-DFCF0326BF62";

    // intervals and timeouts in milliseconds
    private static final int SENDCMD_INTERVAL = 1000;
    /**
     * Used as the gap before downloadNextFitnessFileDelayed moves to the next file, and before
     * notifySyncCompletedDelayed reports completion.
     */
    private static final int DOWNLOADFILE_INTERVAL = 2000;
    /**
     * Time allowed between the CONNECTED state and the arrival of the ConfirmConnection
     * capability. When it runs out, mWFCapabilityErrorCheck tears the connection down and reports
     * an error.
     */
    private static final int ERRORCHECK_TIMEOUT = 25000;

    // feature keys enabled in the Wahoo SDK
    private static final String WAHOO_ADMIN_CONNECTION_UUID_STR = "F0AE64E8-8AF0-4F79-871E-42E5F197777A";
    private static final String WAHOO_UPDATE_ECHO_UUID_STR = "15088C8B-D717-4785-B98E-EF17B4C49BE2";
    private static final String WAHOO_UPDATE_BOISE_UUID_STR = "BAF9943D-762D-41EF-AF2B-FF94F1EF7CE8";

    // Wahoo Display Service
    public static final UUID WAHOO_DISPLAY_SERVICE_UUID = UUID.fromString("A026EE02-0A7D-4AB3-97FA-F1500f9FEB8B");

    private Context mContext;
    /**
     * Bound to the main looper in the constructor, so every delayed task here runs on the main
     * thread: the capability timeout, delayed downloads, delayed sync completion and the
     * device-info load.
     */
    private Handler mHandler;
    /**
     * Records whether startDiscovery was accepted, so abortScan calls stopDiscovery only when a
     * discovery started by this class may still be running.
     */
    private boolean mIsScanning;
    private HardwareConnector mWFConnector;
    /**
     * The single sensor connection requested by connectDevice. Listener callbacks compare against
     * it to drop events from other connections, and clearCurConnection disconnects and clears it
     * last.
     */
    private SensorConnection mWFSensorConnection;
    private DeviceInfo mWFDeviceInfoCapability;
    private ConfirmConnection mWFConfirmCapability;
    private Rflkt mWFDisplayCapability;
    private EchoFitFileDownload mWFFitFileDownloadCapability;
    private EchoFitUserSettings mWFFitUserSettingsCapability;
    private EchoFitAlarms mWFFitAlarmsCapability;
    private FirmwareUpgrade mWFFirmwareUpgradeCapability;
    private FirmwareVersion mWFFirmwareVersionCapability;
    /**
     * Files reported by the band for the current sync. onGetFileList fills it, and syncFitnessInfo
     * clears it once a new file-list request has been accepted.
     */
    private ArrayList<EchoFitFileDownload.FileInfo> mSyncFileList;
    /**
     * Position in mSyncFileList of the file being downloaded. It is -1 before the first round
     * because downloadNextFitnessFile increments before use, and it reaches the list size once the
     * sync is over.
     */
    private int mCurDownloadFileIndex;
    /**
     * Copied from mCurDownloadFileIndex when parsing starts, so parser callbacks can look up the
     * file they belong to.
     */
    private int mCurParseFileIndex;
    /**
     * Open stream the SDK writes the current download into. It is closed at the start of the next
     * download round or by clearCurConnection.
     */
    private FileOutputStream mFitnessFileOutputStream;
    private FITFileParser mFITFileParser;
    private PassiveFileParser mPsvFileParser;
    private SleepFileParser mSlpFileParser;

    /**
     * Only stores state; no connector exists until init runs, so scanDevice and connectDevice need
     * init to have been called first.
     */
    public WahooInterface(Context context)
    {
        mContext = context;
        mWFConnector = null;
        mIsScanning = false;
        mWFDisplayCapability = null;
        mWFSensorConnection = null;
        mWFDeviceInfoCapability = null;
        mWFConfirmCapability = null;
        mWFFitFileDownloadCapability = null;
        mWFFitUserSettingsCapability = null;
        mWFFitAlarmsCapability = null;
        mWFFirmwareUpgradeCapability = null;
        mWFFirmwareVersionCapability = null;
        mSyncFileList = new ArrayList<EchoFitFileDownload.FileInfo>();
        mCurDownloadFileIndex = -1;
        mCurParseFileIndex = -1;
        mFITFileParser = null;
        mPsvFileParser = null;
        mSlpFileParser = null;
        assert mContext != null;
        mHandler = new Handler(mContext.getMainLooper());
    }

    @Override
    public void init()
    {
        // Creates the connector first and then enables the SDK feature keys; deInit undoes the
        // connector part.
        initWahoo();
        enableFeatures();
    }

    private void enableBLE()
    {
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is not necessarily an Activity, and
        // Android refuses startActivity from other contexts without it.
        Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBluetoothIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(enableBluetoothIntent);
    }

    private void initWahoo()
    {
        BTLEChecker.BTLEStatus status = BTLEChecker.checkStatus(mContext);
        // The enable request is only shown to the user. The connector below is created at once
        // either way, without waiting for Bluetooth to come on.
        if(status == BTLEChecker.BTLEStatus.BTLE_NOT_ENABLED)
        {
            enableBLE();
        }
        mWFConnector = new HardwareConnector(mContext, mWFConnectorCallback);
        assert mWFConnector != null;
    }

    private void enableFeatures()
    {
        Features.enable(WAHOO_ADMIN_CONNECTION_UUID_STR);
        Features.enable(WAHOO_UPDATE_ECHO_UUID_STR);
        Features.enable(WAHOO_UPDATE_BOISE_UUID_STR);
        Features.enable(WAHOO_UPDATE_POSTSDK18_UUID_STR);
    }

    @Override
    public void deInit()
    {
        // Teardown runs while the connector is still alive, so listeners are detached and the
        // sensor disconnected before shutdown. deinitWahoo then drops the connector, so scanDevice
        // and connectDevice need another init afterwards.
        clearCurConnection();
        deinitWahoo();
    }

    private void deinitWahoo()
    {
        if (mWFConnector != null)
        {
            mWFConnector.shutdown();
            mWFConnector = null;
        }
    }

    @Override
    public boolean scanDevice()
    {
        boolean ret = true;
        // Each scan starts from an empty list, so a device seen in an earlier scan reappears only
        // if it is discovered again.
        mFoundDeviceList.clear();

        abortScan();// stop any running discovery before starting a new one

        DiscoveryResult discoveryResult = mWFConnector.startDiscovery(mDiscoverListener);

        // A discovery that is already running counts as success, so the caller gets true and
        // mIsScanning is set. Any other result code returns false, and mIsScanning stays false
        // after the abortScan above.
        if (discoveryResult.getBtleDiscoveryResultCode() == DiscoveryResult.DiscoveryResultCode.SUCCESS ||
                discoveryResult.getBtleDiscoveryResultCode() == DiscoveryResult.DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS)
        {
            mIsScanning = true;
        }
        else
            ret = false;

        return ret;
    }

    @Override
    public void abortScan()
    {
        // Does nothing when no accepted discovery is recorded. scanDevice calls it before each new
        // discovery.
        if (mIsScanning)
        {
            mWFConnector.stopDiscovery();
            mIsScanning = false;
        }
    }

    /**
     * All four callbacks are empty. Per-connection events are handled by mWFConnectionListener,
     * which connectDevice passes to requestSensorConnection.
     */
    private final HardwareConnector.Listener mWFConnectorCallback = new HardwareConnector.Listener()
    {
        @Override
        public void connectedSensor(SensorConnection sensorConnection)
        {

        }

        @Override
        public void disconnectedSensor(SensorConnection sensorConnection)
        {

        }

        @Override
        public void connectorStateChanged(HardwareConnectorTypes.NetworkType networkType, HardwareConnectorEnums.HardwareConnectorState hardwareConnectorState)
        {

        }

        @Override
        public void onFirmwareUpdateRequired(SensorConnection sensorConnection, String currentVersion, String recommendedVersion)
        {

        }
    };

    private final DiscoveryListener mDiscoverListener = new DiscoveryListener()
    {
        @Override
        public void onDeviceDiscovered(ConnectionParams connectionParams)
        {
            Log.d(TAG, "onDeviceDiscovered, device:" + connectionParams.getName());

            // Only BLE results carry the BluetoothDevice that EchoDevice and the later connection
            // need, so results from other transports are dropped.
            if(!(connectionParams instanceof  BTLEConnectionParams))
            {
                Log.d(TAG, "ignore not BTLE devices");
                return;
            }

            EchoDevice device = new EchoDevice();
            BTLEConnectionParams p = (BTLEConnectionParams)connectionParams;
            device.mName = p.getName();
            device.mDeviceType = 1;
            device.mBluetoothDevice = p.getBluetoothDevice();
            // Devices without a handle or a name are skipped. contains relies on
            // EchoDevice.equals, so a device already listed is neither added twice nor announced
            // again.
            if (device.mBluetoothDevice == null ||
                    device.mName == null ||
                    mFoundDeviceList.contains(device))
            {
                return;
            }

            mFoundDeviceList.add(device);
            notifyDevicesListChanged();
        }

        @Override
        public void onDiscoveredDeviceRssiChanged(ConnectionParams connectionParams, int rssi)
        {

        }

        @Override
        public void onDiscoveredDeviceLost(ConnectionParams connectionParams)
        {
            // Removes the matching entry and notifies listeners; the notification is sent even
            // when no entry matched.
            Log.d(TAG, "onDiscoveredDeviceLost, device:" + connectionParams.getName());

            if(!(connectionParams instanceof  BTLEConnectionParams))
            {
                Log.d(TAG, "ignore not BTLE devices");
                return;
            }

            BTLEConnectionParams p = (BTLEConnectionParams) connectionParams;
            // EchoDevice.equals takes a BluetoothDevice; ArrayList.remove would ask the BluetoothDevice.
            for (EchoDevice found : mFoundDeviceList)
            {
                if (found.equals(p.getBluetoothDevice()))
                {
                    mFoundDeviceList.remove(found);
                    break;
                }
            }
            notifyDevicesListChanged();
        }
    };

    private void startWFCapabilityErrorCheck()
    {
        // Started when the sensor reports CONNECTED. It is cancelled by onNewCapabilityDetected
        // when the confirm capability arrives, or by clearCurConnection.
        mHandler.postDelayed(mWFCapabilityErrorCheck, ERRORCHECK_TIMEOUT);
    }

    private void stopWFCapabilityErrorCheck()
    {
        mHandler.removeCallbacks(mWFCapabilityErrorCheck);
    }

    /**
     * Fires when no ConfirmConnection capability arrived within ERRORCHECK_TIMEOUT, and ends the
     * attempt with a generic connection error.
     */
    private Runnable mWFCapabilityErrorCheck = new Runnable()
    {
        @Override
        public void run()
        {
            Log.e(TAG, "startWFCapabilityErrorCheck() ERRORCHECK_TIMEOUT");
            clearCurConnection();
            notifyConnectionStatusError();
        }
    };

    /**
     * Final step of the setup chain, reached from processEchoAlarmListSynced. The null checks make
     * it act once per attempt: it moves the pending device into mConnectedDevice, saves it and
     * reports EchoDeviceConfigLoaded at 100. If the attempt was cleared in the meantime, both
     * slots are null and nothing happens.
     */
    private void processDeviceConnected()
    {
        if (mConnectedDevice == null && mToConnectDevice != null)
        {
            mConnectedDevice = mToConnectDevice;
            mToConnectDevice = null;
            mConnectedDevice.saveToFile(mContext);
            notifyDeviceConnectionStatusChanged(mConnectedDevice, EchoConnectionStatus.EchoDeviceConfigLoaded, 100);
            setDeviceSleepOnDisconnect(true);
        }
    }

    @Override
    public void connectDevice(EchoDevice device)
    {
        // Without a BluetoothDevice there is nothing to pass to BTLEConnectionParams, so the
        // caller gets EchoDeviceConnectError at once and no state changes.
        if (device.mBluetoothDevice == null)
        {
            Log.w(TAG, "can't connect to a device without bluetooth device handle");
            notifyDeviceConnectionStatusChanged(device, EchoConnectionStatus.EchoDeviceConnectError, 0);
            return;
        }

        // Resets per-attempt state. This covers the device-info chain flag left by any earlier
        // connection, the connected slot, and the pending slot that later callbacks compare
        // against.
        isLoadingDeviceInfo = false;
        mConnectedDevice = null;
        mToConnectDevice = device;

        // Requests the DISPLAY sensor type. Results arrive through mWFConnectionListener, starting
        // with onSensorConnectionStateChanged.
        BTLEConnectionParams connectionParams = new BTLEConnectionParams(device.mBluetoothDevice, HardwareConnectorTypes.SensorType.DISPLAY);
        mWFSensorConnection = mWFConnector.requestSensorConnection(connectionParams, mWFConnectionListener);

        // A null connection means the request was refused. The pending slot is cleared so that no
        // later callback treats this device as connecting.
        if (mWFSensorConnection == null)
        {
            Log.w(TAG, "can't create sensor connection");
            mToConnectDevice = null;
            notifyConnectionStatusError();
            return;
        }

        notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnecting, 0);
    }

    @Override
    public boolean hasConnectedDevice()
    {
        return (mConnectedDevice != null);
    }

    @Override
    public void disconnectDevice()
    {
        // No-op when nothing is connected or connecting.
        if (mConnectedDevice == null && mToConnectDevice == null)
            return;

        // Saved before clearCurConnection empties both slots, so the DISCONNECTED callback that
        // follows can still report which device went away.
        mToDisconnectDevice = (mConnectedDevice == null) ? mToConnectDevice : mConnectedDevice;

        clearCurConnection();
    }

    /**
     * Resets everything tied to the current attempt. The device slots are nulled first and the
     * sensor is disconnected last, so any DISCONNECTED callback this triggers finds empty slots
     * and falls to the mToDisconnectDevice branch. Each capability loses its listener before being
     * dropped, so onNewCapabilityDetected caches fresh instances on the next connection.
     */
    private void clearCurConnection()
    {
        stopWFCapabilityErrorCheck();
        mConnectedDevice = null;
        mToConnectDevice = null;

        if (mWFConfirmCapability != null)
        {
            mWFConfirmCapability.removeListener(mConfirmCapListener);
            mWFConfirmCapability = null;
        }

        if (mWFDeviceInfoCapability != null)
        {
            mWFDeviceInfoCapability.removeListener(mDeviceInfoCapListener);
            mWFDeviceInfoCapability = null;
        }

        if (mWFDisplayCapability != null)
        {
            mWFDisplayCapability.removeListener(mDisplayCapListener);
            mWFDisplayCapability = null;
        }

        if (mWFFitFileDownloadCapability != null)
        {
            mWFFitFileDownloadCapability.removeListener(mFitFileDownloadCapListener);
            mWFFitFileDownloadCapability = null;
        }

        if (mWFFitUserSettingsCapability != null)
        {
            mWFFitUserSettingsCapability.removeListener(mFitUserSettingsCapListener);
            mWFFitUserSettingsCapability = null;
        }

        if (mWFFitAlarmsCapability != null)
        {
            mWFFitAlarmsCapability.removeListener(mFitAlarmCapListener);
            mWFFitAlarmsCapability = null;
        }

        if (mWFFirmwareUpgradeCapability != null)
        {
            mWFFirmwareUpgradeCapability.removeListener(mFUpgradeCapListener);
            mWFFirmwareUpgradeCapability = null;
        }

        if (mWFFirmwareVersionCapability != null)
        {
            mWFFirmwareVersionCapability.removeListener(mFVersionCapListener);
            mWFFirmwareVersionCapability = null;
        }

        if (mFitnessFileOutputStream != null)
        {
            try {
                mFitnessFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mFitnessFileOutputStream = null;
        }

        if (mWFSensorConnection != null)
        {
            mWFSensorConnection.disconnect();
            mWFSensorConnection = null;
        }
    }

    private final SensorConnection.Listener mWFConnectionListener = new SensorConnection.Listener()
    {
        @Override
        public void onSensorConnectionError(SensorConnection sensorConnection, HardwareConnectorEnums.SensorConnectionError sensorConnectionError)
        {
            Log.d(TAG, "onSensorConnectionError: " + sensorConnectionError);
            // Without connection params on both sides there is nothing to compare, so the error is
            // dropped.
            if (null == sensorConnection
                    || null == sensorConnection.getConnectionParams()
                    || null == mWFSensorConnection
                    || null == mWFSensorConnection.getConnectionParams())
                return;

            // Both casts expect BLE params, as built by connectDevice.
            BTLEConnectionParams scaleCP = (BTLEConnectionParams) sensorConnection.getConnectionParams();
            BTLEConnectionParams connectCP = (BTLEConnectionParams) mWFSensorConnection.getConnectionParams();
            // Errors from other connections are only logged. While isUpdatingFW is true, errors
            // for this device are also ignored, so no teardown happens during the flashing phase.
            if (!scaleCP.getBluetoothDevice().equals(connectCP.getBluetoothDevice()))
                Log.d(TAG, "onSensorConnectionError: ignore other connections");
            else if (isUpdatingFW == true)
                Log.d(TAG, "It's FWUpdate, ignore this error");
            else if (sensorConnectionError == HardwareConnectorEnums.SensorConnectionError.BTLE_CONNECTION_LOST)
            {
                // Reported before clearCurConnection, which nulls both slots. As for DISCONNECTED,
                // the pending device counts too, so a drop during setup is reported.
                notifyDeviceConnectionStatusChanged((mConnectedDevice == null) ? mToConnectDevice : mConnectedDevice, EchoConnectionStatus.EchoDeviceDisconnected, 0);
                clearCurConnection();
            }
            else
            {
                // Any other error tears the connection down first and then reports a generic
                // error. Unlike a lost link, no device-specific status is sent.
                clearCurConnection();
                notifyConnectionStatusError();
            }
        }

        @Override
        public void onSensorConnectionStateChanged(SensorConnection sensorConnection, HardwareConnectorEnums.SensorConnectionState sensorConnectionState)
        {
            Log.d(TAG, "onSensorConnectionStateChanged: " + sensorConnectionState + " device: " + ((mToConnectDevice == null) ? ((mConnectedDevice == null) ? mToDisconnectDevice : mConnectedDevice) : mToConnectDevice ));
            BTLEConnectionParams connectCP = (BTLEConnectionParams) sensorConnection.getConnectionParams();
            switch (sensorConnectionState)
            {
                case DISCONNECTING:
                case CONNECTING:
                    break;
                // Only the pending device counts. A CONNECTED for any other device, or one
                // arriving after the device was already promoted, is logged and ignored. The
                // capability timer starts here because setup continues only once the confirm
                // capability shows up.
                case CONNECTED:
                    if (mToConnectDevice != null && mToConnectDevice.equals(connectCP.getBluetoothDevice()))
                    {
                        Log.e(TAG, "mToConnectDevice"+mToConnectDevice+", equals address "+mToConnectDevice.equals(connectCP.getBluetoothDevice()) );
                        notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnected, 0);
                        startWFCapabilityErrorCheck();
                    }
                    else
                        Log.w(TAG, "ignore connected message of unrelated device: " + sensorConnection.getDeviceName());
                    break;
                // A device still in a slot means a drop nobody asked for, so it is reported and
                // the connection is cleaned up. With empty slots, a disconnect requested through
                // disconnectDevice is reported once and then forgotten.
                case DISCONNECTED:
                    EchoDevice device = (mConnectedDevice == null) ? mToConnectDevice : mConnectedDevice;
                    if (device != null)
                    {
                        notifyDeviceConnectionStatusChanged(device, EchoConnectionStatus.EchoDeviceDisconnected, 0);
                        clearCurConnection();
                    }
                    else if (mToDisconnectDevice != null)
                    {
                        notifyDeviceConnectionStatusChanged(mToDisconnectDevice, EchoConnectionStatus.EchoDeviceDisconnected, 0);
                        mToDisconnectDevice = null;
                    }
                    else
                        Log.w(TAG, "ignore disconnect message of unrelated device: " + sensorConnection.getDeviceName());
                    break;
                default:
                    Log.d(TAG, "onSensorConnectionStateChanged: unknow state: " + sensorConnectionState);
                    break;
            }
        }

        @Override
        public void onNewCapabilityDetected(SensorConnection sensorConnection, Capability.CapabilityType capabilityType)
        {
            Log.d(TAG, "onNewCapabilityDetected: " + capabilityType);
            // Compares by identity with the current connection, so capabilities from a stale or
            // foreign connection are not cached.
            if (sensorConnection != mWFSensorConnection)
            {
                Log.d(TAG, "onNewCapabilityDetected: ignore other connections");
                return;
            }

            if (capabilityType == Capability.CapabilityType.ConfirmConnection && mWFConfirmCapability == null)
            {
                // The confirm capability arrived in time, so the 25 s timeout is cancelled. This
                // and clearCurConnection are the places that cancel it.
                stopWFCapabilityErrorCheck();

                mWFConfirmCapability = (ConfirmConnection) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.ConfirmConnection);
                mWFConfirmCapability.addListener(mConfirmCapListener);
                confirmConnection();
            }
            else if (capabilityType == Capability.CapabilityType.DeviceInfo && mWFDeviceInfoCapability == null)
            {
                // The remaining capabilities are only cached together with their listeners. Later
                // steps find them in these fields and treat null as not available yet. The null
                // checks keep a repeated notification from attaching a second listener.
                mWFDeviceInfoCapability = (DeviceInfo) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.DeviceInfo);
                mWFDeviceInfoCapability.addListener(mDeviceInfoCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.Rflkt && mWFDisplayCapability == null)
            {
                mWFDisplayCapability = (Rflkt) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.Rflkt);
                mWFDisplayCapability.addListener(mDisplayCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.EchoFitFileDownload && mWFFitFileDownloadCapability == null)
            {
                mWFFitFileDownloadCapability = (EchoFitFileDownload) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.EchoFitFileDownload);
                mWFFitFileDownloadCapability.addListener(mFitFileDownloadCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.EchoFitUserSettings && mWFFitUserSettingsCapability == null)
            {
                mWFFitUserSettingsCapability = (EchoFitUserSettings) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.EchoFitUserSettings);
                mWFFitUserSettingsCapability.addListener(mFitUserSettingsCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.EchoFitAlarms && mWFFitAlarmsCapability == null)
            {
                mWFFitAlarmsCapability = (EchoFitAlarms) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.EchoFitAlarms);
                mWFFitAlarmsCapability.addListener(mFitAlarmCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.FirmwareUpgrade && mWFFirmwareUpgradeCapability == null)
            {
                mWFFirmwareUpgradeCapability = (FirmwareUpgrade) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.FirmwareUpgrade);
                mWFFirmwareUpgradeCapability.addListener(mFUpgradeCapListener);
            }
            else if (capabilityType == Capability.CapabilityType.FirmwareVersion && mWFFirmwareVersionCapability == null)
            {
                mWFFirmwareVersionCapability = (FirmwareVersion) mWFSensorConnection.getCurrentCapability(Capability.CapabilityType.FirmwareVersion);
                mWFFirmwareVersionCapability.addListener(mFVersionCapListener);
            }
        }
    };

    private final ConfirmConnection.Listener mConfirmCapListener = new ConfirmConnection.Listener()
    {
        @Override
        public void onConfirmationProcedureStateChange(ConfirmConnection.State state, ConfirmConnection.Error error)
        {
            // A confirm result that arrives after the attempt was cleared or promoted is ignored,
            // because mToConnectDevice is non-null only while setup runs.
            if (mToConnectDevice == null)
                Log.w(TAG, "ignore unrelated confirm response");
            else if (state == ConfirmConnection.State.ACCEPTED)
                processConnectionConfirmed();
            else if (state == ConfirmConnection.State.REJECTED || state == ConfirmConnection.State.FAILED)
                processConnectionRejected();
        }

        @Override
        public void onUserAccept()
        {
        }
    };

    /**
     * Reached for both REJECTED and FAILED. The rejection is reported for the pending device
     * before clearCurConnection nulls it.
     */
    private void processConnectionRejected()
    {
        Log.d(TAG, "Connection is rejected: " + mToConnectDevice.mName);
        notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceConnectReject, 0);
        clearCurConnection();
    }

    private void processConnectionConfirmed()
    {
        loadDisplayConfiguration();
    }

    /**
     * Asks the band to accept this app as ADMIN, identifying it by the device name, app UUID and
     * app name from AppUtilities. The answer arrives in mConfirmCapListener. A refused request
     * ends the attempt.
     */
    private void confirmConnection()
    {
        if (mWFConfirmCapability == null)
        {
            Log.e(TAG, "Connection Confirm Capability not available now");
            clearCurConnection();
            notifyConnectionStatusError();
        }
        else
        {
            Log.d(TAG, "confirmConnection");
            AppUtilities appUtilities = new AppUtilities(mContext);

            if( ! mWFConfirmCapability.requestConfirmation(
                    ConfirmConnection.Role.ADMIN,
                    appUtilities.getDevName(),
                    UUID.fromString(appUtilities.getAppUUID()),
                    appUtilities.getAppName()
            )){
                Log.e(TAG, "Request confirmation failed");
                clearCurConnection();
                notifyConnectionStatusError();
            }
        }
    }

    /**
     * Setup step after the configuration load; the chain continues through loadDeviceSettings into
     * the display options read.
     */
    private void processDisplayConfigurationLoaded()
    {
        loadDeviceSettings();
    }

    /**
     * Without the display capability setup cannot continue, so the attempt ends. Otherwise the
     * configuration packaged as R.raw.configuration is pushed to the band, and progress, failure
     * and completion come back through mDisplayCapListener.
     */
    private void loadDisplayConfiguration()
    {
        if( mWFDisplayCapability == null){
            Log.e(TAG, "Wahoo Display capability not available now");
            clearCurConnection();
            notifyConnectionStatusError();
        }
        else
        {
            Log.d(TAG, "loadDisplayConfiguration");
            DisplayConfiguration displayConfig = DisplayConfiguration.fromRawResource(mContext.getResources(), R.raw.configuration);
            Rflkt.LoadConfigResult loadConfigResult = mWFDisplayCapability.loadConfig(displayConfig);

            // Only a refusal returned by loadConfig itself is handled here; failures during the
            // transfer arrive as onLoadFailed.
            if (loadConfigResult != Rflkt.LoadConfigResult.SUCCESS){
                Log.e(TAG, "Load configuration failed, error: " + loadConfigResult);
                clearCurConnection();
                notifyConnectionStatusError();
            }
        }
    }

    private void loadDeviceSettings()
    {
        loadDisplayOptions();
    }

    private void processDisplayOptionsLoaded()
    {
        loadDisplayInverted();
    }

    /**
     * Requests the current date, time, weekday and watch-face options. The answer arrives in
     * onDisplayOptionsReceived, which continues setup.
     */
    private void loadDisplayOptions()
    {
        if( mWFDisplayCapability == null){
            Log.e(TAG, "Wahoo Display capability not available now");
            clearCurConnection();
            notifyConnectionStatusError();
        }
        else
        {
            mWFDisplayCapability.sendGetDisplayOptions();
        }
    }

    /**
     * The inversion read is done, so the chain moves on to the alerts preference.
     */
    private void processDisplayInvertedLoaded()
    {
        loadAlertsSettings();
    }

    private void loadDisplayInverted()
    {
        if( mWFDisplayCapability == null){
            Log.e(TAG, "Wahoo Display capability not available now");
            clearCurConnection();
            notifyConnectionStatusError();
        }
        else
        {
            mWFDisplayCapability.sendGetColorInverted();
        }
    }

    /**
     * Holds the last display options reported by the band. onDisplayOptionsReceived sets the four
     * formats together, and onColorInvertedReceived sets mColorInverted separately, so one
     * instance can hold values from two different replies. As an inner non-static class, it needs
     * an outer instance to be created.
     */
    public class DisplayOptions{
        public DCPR_DateDisplayOptionsPacket.DisplayDateFormat mDateFormat;
        public DCPR_DateDisplayOptionsPacket.DisplayTimeFormat mTimeFormat;
        public DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek mDayOfWeek;
        public DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle mFaceStyle;
        public boolean mColorInverted;

        public void setDisplayOptions(DCPR_DateDisplayOptionsPacket.DisplayDateFormat dateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat timeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek dayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle faceStyle)
        {
            mDateFormat = dateFormat;
            mTimeFormat = timeFormat;
            mDayOfWeek = dayOfWeek;
            mFaceStyle = faceStyle;
        }
    }

    private final Rflkt.Listener mDisplayCapListener = new Rflkt.Listener()
    {
        @Override
        public void onLoadProgressChanged(int progress)
        {
            // Progress is reported for the pending device, which is the one in setup while the
            // configuration loads.
            notifyDeviceConnectionStatusChanged(mToConnectDevice, EchoConnectionStatus.EchoDeviceLoadingConfig, progress);
        }

        @Override
        public void onLoadFailed(Rflkt.LoadConfigResult result)
        {
            Log.d(TAG, "onLoadFailed: " + mToConnectDevice.mName);
            clearCurConnection();
            notifyConnectionStatusError();
        }

        @Override
        public void onLoadComplete()
        {
            Log.d(TAG, "onLoadComplete");
            processDisplayConfigurationLoaded();
        }

        @Override
        public void onPageIndexReceived(int pageIndex)
        {
        }

        @Override
        public void onDisplayOptionsReceived(DCPR_DateDisplayOptionsPacket.DisplayDateFormat displayDateFormat,
                                             DCPR_DateDisplayOptionsPacket.DisplayTimeFormat displayTimeFormat,
                                             DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek displayDayOfWeek,
                                             DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle displayWatchFaceStyle)
        {
            Log.d(TAG, "onDisplayOptionsReceived, df:" + displayDateFormat + " tf:" + displayTimeFormat + " sdw:" + displayDayOfWeek + " wfs:" + displayWatchFaceStyle);
            updateDisplayOptions(displayDateFormat, displayTimeFormat, displayDayOfWeek,displayWatchFaceStyle);

            // While setup is in progress, this reply belongs to the chain, which moves on to the
            // inversion flag. Any other reply is taken as answering a setDeviceDisplayOptions call
            // and triggers sending the stored inversion flag.
            if(mConnectedDevice == null && mToConnectDevice != null)
            {
                processDisplayOptionsLoaded();
            }
            else
            {
                processDisplayOptionsSynced();
            }

        }

        @Override
        public void onDateReceived(Calendar calendar)
        {
        }

        @Override
        public void onConfigVersionsReceived(int[] versions)
        {
        }

        @Override
        public void onColorInvertedReceived(boolean colorInvert)
        {
            Log.d(TAG, "onColorInvertedReceived, inverted:" + colorInvert);
            updateDisplayInverted(colorInvert);

            // Outside setup the flag is only recorded, since setDisplayInverted is the last step
            // of a settings change and nothing follows it.
            if(mConnectedDevice == null && mToConnectDevice != null)
            {
                processDisplayInvertedLoaded();
            }


        }

        @Override
        public void onButtonPressed(DisplayButtonPosition displayButtonPosition, Rflkt.ButtonPressType buttonPressType)
        {
        }

        @Override
        public void onBacklightPercentReceived(int backlightPercent)
        {
        }

        @Override
        public void onAutoPageScrollRecieved()
        {
        }
    };

    /**
     * Null until the band first reports options. The synchronized update methods and
     * getDeviceDisplayOptions share the monitor of this instance.
     */
    private DisplayOptions mCurDisplayOptions = null;
    private synchronized void updateDisplayOptions(DCPR_DateDisplayOptionsPacket.DisplayDateFormat displayDateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat displayTimeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek displayDayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle displayWatchFaceStyle)
    {
        if(null == mCurDisplayOptions)
            mCurDisplayOptions = new DisplayOptions();
        mCurDisplayOptions.setDisplayOptions(displayDateFormat, displayTimeFormat, displayDayOfWeek,displayWatchFaceStyle);
    }

    private synchronized void updateDisplayInverted(boolean colorInvert)
    {
        if(null == mCurDisplayOptions)
            mCurDisplayOptions = new DisplayOptions();
        mCurDisplayOptions.mColorInverted = colorInvert;
    }

    /**
     * Returns the live instance, not a copy, so later replies from the band change what the caller
     * holds. Returns null before any reply.
     */
    public synchronized DisplayOptions getDeviceDisplayOptions()
    {
        return mCurDisplayOptions;
    }

    private void setDeviceSleepOnDisconnect(boolean ifSleep)
    {
        if( mWFDisplayCapability == null){
            Log.e(TAG, "Wahoo Display capability not available now");
            return;
        }
        else
        {
            Log.d(TAG, "setDeviceSleepOnDisconnect: " + ifSleep);
        }

    }

    private void processAlertsSettingsLoaded()
    {
        syncEchoAlarmList();
    }

    /**
     * Alerts are optional for setup. A missing capability or a refused request skips straight to
     * the alarm step instead of ending the connection. Otherwise the chain continues from
     * onGetMobileAlertsPreference or onGetMobileAlertsPreferenceFailed.
     */
    private void loadAlertsSettings()
    {
        if( mWFFitUserSettingsCapability == null){
            Log.e(TAG, "Wahoo Fit User Settings capability not available now");
            processAlertsSettingsLoaded();
        }
        else if(!mWFFitUserSettingsCapability.sendGetMobileAlertsPreference())
        {
            Log.e(TAG, "Failed to get mobile alerts preference");
            processAlertsSettingsLoaded();
        }
    }

    /**
     * Preference as last confirmed by the band. It stays DISABLED until a read or a successful set
     * updates it, so isAlertsOn reports false before then.
     */
    private EchoFitUserSettings.MobileAlertsPreference mCurAlertPreference = EchoFitUserSettings.MobileAlertsPreference.DISABLED;
    private synchronized void updateAlertsSettings(EchoFitUserSettings.MobileAlertsPreference pref)
    {
        mCurAlertPreference = pref;
    }

    public synchronized boolean isAlertsOn()
    {
        return (mCurAlertPreference == EchoFitUserSettings.MobileAlertsPreference.ENABLED);
    }


    /**
     * Inversion flag waiting to be sent. It is held here because setDisplayInverted runs only
     * after the band answers with display options.
     */
    private boolean mSetInverted = false;
    /**
     * Sends the four formats now and defers the inversion flag to processDisplayOptionsSynced.
     * Example: options with mColorInverted true send the formats and store true, and the next
     * onDisplayOptionsReceived outside setup sends sendSetColorInverted(true).
     */
    public void setDeviceDisplayOptions(DisplayOptions displayOptions)
    {
        setDisplayOptions(displayOptions.mDateFormat, displayOptions.mTimeFormat, displayOptions.mDayOfWeek, displayOptions.mFaceStyle);
        mSetInverted = displayOptions.mColorInverted;
    }

    private void processDisplayOptionsSynced()
    {
        setDisplayInverted(mSetInverted);
    }

    private void setDisplayOptions(DCPR_DateDisplayOptionsPacket.DisplayDateFormat dateFormat, DCPR_DateDisplayOptionsPacket.DisplayTimeFormat timeFormat, DCPR_DateDisplayOptionsPacket.DisplayDayOfWeek dayOfWeek, DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle faceStyle)
    {
        if( mWFDisplayCapability == null){
            Log.w(TAG, "Wahoo Display capability not available now");
            return;
        }
        else if(dateFormat == null || timeFormat == null || dayOfWeek == null || faceStyle == null)
        {
            // With any field null nothing is sent, though setDeviceDisplayOptions still stores the
            // inversion flag.
            Log.e(TAG, "Wahoo Display option is null, so do not call WFDisplayCapability.sendSetDisplayOptions");
        }
        else
        {
            mWFDisplayCapability.sendSetDisplayOptions(dateFormat,  timeFormat, dayOfWeek, faceStyle);
        }
    }

    private void setDisplayInverted(boolean colorInvert)
    {
        if( mWFDisplayCapability == null){
            Log.w(TAG, "Wahoo Display capability not available now");
            return;
        }
        else
        {
            mWFDisplayCapability.sendSetColorInverted(colorInvert);
        }
    }

    /**
     * Returns true when the request was sent or no change is needed, and false when the capability
     * is missing or the send fails. The cached preference changes only in
     * onSetMobileAlertsPreference after the band reports success, so isAlertsOn keeps the old
     * value until then.
     */
    public boolean setAlertsOn(boolean on)
    {
        if( mWFFitUserSettingsCapability == null){
            Log.w(TAG, "Wahoo Fit User Settings not available now");
            return false;
        }
        else
        {
            EchoFitUserSettings.MobileAlertsPreference pref = (on == true) ? EchoFitUserSettings.MobileAlertsPreference.ENABLED : EchoFitUserSettings.MobileAlertsPreference.DISABLED;
            if(pref == mCurAlertPreference){
                Log.d(TAG, "Same alert preference, no need to set");
                return true;
            }

            // Pending value that onSetMobileAlertsPreference commits on success. A second call
            // made before the reply overwrites it.
            mSetAlertPreference = pref;
            if( !mWFFitUserSettingsCapability.sendSetMobileAlertsPreference(pref))
            {
                Log.e(TAG, "Failed to set MobileAlertsPreference");
                return false;
            }
            return true;
        }
    }
    private EchoFitUserSettings.MobileAlertsPreference mSetAlertPreference = EchoFitUserSettings.MobileAlertsPreference.DISABLED;

    /**
     * True while the name, firmware and serial reads run as a chain. connectDevice clears it, so a
     * reply from an earlier connection cannot advance a new chain, and the final step clears it
     * again.
     */
    private boolean isLoadingDeviceInfo = false;
    /**
     * Runs one SENDCMD_INTERVAL after the device is promoted, so it relies on
     * processDeviceConnected having set mConnectedDevice. Each read step asks the band only for a
     * field that is still empty, and otherwise moves on at once. Example: a device that already
     * has a name and a version but no serial sends only the SERIAL_NUMBER request.
     */
    private void loadDeviceInfo()
    {
        Log.d(TAG, "loadDeviceInfo");
        isLoadingDeviceInfo = true;
        readDeviceName();
    }

    private void processDeviceNameRead()
    {
        // Each process*Read method advances only while the chain flag is set, so a DeviceInfo
        // reply outside loadDeviceInfo just updates the field.
        if (isLoadingDeviceInfo)
            readFirmwareRevision();
    }

    private void readDeviceName()
    {
        if (mWFDeviceInfoCapability == null)
        {
            Log.e(TAG, "Device info capability is not available now");
        }
        else if (mConnectedDevice.mDeviceName == null || mConnectedDevice.mDeviceName.isEmpty())
        {
            Log.d(TAG, "readDeviceName");
            if (!mWFDeviceInfoCapability.sendReadDeviceInfo(DeviceInfo.Type.DEVICE_NAME))
            {
                Log.w(TAG, "Read device name failed");
                processDeviceNameRead();
            }
        }
        else
            processDeviceNameRead();
    }

    private void processFirmwareRevisionRead()
    {
        if (isLoadingDeviceInfo)
            readSerialNumber();
    }

    private void readFirmwareRevision()
    {
        if (mWFDeviceInfoCapability == null)
        {
            Log.e(TAG, "Device info capability is not available now");
        }
        else if (mConnectedDevice.mDeviceVersion == null || mConnectedDevice.mDeviceVersion.isEmpty())
        {
            Log.d(TAG, "readFirmwareRevision");
            if (!mWFDeviceInfoCapability.sendReadDeviceInfo(DeviceInfo.Type.FIRMWARE_REVISION))
            {
                Log.w(TAG, "Read device name failed");
                processFirmwareRevisionRead();
            }
        }
        else
            processFirmwareRevisionRead();
    }

    /**
     * End of the chain; nothing further is requested.
     */
    private void processSerialNumberRead()
    {
        if (isLoadingDeviceInfo)
            isLoadingDeviceInfo = false;
    }

    private void readSerialNumber()
    {
        if (mWFDeviceInfoCapability == null)
        {
            Log.e(TAG, "Device info capability is not available now");
        }
        else if (mConnectedDevice.mDeviceSerial == null || mConnectedDevice.mDeviceSerial.isEmpty())
        {
            Log.d(TAG, "readSerialNumber");
            if (!mWFDeviceInfoCapability.sendReadDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER))
            {
                Log.w(TAG, "Read device name failed");
                processSerialNumberRead();
            }
        }
        else
            processSerialNumberRead();
    }

    private final DeviceInfo.Listener mDeviceInfoCapListener = new DeviceInfo.Listener()
    {
        @Override
        public void onDeviceInfo(DeviceInfo.Type type, String value)
        {
            // The pending device takes precedence over the connected one, so replies that arrive
            // during setup fill in the device being connected.
            EchoDevice device = (mToConnectDevice == null) ? mConnectedDevice : mToConnectDevice;
            if (device == null)
            {
                Log.w(TAG, "onDeviceInfo: device not existed");
                return;
            }

            switch (type)
            {
                case DEVICE_NAME:
                    Log.d(TAG, "Got device name: " + value);
                    device.mDeviceName = value;
                    processDeviceNameRead();
                    break;
                case FIRMWARE_REVISION:
                    Log.d(TAG, "Got device version: " + value);
                    device.mDeviceVersion = value;
                    processFirmwareRevisionRead();
                    break;
                case SERIAL_NUMBER:
                    Log.d(TAG, "Got device serial: " + value);
                    device.mDeviceSerial = value;
                    processSerialNumberRead();
                    break;
            }
        }
    };

    @Override
    public boolean syncFitnessInfo()
    {
        // Returns true only when the file-list request was sent; the rest of the sync runs in
        // mFitFileDownloadCapListener. When the request cannot be sent, the error status goes out
        // now and notifySyncCompleted follows after DOWNLOADFILE_INTERVAL.
        boolean ret = false;
        if(mWFFitFileDownloadCapability == null)
        {
            Log.e(TAG, "FIT file download capability not available now");
            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0);
            notifySyncCompletedDelayed();
        }else if( ! mWFFitFileDownloadCapability.sendGetFileList())
        {
            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0);
            notifySyncCompletedDelayed();
        }
        else
        {
            // Clearing only after a successful send leaves the old list intact when the request is
            // refused; onGetFileList then appends to the emptied list.
            mSyncFileList.clear();
            ret = true;
        }
        return ret;
    }

    private final EchoFitFileDownload.Listener mFitFileDownloadCapListener = new EchoFitFileDownload.Listener()
    {
        @Override
        public void onAbort(EchoFitFileDownload.AsynchronousOperationType asynchronousOperationType) {
            Log.d(TAG,"onAbort: " + asynchronousOperationType);
        }
        @Override
        public void onAbortFailed(EchoFitResult echoFitResult) {
            Log.d(TAG,"onAbortFailed: " + echoFitResult);
        }

        @Override
        public void onGetFileListStarted(int fileCount)
        {
            Log.d(TAG, "onGetFileListStarted: " + fileCount);
            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, 0);
        }

        @Override
        public void onGetFileListProgress(int progress)
        {
            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncingFile, progress);
        }

        @Override
        public void onGetFileListFailed(EchoFitFileDownload.DownloadResult downloadResult)
        {
            Log.d(TAG, "onGetFileListFailed: " + downloadResult);
            // USER_ABORT and SUCCESS are reported as a completed sync rather than an error, and in
            // that case notifySyncCompleted is not scheduled.
            if(downloadResult == EchoFitFileDownload.DownloadResult.USER_ABORT || downloadResult == EchoFitFileDownload.DownloadResult.SUCCESS)
                notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncCompleted, 0);
            else
            {
                notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0);
                notifySyncCompletedDelayed();
            }
        }

        @Override
        public void onGetFileList(Collection<EchoFitFileDownload.FileInfo> collection)
        {
            Log.d(TAG, "onGetFileList: " + collection.size());

            if (collection != null) {
                for (final EchoFitFileDownload.FileInfo file : collection)
                    Log.d(TAG, "WAN-FileList: filename " + file.getFileName() + ", filesize " + file.getFileSize());
            }

            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceFileSynced,100);
            mSyncFileList.addAll(collection);
            // Starts at -1 because downloadNextFitnessFile increments before reading. An empty
            // list therefore ends the sync on the first call.
            mCurDownloadFileIndex = -1;
            downloadNextFitnessFile();
        }

        @Override
        public void onGetFileStarted(long fileSize)
        {
            Log.d(TAG, "onGetFileStarted: " + fileSize);
            // mCurDownloadFileIndex still points at the file passed to sendGetFile, so per-file
            // status names the right file.
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceSyncingFile, 0);
        }

        @Override
        public void onGetFileProgress(int progress)
        {
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
            // Out-of-range progress is logged and not forwarded, so listeners only see values from
            // 0 to 100.
            if((progress > 100) || (progress < 0))
                Log.e(TAG, "WAN-ERROR [onGetFileProgress:] progress is invalid: filename " + curFile.getFileName() + ", filesize " + curFile.getFileSize() );
            else
                notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceSyncingFile, progress);
        }

        @Override
        public void onGetFileFailed(EchoFitFileDownload.DownloadResult downloadResult)
        {
            Log.d(TAG, "onGetFileFailed: " + downloadResult);
            processDownloadFailure();
        }

        @Override
        public void onGetFileComplete()
        {
            Log.d(TAG, "onGetFileComplete");
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceFileSynced,100);
            // Parsing starts right away. The next download round is started from a parser callback
            // rather than from here.
            parseCurFitnessFile();
        }

        @Override
        public void onDeleteFile(EchoFitResult echoFitResult)
        {
            Log.d(TAG, "onDeleteFile, result: " + echoFitResult);
            // The next round starts whatever the delete result was; a failed delete only skips the
            // log line.
            if(echoFitResult == EchoFitResult.SUCCESS)
            {
                EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
                Log.d(TAG, "Did delete file: " + curFile.getFileName());
            }
            downloadNextFitnessFile();
        }
    };

    /**
     * Removes the partial local copy of the current file, reports an error for it and moves on
     * after DOWNLOADFILE_INTERVAL, so one bad file does not stop the sync.
     */
    private void processDownloadFailure()
    {
        EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
        if(curFile != null  && curFile.getFileName().length() > 0)
        {
            String filePath = getFitnessFilePath(curFile);
            File deleteFile = new File(filePath);
            if(!deleteFile.delete())
                Log.w(TAG, "Failed to delete file: " + curFile.getFileName());
        }
        notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceSyncError, 0);
        downloadNextFitnessFileDelayed();
    }

    /**
     * Builds the path from the app files directory, a fitfile, passivefile or sleepfile folder,
     * and the device file name, creating the folder when it is missing. Returns null for an empty
     * name, an unknown file type, or a name that resolves outside the folder; callers treat null
     * as a skip.
     */
    private String getFitnessFilePath(EchoFitFileDownload.FileInfo curFile)
    {
        String ret = null;

        if( curFile!= null && curFile.getFileName() != null && !curFile.getFileName().isEmpty())
        {
            ret = mContext.getFilesDir().getAbsolutePath();
            switch(curFile.getFileType())
            {
                case FIT:
                    ret += "/fitfile";
                    break;
                case PASSIVE:
                    ret += "/passivefile";
                    break;
                case SLEEP:
                    ret += "/sleepfile";
                    break;
                default:
                    return null;
            }

            File dir = new File(ret);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // Example: a name of "../x" canonicalises to the files directory itself plus x, which
            // does not start with the folder path, so the file is refused.
            if (!isInsideDirectory(dir, curFile.getFileName()))
            {
                Log.w(TAG, "Ignore file outside of data folder: " + curFile.getFileName());
                return null;
            }

            ret += "/" + curFile.getFileName();
        }
        return ret;
    }

    private boolean isInsideDirectory(File dir, String fileName)
    {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = new File(dir, fileName).getCanonicalPath();
            // The appended separator keeps a sibling folder from passing. With dir /files/fitfile,
            // the path /files/fitfile2/a starts with /files/fitfile but not with /files/fitfile/.
            // A name of "." resolves to the folder itself and also fails.
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decides from the file name whether a file is newer than what the database already holds for
     * the current user. A size of zero or less, an unknown type, or a file that is not newer all
     * return false, and downloadNextFitnessFile then deletes the file from the band if it is FIT.
     * A name that fails to parse returns true, so files with unknown names are downloaded.
     */
    private boolean needDownloadFitnessFile(EchoFitFileDownload.FileInfo curFile)
    {
        boolean ret = false;
        if(curFile != null)
        {
            if(curFile.getFileSize() <= 0)
            {
                Log.e(TAG, "WAN-ERROR needDownloadFile filesize<=0: filename " + curFile.getFileName() + ", filesize " + curFile.getFileSize() );
                return false;
            }

            switch(curFile.getFileType())
            {
                case FIT:
                    try {
                        Active latestActive = DBAdapter.selectLatestActiveData(mContext, CommProfileUIActivity.user);
                        if (latestActive == null) {
                            Log.d(TAG, "No latest active, download all");
                            ret = true;
                        }
                        else
                        {
                            // The name is read in the device's default time zone, unlike the UTC
                            // formats below. SimpleDateFormat.parse reads only a leading date, so
                            // trailing text such as an extension is allowed.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
                            Date file_date = sdf.parse(curFile.getFileName());
                            // End of the latest stored activity, computed as start time plus
                            // elapsed seconds. Example: a start of 10:00:00 with 1800 s elapsed
                            // gives 10:30:00, so a file named for 10:30:00 on that day is skipped
                            // and one for 10:31:00 is downloaded.
                            Date latest_date_rst = new Date(latestActive.getStartTime().getTime() + latestActive.getElapsedTime()*1000);
                            Log.d(TAG, "file: " + file_date + " latest: " + latest_date_rst);

                            ret = file_date.after(latest_date_rst);
                        }
                    } catch (ParseException e) {
                        ret = true;
                        e.printStackTrace();
                    }
                    break;
                case PASSIVE:
                    try {
                        Passive latestPassive = DBAdapter.selectLatestPassiveData(mContext, CommProfileUIActivity.user);
                        if(latestPassive == null)
                        {
                            Log.d(TAG, "No latest Passive, download all");
                            ret = true;
                        }
                        else
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date file_date = sdf.parse(curFile.getFileName());
                            // Cutoff is one day before the latest stored datetime. Example: a
                            // latest datetime of 00:00 UTC on day D gives a cutoff of 00:00 on
                            // D-1. The file for D parses to 00:00 D and is downloaded again, while
                            // the file for D-1 equals the cutoff and is skipped.
                            Date latestDate_minus_oneday = new Date(latestPassive.getDatetime().getTime() - 86400000);
                            Log.d(TAG, "file: " + file_date + " latestDate_minus_oneday: " + latestDate_minus_oneday);

                            ret = file_date.after(latestDate_minus_oneday);
                        }
                    } catch (ParseException e) {
                        ret = true;
                        e.printStackTrace();
                    }
                    break;
                case SLEEP:
                    try {
                        Sleep latestSleep = DBAdapter.selectLatestSleepData(mContext, CommProfileUIActivity.user);
                        if(latestSleep == null)
                        {
                            Log.d(TAG, "No latest Sleep, download all");
                            ret = true;
                        }
                        else
                        {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'-'HHmm", Locale.US);
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Date file_date = sdf.parse(curFile.getFileName());
                            long endTimeMilliSecond = latestSleep.getEndTime().getTime();

                            Date latestEndTime = new Date(endTimeMilliSecond);
                            Log.d(TAG, "file: " + file_date + " latestEndTime: " + latestEndTime);

                            // The comparison is strictly after, so a sleep file named for exactly
                            // the stored end time is skipped.
                            ret = file_date.after(latestEndTime);
                        }
                    } catch (ParseException e) {
                        ret = true;
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        return ret;
    }

    /**
     * One round of the download loop: close the previous stream, advance the index, then download,
     * skip or delete the next file. Rounds repeat through callbacks and delayed posts until the
     * index passes the end of the list, which reports notifySyncCompleted.
     */
    private void downloadNextFitnessFile()
    {
        if(mWFFitFileDownloadCapability == null)
        {
            Log.e(TAG, "FIT file download capability not available now");
            notifySyncStatusChanged(null, EchoSyncDataStatus.EchoDeviceSyncError, 0);
            notifySyncCompletedDelayed();
        }
        else
        {
            mCurDownloadFileIndex++;
            if(mFitnessFileOutputStream != null)
            {
                try {
                    mFitnessFileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mFitnessFileOutputStream = null;
            }
            if(mSyncFileList == null || mCurDownloadFileIndex >= mSyncFileList.size())
            {
                Log.d(TAG, "All files downloaded");
                notifySyncCompleted();
            }
            else
            {
                EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurDownloadFileIndex);
                // Files that are not needed go to deleteFitnessFile, which removes FIT files from
                // the band and simply advances for other types.
                if(!needDownloadFitnessFile(curFile))
                {
                    deleteFitnessFile(curFile);
                }
                else
                {
                    Log.d(TAG, "Download next file: (" + mCurDownloadFileIndex + "/" + mSyncFileList.size() + ")");
                    downloadFitnessFile(curFile);
                }
            }
        }
    }

    private void downloadFitnessFile(EchoFitFileDownload.FileInfo curFile)
    {
        String filepath = getFitnessFilePath(curFile);
        if(filepath == null)
        {
            // Without a usable path the file is skipped, with no download attempt and no error
            // status.
            downloadNextFitnessFile();
        }
        else
        {
            try {
                mFitnessFileOutputStream = new FileOutputStream(filepath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                processDownloadFailure();
                return;
            }

            // The SDK writes into the open stream. Completion arrives as onGetFileComplete, and
            // failure as onGetFileFailed.
            if( ! mWFFitFileDownloadCapability.sendGetFile(curFile, mFitnessFileOutputStream))
            {
                processDownloadFailure();
            }
        }
    }

    /**
     * Waits DOWNLOADFILE_INTERVAL on the main thread before the next round; used after download
     * and parse failures.
     */
    private void downloadNextFitnessFileDelayed()
    {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadNextFitnessFile();
            }
        },DOWNLOADFILE_INTERVAL);
    }

    /**
     * Only FIT files are deleted on the band; passive and sleep files stay there and the loop
     * moves straight on. When the delete request is sent, the loop resumes from onDeleteFile; when
     * it is refused, the loop resumes here.
     */
    private void deleteFitnessFile(EchoFitFileDownload.FileInfo curFile)
    {
        if(curFile.getFileType() != EchoFitFileDownload.FileType.FIT)
        {
            downloadNextFitnessFile();
        }
        else
        {
            // delete FIT file
            boolean ret = mWFFitFileDownloadCapability.sendDeleteFile(curFile);
            if(!ret) {
                Log.w(TAG, "Failed to delete file: " + curFile.getFileName());
                downloadNextFitnessFile();
            }
        }
    }

    /**
     * Shared by all three parsers; each callback finds its file through mCurParseFileIndex.
     */
    private DataParser.DataParserListener mDataParserListener = new DataParser.DataParserListener() {
        @Override
        public void onStartParse() {
            Log.d(TAG, "onStartParse");
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurParseFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceParsingFile, 0);
        }

        @Override
        public void onProcessParsing(float percent) {
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurParseFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceParsingFile, percent);
        }

        @Override
        public void onFinishParse() {
            Log.d(TAG, "onFinishParse");
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurParseFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceFileParsed, 100);
            // A parsed FIT file is removed from the band before the next round; other types just
            // advance.
            deleteFitnessFile(curFile);
        }

        @Override
        public void onFailParse() {
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurParseFileIndex);
            notifySyncStatusChanged(curFile, EchoSyncDataStatus.EchoDeviceParserError, 0);

            Log.d(TAG, "onFailParse");
            // The band keeps its copy, the error is reported, and the loop resumes after
            // DOWNLOADFILE_INTERVAL.
            downloadNextFitnessFileDelayed();
        }
    };

    /**
     * Parsers are created once and reused across files and syncs. The file type picks the parser,
     * which reads the copy saved by downloadFitnessFile and reports through mDataParserListener.
     * An unknown type or a null entry skips to the next round.
     */
    private void parseCurFitnessFile()
    {
        if(mFITFileParser == null)
        {
            mFITFileParser = new FITFileParser(mContext);
            mFITFileParser.setListener(mDataParserListener);
        }
        if(mPsvFileParser == null)
        {
            mPsvFileParser = new PassiveFileParser(mContext);
            mPsvFileParser.setListener(mDataParserListener);
        }
        if(mSlpFileParser == null)
        {
            mSlpFileParser = new SleepFileParser(mContext);
            mSlpFileParser.setListener(mDataParserListener);
        }

        mCurParseFileIndex = mCurDownloadFileIndex;

        if(mSyncFileList == null || mCurParseFileIndex >= mSyncFileList.size())
        {
            Log.d(TAG, "It's impossible to call here, all files parsed");
        }
        else
        {
            EchoFitFileDownload.FileInfo curFile = mSyncFileList.get(mCurParseFileIndex);
            if(curFile == null)
                downloadNextFitnessFile();
            else
            {
                switch(curFile.getFileType())
                {
                    case FIT:
                        mFITFileParser.parseFile(getFitnessFilePath(curFile));
                        break;
                    case PASSIVE:
                        mPsvFileParser.parseFile(getFitnessFilePath(curFile));
                        break;
                    case SLEEP:
                        mSlpFileParser.parseFile(getFitnessFilePath(curFile));
                        break;
                    default:
                        downloadNextFitnessFile();
                        break;
                }
            }
        }
    }

    /**
     * Converts the app profile into the band's units before sending. Height goes from centimetres
     * to metres, e.g. 175 becomes 1.75. Weight unit 1 passes the weight through; any other unit is
     * treated as pounds, truncated to an int and converted, e.g. 165.9 becomes lb2kg(165). Gender
     * 0 maps to MALE and any other value to FEMALE. Returns false when the capability is missing,
     * the send fails or the SDK rejects the values.
     */
    @Override
    public boolean setUserProfile(Profile profile)
    {
        boolean ret = false;
        if(mWFFitUserSettingsCapability == null)
        {
            Log.e(TAG, "FIT User Settings capability not available now");
        }
        else
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(profile.getBirthday());
            float height = ((float)profile.getHeight())/100;
            float weight = (1 == profile.getWeightUnit()) ? profile.getWeight() : UnitChangeConverter.lb2kg((int)(profile.getWeight()));
            EchoFitUserSettings.UserProfile.BiologicalSex sex = EchoFitUserSettings.UserProfile.BiologicalSex.MALE;
            if(profile.getGender() != 0 )
                sex = EchoFitUserSettings.UserProfile.BiologicalSex.FEMALE;
            EchoFitUserSettings.UserProfile echoUserProfile = new EchoFitUserSettings.UserProfile(height,  weight,  calendar,  sex);
            try {
                ret = mWFFitUserSettingsCapability.sendSetUserProfile(echoUserProfile);
            } catch (IllegalArgumentException e) { // e.g. a height under 1 m, which the band can't hold
                Log.e(TAG, "Can't send user profile: " + e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Distance unit 0 is converted from miles to metres and paired with IMPERIAL. Any other unit
     * treats the goal as kilometres, e.g. 5.5 becomes 5500 m with METRIC.
     */
    @Override
    public boolean setUserGoals(Goal goal)
    {
        boolean ret = false;
        if(mWFFitUserSettingsCapability == null)
        {
            Log.e(TAG, "FIT User Settings capability not available now");
        }
        else
        {
            EchoFitUserSettings.DistanceMeasurementSystem disServices = EchoFitUserSettings.DistanceMeasurementSystem.METRIC;
            int distance;
            // distance unit 0 means miles
            if(0 == goal.getDistanceUnit())
            {
                distance = (int)(UnitChangeConverter.mi2m(goal.getDistanceGoal()));
                disServices = EchoFitUserSettings.DistanceMeasurementSystem.IMPERIAL;
            }else
            {
                distance = ((int)(goal.getDistanceGoal()*1000));
                disServices = EchoFitUserSettings.DistanceMeasurementSystem.METRIC;
            }
            EchoFitUserSettings.Goals echoGoal =
                    new EchoFitUserSettings.Goals(goal.getStepGoal(),distance, goal.getCaloriesGoal(),goal.getSleepGoal());
            ret = mWFFitUserSettingsCapability.sendSetGoals(echoGoal);
            // The non-short-circuit &= still sends the measurement system when the goals send
            // failed; the result is true only if both sends succeeded.
            ret &= mWFFitUserSettingsCapability.sendSetDistanceMeasurementSystem(disServices);
        }
        return ret;
    }

    /**
     * Reports sync completion after DOWNLOADFILE_INTERVAL; used after the error status when a sync
     * cannot start or its file list fails.
     */
    private void notifySyncCompletedDelayed() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifySyncCompleted();
            }
        },DOWNLOADFILE_INTERVAL);
    }

    private EchoFitUserSettings.Listener mFitUserSettingsCapListener = new EchoFitUserSettings.Listener() {
        @Override
        public void onSetUserProfile(EchoFitResult echoFitResult)
        {
            Log.d(TAG, "onSetUserProfile: " + echoFitResult);
        }

        @Override
        public void onGetUserProfileFailed()
        {
        }

        @Override
        public void onGetUserProfile(EchoFitUserSettings.UserProfile echoUserProfile)
        {
        }

        @Override
        public void onSetGoals(EchoFitResult echoFitResult)
        {
            Log.d(TAG, "onSetGoals: " + echoFitResult);
        }

        @Override
        public void onGetGoalsFailed()
        {
        }

        @Override
        public void onGetGoals(EchoFitUserSettings.Goals goals)
        {
        }

        @Override
        public void onSetMobileAlertsPreference(EchoFitResult echoFitResult)
        {
            Log.d(TAG, "onSetMobileAlertsPreference, result: " + echoFitResult);
            // Commits the pending value from setAlertsOn only on success, so a failed set leaves
            // isAlertsOn unchanged.
            if(echoFitResult.success())
                updateAlertsSettings(mSetAlertPreference);
        }

        @Override
        public void onGetMobileAlertsPreferenceFailed()
        {
            Log.e(TAG, "onGetMobileAlertsPreferenceFailed");
            // A failed read still moves setup on to the alarm list and leaves the cached
            // preference as it was.
            processAlertsSettingsLoaded();
        }

        @Override
        public void onGetMobileAlertsPreference(EchoFitUserSettings.MobileAlertsPreference echoMobileAlertsPreference, EnumSet<EchoFitUserSettings.MobileAlertsPreference> echoMobileAlertsPreferenceEnumSet)
        {
            Log.d(TAG, "onGetMobileAlertsPreference, cur:" + echoMobileAlertsPreference + " supported:" + echoMobileAlertsPreferenceEnumSet);
            updateAlertsSettings(echoMobileAlertsPreference);

            processAlertsSettingsLoaded();
        }

        @Override
        public void onSetDistanceMeasurementSystem(EchoFitResult echoFitResult)
        {
            Log.d(TAG, "onSetDistanceMeasurementSystem: " + echoFitResult);
        }

        @Override
        public void onGetDistanceMeasurementSystemFailed()
        {
        }

        @Override
        public void onGetDistanceMeasurementSystem(EchoFitUserSettings.DistanceMeasurementSystem echoDistanceMeasurementSystem) {
        }
    };

    /**
     * Ends setup by promoting the device, then starts the device-info reads one SENDCMD_INTERVAL
     * later.
     */
    private void processEchoAlarmListSynced()
    {
        processDeviceConnected();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadDeviceInfo();
            }
        },SENDCMD_INTERVAL);
    }

    /**
     * As with the alerts step, alarm failures do not stop setup: a missing capability or a refused
     * request goes straight to processEchoAlarmListSynced.
     */
    private void syncEchoAlarmList()
    {
        if( mWFFitAlarmsCapability == null){
            Log.e(TAG, "FIT Alarm capability not available now");
            processEchoAlarmListSynced();
        }
        else
        {
            Log.d(TAG, "syncEchoAlarmList");
            if(!mWFFitAlarmsCapability.sendGetAlarms()) {
                Log.e(TAG, "Failed to get alarms");
                processEchoAlarmListSynced();
            }
        }
    }

    /**
     * Alarms as last confirmed by the band; replaced under the lock by reads and by successful
     * sets.
     */
    private ArrayList<EchoFitAlarms.Alarm> mFitAlarmList = new ArrayList<EchoFitAlarms.Alarm>();
    /**
     * Alarms sent by setEchoAlarmList that are waiting for the band's answer; onSetAlarms commits
     * them to mFitAlarmList on success.
     */
    private ArrayList<EchoFitAlarms.Alarm> mNewFitAlarmList = null;
    /**
     * Capacity reported by onGetAlarms. It is 0 until then, so setEchoAlarmList accepts only an
     * empty list until the alarms have been read.
     */
    private int mMaxFitAlarmCount = 0;

    private synchronized void updateCurFitAlarmList(List<EchoFitAlarms.Alarm> newAlarmList)
    {
        mFitAlarmList.clear();
        mFitAlarmList.addAll(newAlarmList);
    }

    /**
     * Converts each EchoAlarm and sends the full list. A true result means only that the request
     * was sent; the stored list changes when onSetAlarms reports success. Example: with a capacity
     * of 4, a list of 5 is refused and nothing is sent.
     */
    public boolean setEchoAlarmList(ArrayList<EchoAlarm> echoAlaramList)
    {
        boolean ret = false;
        if( mWFFitAlarmsCapability == null){
            Log.e(TAG, "FIT Alarm capability not available now");
        }
        else if(echoAlaramList.size() > mMaxFitAlarmCount)
        {
            Log.e(TAG, "Can't set more than " + mMaxFitAlarmCount + " alarms");
        }
        else
        {
            mNewFitAlarmList = new ArrayList<EchoFitAlarms.Alarm>();
            for (EchoAlarm echoAlarm : echoAlaramList) {
                EchoFitAlarms.Alarm alarm = echoAlarm.convertToAlarm();
                mNewFitAlarmList.add(alarm);
            }

            ret = mWFFitAlarmsCapability.sendSetAlarms(mNewFitAlarmList);
            if(!ret) {
                Log.e(TAG, "Failed to set alarms");
            }
        }
        return ret;
    }

    /**
     * Builds new EchoAlarm wrappers from the confirmed list on each call, under the same lock as
     * updateCurFitAlarmList.
     */
    public synchronized ArrayList<EchoAlarm> getEchoAlarmList()
    {
        ArrayList<EchoAlarm> echoAlarmList = new ArrayList<EchoAlarm>();
        for(EchoFitAlarms.Alarm alarm : mFitAlarmList)
        {
            EchoAlarm echoAlarm = new EchoAlarm(alarm);
            echoAlarmList.add(echoAlarm);
        }
        return echoAlarmList;
    }


    private EchoFitAlarms.Listener mFitAlarmCapListener = new EchoFitAlarms.Listener() {
        @Override
        public void onSetAlarms(EchoFitResult echoFitResult) {
            if(echoFitResult != EchoFitResult.SUCCESS)
                Log.e(TAG, "onSetAlarms error: " + echoFitResult);
            else
            {
                // A failed set leaves both mNewFitAlarmList and the confirmed list untouched.
                updateCurFitAlarmList(mNewFitAlarmList);
                mNewFitAlarmList = null;
            }
        }

        @Override
        public void onGetAlarmsFailed() {
            Log.e(TAG, "onGetAlarmsFailed");
            // Setup continues even though the stored alarm list stays as it was.
            processEchoAlarmListSynced();
        }

        @Override
        public void onGetAlarms(List<EchoFitAlarms.Alarm> alarmList, int maxAlarmCount) {
            // The capacity is stored before the list so that setEchoAlarmList can check against
            // it.
            mMaxFitAlarmCount = maxAlarmCount;
            updateCurFitAlarmList(alarmList);
            processEchoAlarmListSynced();
        }
    };

    /**
     * Runs when the version capability reports that an upgrade is needed. It needs both firmware
     * capabilities, and passes the recommended version and its description to notifyFoundFirmware.
     */
    private void checkFirmware()
    {
        if(mWFFirmwareUpgradeCapability != null && mWFFirmwareVersionCapability != null)
        {
            if (mWFFirmwareVersionCapability.isFirmwareUpgradeRequired())
            {
                String recVersion = mWFFirmwareVersionCapability.getRecommendedFirmwareVersion();
                String recVersionDesc = mWFFirmwareVersionCapability.getFirmwareDescription(recVersion);
                recVersion = "4." + recVersion;// the reported version is prefixed with "4."
                notifyFoundFirmware(recVersion, recVersionDesc);
            }
        }
        else
            Log.e(TAG, "Firmware Upgrade capability not available now");
    }

    /**
     * Starts an upgrade to the version the SDK chooses. Returns true only for a SUCCESS result;
     * progress is reported later through mFUpgradeCapListener.
     */
    public boolean updateFirmware()
    {
        boolean ret = false;
        if(mWFFirmwareUpgradeCapability == null)
        {
            Log.e(TAG, "Firmware Upgrade capability not available now");
        }
        else
        {
            FirmwareUpgrade.FirmwareUpgradeResult result = mWFFirmwareUpgradeCapability.upgradeFirmware();
            Log.d(TAG, "Update firmware result: " + result);
            if(result == FirmwareUpgrade.FirmwareUpgradeResult.SUCCESS){
                setDeviceSleepOnDisconnect(false);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Passes the cancel request to the SDK; any resulting state arrives through
     * mFUpgradeCapListener.
     */
    public void cancelFirmwareUpdate()
    {
        if(mWFFirmwareUpgradeCapability == null)
            Log.e(TAG, "Firmware Upgrade capability not available now");
        else
            mWFFirmwareUpgradeCapability.cancelFirmwareUpgrade();
    }

    /**
     * Same as updateFirmware, but for the given version string.
     */
    public boolean manualUpdateFirmware(String firmwareVersion)
    {
        boolean ret = false;
        if(mWFFirmwareUpgradeCapability == null)
        {
            Log.e(TAG, "Firmware Upgrade capability not available now");
        }
        else
        {
            FirmwareUpgrade.FirmwareUpgradeResult result = mWFFirmwareUpgradeCapability.upgradeFirmware(firmwareVersion);
            Log.d(TAG, "Update firmware + " + firmwareVersion + " result: " + result);
            if(result == FirmwareUpgrade.FirmwareUpgradeResult.SUCCESS){
                setDeviceSleepOnDisconnect(false);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * True from the end of the firmware download until flashing completes or fails. While it is
     * set, onSensorConnectionError ignores errors for the current device.
     */
    private boolean isUpdatingFW = false;
    private FirmwareUpgrade.Listener mFUpgradeCapListener = new FirmwareUpgrade.Listener(){
        @Override
        public void onFirmwareFlashProgressChanged(int percent, boolean complete)
        {
            notifyFWUpdateStatusChanged(EchoFWUpdateStatus.EchoDeviceFlashingFirmware, percent);
            // On completion, success is reported after the final progress value and the flag is
            // cleared, so connection errors are handled again.
            if (complete)
            {
                notifyFWUpdateStatusChanged(EchoFWUpdateStatus.EchoDeviceFWUpdateSuccess, 0);
                isUpdatingFW = false;
            }
        }

        @Override
        public void onFirmwareUpgradeFailed(FirmwareUpgrade.FirmwareUpgradeResult error)
        {
            Log.d(TAG, "onFirmwareUpgradeFailed, error: " + error);
            notifyFWUpdateStatusChanged(EchoFWUpdateStatus.EchoDeviceFWUpdateError, 0);
            isUpdatingFW = false;
            setDeviceSleepOnDisconnect(true);
        }

        @Override
        public void onFirmwareDownloadProgressChanged(int percent, boolean complete)
        {
            notifyFWUpdateStatusChanged(EchoFWUpdateStatus.EchoDeviceDownloadingFirmware, percent);
            // Completion of the download marks the start of flashing.
            if (complete)
                isUpdatingFW = true;
        }
    };

    private FirmwareVersion.Listener mFVersionCapListener = new FirmwareVersion.Listener(){
        @Override
        public void onFirmwareUpgradeRequired(String currentVersion, String recommendedVersion) {
            Log.d(TAG, "onFirmwareUpgradeRequired, cur:" + currentVersion + " recommended:" + recommendedVersion);
            // Both version strings are only logged; checkFirmware asks the capability again for
            // the recommended version.
            checkFirmware();
        }

        @Override
        public void onFirmwareVersion(String version) {
            Log.d(TAG, "onFirmwareVersion: " + version);
        }
    };
}
