/*
 * Runs a Bluetooth LE firmware upgrade as a state machine, in which public calls, connection
 * callbacks, response packets, download callbacks and a poller tick are each turned into an Event
 * and handed to the current State under the lock on the shared FirmwareState. The usual path is:
 * ReadyState loads the local image or downloads it (DownloadingState), then asks the device to
 * enter Nordic DFU mode and waits for the reply (WaitCommandResponseState). RestartingState
 * reboots the device and toggles Bluetooth, and WaitNordicCharState keeps the Nordic DFU
 * characteristics and starts DFU when the device reconnects. After that come the command steps,
 * FlashingState writes 20-byte chunks, the image is validated, and RecoveringState resets the
 * device before the final ReadyState. Each State constructor restarts the poller, so every timeout
 * counts from the moment its state is entered. One Session carries the download, progress, image
 * and retry counters from state to state until the upgrade ends.
 */
package com.ralrevio.connector.conn.characteristics;

import android.content.Context;

import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.FirmwareUpgrade.FirmwareUpgradeResult;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.conn.devices.btle.BTLEToggler;
import com.ralrevio.connector.firmware.FirmwareVersion;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.Packet.Type;
import com.ralrevio.connector.packets.dfu.DFUCP_Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_InitDfuParamsPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_Packet;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_RecieveFirmwareImagePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ReportReceivedSizePacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_StartDfuPacket;
import com.ralrevio.connector.packets.dfu.response.DFUCPR_ValidateFirmwarePacket;
import com.ralrevio.connector.packets.firmware.FCP_Packet;
import com.ralrevio.connector.packets.firmware.response.FCPR_GoToNordicDfuModePacket;
import com.ralrevio.connector.util.Convert;
import com.ralrevio.connector.util.log.GoogleAnalytics;
import com.ralrevio.connector.util.net.AsyncDownload;
import com.ralrevio.connector.util.net.AsyncFileDownload;
import com.ralrevio.connector.util.threading.Poller;

import java.io.File;
import java.util.Arrays;

/**
 * Firmware upgrade using the FCP characteristic to enter Nordic DFU mode and the Nordic DFU control point and packet
 * characteristics to transfer the firmware image.
 */
class FCP_HelperGen3 extends FCP_Helper {

    private static final Logger LOG = new Logger("FCP_HelperGen3");

    // ============================================================================================
    // CTOR
    // ============================================================================================

    public FCP_HelperGen3(Observer observer, BTLECharacteristic btleCharacteristic, Context context) {
        super(observer, btleCharacteristic);

        this.context = context;
        // The toggler turns Bluetooth off and on again, used by RestartingState and
        // RecoveringState after the device drops off during a reboot.
        this.toggler = new BTLEToggler(context, 100, "FCP_HelperGen3-Toggler");


        // The check runs after super, so a helper built on any characteristic other than the
        // firmware control point fails with an AssertionError.
        if (!btleCharacteristic.isType(BTLECharacteristic.Type.FIRMWARE_CONTROL_POINT)) {
            throw new AssertionError("Incorrect characterisitc type " + btleCharacteristic.getType().toString());
        }

        // The single-argument ReadyState constructor stops the poller, so nothing ticks until an
        // upgrade starts.
        setState(new ReadyState(new Session()));
    }

    @Override
    protected void clearListeners() {
        // Nothing to do
    }

    // ============================================================================================
    // FirmwareUpgrade
    // ============================================================================================

    @Override
    public FirmwareUpgradeResult getLastFirmwareResult() {
        // Reads go through the same monitor as dispatchEvent, so they never see a state change
        // half done.
        synchronized(state) {
            return state.lastResult;
        }
    }

    @Override
    public boolean isFirmwareUpgradeInProgress() {
        synchronized(state) {
            // Only ReadyState overrides isActive to false; every other state counts as an upgrade
            // in progress.
            return state.current.isActive();
        }
    }

    @Override
    public int getFirmwareDownloadProgess() {
        synchronized(state) {
            // Returns -1 while the current Session has no UpgradeProgress, which is always the
            // case after returning to ReadyState with an outcome, because that constructor builds
            // a fresh Session.
            return state.current.downloadPercent();
        }
    }

    @Override
    public int getFirmwareFlashProgess() {
        synchronized(state) {
            return state.current.flashPercent();
        }
    }

    @Override
    public FirmwareUpgradeResult upgradeFirmware(FirmwareVersion version) {
        LOG.i("upgradeFirmware", version);

        // Every state returns a non-null result for user_upgrade: ReadyState returns on each
        // branch, and the busy states return UPGRADE_ALREADY_IN_PROGRESS. So result.success() is
        // always safe to call here.
        FirmwareUpgradeResult result = dispatchEvent(Event.user_upgrade, version);
        if (result.success()) {
            // If returned success then clear the last firmware result
            setLastResult(null);
        } else {
            // On the ReadyState failure paths, the ReadyState(outcome) constructor has already
            // stored the same result; this assignment repeats it.
            setLastResult(result);
        }

        return result;
    }

    @Override
    public void cancelFirmwareUpgrade() {
        LOG.i("cancelFirmwareUpgrade");
        // ReadyState and RecoveringState ignore a cancel; the other states move to RecoveringState
        // or ReadyState with a CANCEL_* outcome.
        dispatchEvent(Event.user_cancel);
    }

    // ============================================================================================
    // Helpers
    // ============================================================================================

    private static class FirmwareState {
        /**
         * lastResult is written by upgradeFirmware and by the terminal ReadyState constructor. The
         * Nordic characteristics are set only in WaitNordicCharState and cleared only in that
         * ReadyState constructor.
         */
        FirmwareUpgradeResult lastResult;
        State current;
        BTLECharacteristic nordicControl;
        BTLECharacteristic nordicPacket;
    }

    /**
     * The object is both the shared state and the lock for every access to it, including all event
     * handling.
     */
    private final FirmwareState state = new FirmwareState();

    private final Context context;

    private final BTLEToggler toggler;

    private void setLastResult(FirmwareUpgradeResult lastResult) {
        synchronized(state) {
            state.lastResult = lastResult;
        }
    }

    private void setState(State newState) {
        synchronized(state) {
            state.current = newState;
        }
    }

    private BTLECharacteristic nordicControlChar() {
        synchronized(state) {
            return state.nordicControl;
        }
    }

    private BTLECharacteristic nordicPacketChar() {
        synchronized(state) {
            return state.nordicPacket;
        }
    }

    /**
     * Events arrive from caller threads, BLE callbacks, download callbacks and the poller. All of
     * them are handled one at a time under this lock. Handlers call setState from inside it, which
     * works because Java monitors are reentrant. Ticks are not logged because they fire every
     * second, or every 25 ms while flashing.
     */
    private FirmwareUpgradeResult dispatchEvent(Event event, Object... args) {
        if (event != Event.timer_tick) LOG.v("handleEvent", event);
        synchronized(state) {
            return state.current.handleEvent(event, args);
        }
    }

    private void ignoreEvent(Event event) {
        LOG.d("Ignoring event", event);
    }

    private void reportUnexpectedEvent(Event event) {
        LOG.e("Unexpected event", event);
    }

    private void reportUnexpectedPacket(Packet packet) {
        LOG.e("Unexpected packet", packet);
    }

    /**
     * Both types are checked before dispatch. Only WaitNordicCharState stores the pair;
     * ReadyState, DownloadingState and RecoveringState log the event and send exit DFU on the
     * supplied control point.
     */
    public void setNordicDfuCharacteristics(BTLECharacteristic nordicControl, BTLECharacteristic nordicPacket) {
        LOG.i("setNordicDfuCharacteristic", nordicControl, nordicPacket);
        if (!nordicControl.isType(BTLECharacteristic.Type.NORDIC_DFU_CONTROL_POINT)) throw new IllegalArgumentException("NORDIC_DFU_CONTROL_POINT characteristic expected");
        if (!nordicPacket.isType(BTLECharacteristic.Type.NORDIC_DFU_PACKET)) throw new IllegalArgumentException("NORDIC_DFU_PACKET characteristic expected");
        dispatchEvent(Event.nordic_characteristic_received, nordicControl, nordicPacket);
    }

    // ============================================================================================
    // Commands
    // ============================================================================================

    private boolean sendActivateAndReset() {
        LOG.i("sendActivateAndReset");
        // Needs state.nordicControl to be set; RecoveringState calls this only for a SUCCESS
        // outcome, which is reached only after the Nordic characteristics were stored.
        return executeWriteCommand(nordicControlChar(), DFUCP_Packet.DFUCP_OpCode.ACTIVATE_AND_RESET.getCode(),
                Packet.Type.DFUCP_ActivateAndResetPacket).success();
    }

    private boolean sendDfuDataPacket(byte[] data) {
        BTLEQueueResult result = executeWriteCommand(nordicPacketChar(), data, Packet.Type.DFU_DataPacket);
        // Data packets are held to successNoReplace rather than success. A failure is logged, but
        // the callers do not look at the returned flag.
        if (!result.successNoReplace()) {
            LOG.e("sendDfuDataPacket executeWriteCommand returned", result);
            return false;
        }
        return true;
    }

    /**
     * The control point is passed in rather than read from state, so the method can also be used
     * with a characteristic taken straight from the event arguments before it has been stored.
     */
    private boolean sendExitDfu(BTLECharacteristic nordicControl) {
        LOG.i("sendExitDfu - custom characteristic");
        return executeWriteCommand(nordicControl, DFUCP_Packet.DFUCP_OpCode.EXIT_DFU.getCode(),
                Packet.Type.DFUCP_ExitDfuPacket).success();
    }

    private boolean sendGoToNordicDfuModeRequest() {
        LOG.i("sendGoToNordicDfuModeRequest");
        // Uses the executeWriteCommand overload that names no characteristic, unlike the Nordic
        // commands, which name the control or packet characteristic explicitly.
        return executeWriteCommand(FCP_Packet.FCP_OpCode.GOTO_NORDIC_DFU_MODE.getCode(),
                Packet.Type.FCP_GoToNordicModePacket).success();
    }

    private boolean sendImageSize(long imageSize) {
        LOG.i("sendImageSize", imageSize);
        // Little endian 32 bit size
        byte[] sizeBytes = { (byte) imageSize, (byte) (imageSize >> 8), (byte) (imageSize >> 16), (byte) (imageSize >> 24) };
        // The size goes to the packet characteristic, while the start command that comes just
        // before it goes to the control point.
        return executeWriteCommand(nordicPacketChar(), sizeBytes, Packet.Type.DFU_SizePacket).success();
    }

    private boolean sendInitDfuParams() {
        LOG.i("sendInitDfuParams");
        // Each Nordic control point request is a single byte, built by the matching response
        // packet class.
        byte request = DFUCPR_InitDfuParamsPacket.encodeRequest();
        return executeWriteCommand(nordicControlChar(), request, Packet.Type.DFUCPR_InitDfuParamsPacket).success();
    }

    private boolean sendRebootRequest() {
        LOG.i("sendRebootRequest");
        return executeWriteCommand(FCP_Packet.FCP_OpCode.REBOOT.getCode(), Packet.Type.FCP_RebootPacket).success();
    }

    private boolean sendReceiveFirmwareImage() {
        LOG.i("sendReceiveFirmwareImage");
        byte request = DFUCPR_RecieveFirmwareImagePacket.encodeRequest();
        return executeWriteCommand(nordicControlChar(), request, Packet.Type.DFUCPR_RecieveFirmwareImagePacket).success();
    }

    private boolean sendStartDfu() {
        LOG.i("sendStartDFU");
        byte request = DFUCPR_StartDfuPacket.encodeRequest();
        return executeWriteCommand(nordicControlChar(), request, Packet.Type.DFUCPR_StartDfuPacket).success();
    }

    private boolean sendValidateFirmware() {
        LOG.i("sendValidateFirmware");
        byte request = DFUCPR_ValidateFirmwarePacket.encodeRequest();
        return executeWriteCommand(nordicControlChar(), request, Packet.Type.DFUCPR_ValidateFirmwarePacket).success();
    }

    // ============================================================================================
    // Download
    // ============================================================================================

    private Outcome startDownload(String url, File file, Session session) {
        LOG.i("startDownload", url, file);

        // The observer callbacks only turn download results into events, so the DownloadingState
        // that is current handles them under the shared lock.
        AsyncFileDownload download = new AsyncFileDownload(url, file, context, new AsyncFileDownload.Observer() {

            @Override
            public void onDownloadComplete(AsyncFileDownload fileDownload, File downloadedFile) {
                LOG.i("onDownloadComplete", downloadedFile);
                dispatchEvent(Event.download_complete, downloadedFile);
            }

            @Override
            public void onDownloadFailed(AsyncFileDownload fileDownload, AsyncDownload.AsyncDownloadError error) {
                LOG.i("onDownloadFailed", error);
                switch (error) {
                    case CONNECTION_ERROR:
                        dispatchEvent(Event.download_failed, Outcome.DOWNLOAD_CONNECTION_ERR);
                        break;
                    case SERVER_ERROR:
                        dispatchEvent(Event.download_failed, Outcome.DOWNLOAD_SERVER_ERR);
                        break;
                    default:
                        // Only CONNECTION_ERROR and SERVER_ERROR map to an outcome; any other
                        // error value throws on the download callback's thread.
                        throw new AssertionError("Unexpected enum constant " + error);
                }
            }

            @Override
            public void onDownloadProgressChanged(AsyncFileDownload fileDownload, int progressPercent) {
                LOG.i("onDownloadProgressChanged", progressPercent);
                dispatchEvent(Event.download_progress, Integer.valueOf(progressPercent));
            }
        });

        // The first download of a session is stored, and a progress tracker is created with it.
        // ReadyState(outcome) later cancels the stored download, and DownloadingState clears it
        // once the file has been read.
        if (session.download == null) {
            session.download = download;
            session.progress = new UpgradeProgress();
        }

        // A failed begin is returned as DOWNLOAD_START_FAILED, and ReadyState then ends the
        // session with that outcome.
        if (download.begin().success()) {
            return Outcome.SUCCESS;
        } else {
            LOG.e("startDownload the request to start download FAILED");
            return Outcome.DOWNLOAD_START_FAILED;
        }
    }

    // ============================================================================================
    // FirmwareImage
    // ============================================================================================

    /**
     * Read the firmware image from the specified file. The last two bytes of the file are the CRC.
     * 
     * @return null if the file could not be read or is too short
     */
    private static FirmwareImage readFirmwareImage(File file) {
        LOG.i("readFirmwareData", file);

        final byte[] fileBytes = FileHelper.readBytes(file);

        // At least three bytes are needed, so that one image byte remains after the two CRC bytes
        // are removed. FlashingState relies on the data being non-empty.
        if ((fileBytes == null) || (fileBytes.length <= 2)) {
            LOG.e("readFirmwareData file read failed or file empty");
            return null;
        }

        // For a 10-byte file, crcOffset is 8, the CRC is bytes 8 and 9, and the image data is
        // bytes 0 through 7.
        final int crcOffset = fileBytes.length - 2;
        final byte[] crc = { fileBytes[crcOffset], fileBytes[crcOffset + 1] };

        LOG.i("readFirmwareData CRC", Convert.bytesToHexString(crc));

        final byte[] firmwareData = Arrays.copyOfRange(fileBytes, 0, fileBytes.length - 2);

        return new FirmwareImage(firmwareData, crc);
    }

    // ============================================================================================
    // Device connection
    // ============================================================================================

    @Override
    public void onDeviceConnected() {
        // Connection changes are passed on as events; only WaitNordicCharState and RecoveringState
        // move on when a connection is made.
        dispatchEvent(Event.device_connected);
    }

    @Override
    public void onDeviceNotConnected() {
        LOG.i("onDeviceNotConnected");
        dispatchEvent(Event.device_disconnected);
    }

    // ============================================================================================
    // Responses
    // ============================================================================================

    @Override
    public void processPacket(Packet packet) {
        // Only these six response types reach the state machine; any other packet is dropped here
        // without being logged.
        switch (packet.getType()) {
            case DFUCPR_StartDfuPacket:
            case DFUCPR_RecieveFirmwareImagePacket:
            case FCPR_GoToNordicDfuModePacket:
            case DFUCPR_InitDfuParamsPacket:
            case DFUCPR_ReportReceivedSizePacket:
            case DFUCPR_ValidateFirmwarePacket:
                LOG.i("processPacket", packet);
                dispatchEvent(Event.command_response_received, packet);
                break;
            default:
                break;
        }
    }

    // ============================================================================================
    // States
    // ============================================================================================

    private final Poller poller = new Poller(1000) {
        @Override
        protected void onPoll() {
            dispatchEvent(Event.timer_tick);
        }
    };

    private enum Event {
        user_upgrade,
        user_cancel,
        device_connected,
        device_disconnected,
        nordic_characteristic_received,
        command_response_received,
        timer_tick,
        download_progress,
        download_complete,
        download_failed,
    }

    /**
     * Firmware grabbed from file
     */
    private static class FirmwareImage {
        /**
         * FlashingState keeps offset + remaining equal to data.length and moves offset forward by
         * one chunk at a time. The crc is sent separately, right after the init-params request.
         */
        byte[] data;
        byte[] crc;
        int offset = 0;
        int remaining;

        FirmwareImage(byte[] data, byte[] crc) {
            this.data = data;
            this.remaining = data.length;
            this.crc = crc;
        }
    }

    /**
     * Several outcomes map to the same FirmwareUpgradeResult. The caller sees the coarser result,
     * while outcome.name() is the detailed value sent to analytics.
     */
    private enum Outcome {
        SUCCESS(FirmwareUpgradeResult.SUCCESS),
        FW_FILE_ERROR(FirmwareUpgradeResult.FIRMWARE_PARSE_ERROR),
        DOWNLOAD_CONNECTION_ERR(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),
        DOWNLOAD_SERVER_ERR(FirmwareUpgradeResult.DOWNLOAD_SERVER_ERROR),
        DOWNLOAD_START_FAILED(FirmwareUpgradeResult.DOWNLOAD_CONNECTION_ERROR),
        DFU_MODE_FAILED(FirmwareUpgradeResult.DEVICE_NO_DFU_MODE),
        DFU_MODE_TIMEOUT(FirmwareUpgradeResult.DEVICE_NO_DFU_MODE),
        CANCEL_DOWNLOADING(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_WAITING_DFU(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_FLASHING(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_WAITING_RSP(FirmwareUpgradeResult.USER_CANCELLED),
        CANCEL_RESTARTING(FirmwareUpgradeResult.USER_CANCELLED),
        DISCON_DOWNLOADING(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),
        DISCON_WAITING_RSP(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),
        DISCON_FLASHING(FirmwareUpgradeResult.DEVICE_CONNECTION_ERROR),
        CMD_GOTODFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_STARTDFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_REPORTSIZE_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_INITDFU_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_RECFWIMG_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_VALIDATE_TIMEOUT(FirmwareUpgradeResult.DEVICE_TIMEOUT),
        CMD_GOTODFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_STARTDFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_STARTDFU_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_INITDFU_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_RECFWIMG_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_RECFWIMG_FAILED_FLASH(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_VALIDATE_FAILED(FirmwareUpgradeResult.DEVICE_ERROR),
        CMD_VALIDATE_CRC_FAILED(FirmwareUpgradeResult.DEVICE_ERROR);

        private final FirmwareUpgradeResult result;

        Outcome(FirmwareUpgradeResult result) {
            this.result = result;
        }

        FirmwareUpgradeResult getResult() {
            return result;
        }

        boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    /**
     * One Session lives for the whole of an upgrade and is shared by every state in it. pollWaits
     * counts flashing ticks spent waiting for the previous data packet to leave the queue,
     * dfuMisses counts reconnections without the Nordic characteristics, and both go to analytics.
     */
    private static class Session {
        int pollWaits = 0;
        int dfuMisses = 0;
        AsyncFileDownload download;
        UpgradeProgress progress;
        FirmwareImage image;
    }

    private abstract class State {
        final Session session;

        /**
         * Restarting the poller at 1000 ms here resets the elapsed count on every transition.
         * FlashingState then changes the interval to 25 ms, and ReadyState stops the poller.
         */
        public State(Session session, String stateName) {
            LOG.i("goto", stateName);
            LOG.setPrefix(stateName);
            this.session = session;
            poller.restart();
            poller.setPollTimeMs(1000);
        }

        /**
         * Returns a non-null value only for user_upgrade; for every other event it returns null.
         */
        abstract FirmwareUpgradeResult handleEvent(Event event, Object[] args);

        public boolean isActive() {
            return true;
        }

        public int downloadPercent() {
            return (session.progress != null) ? session.progress.getDownloadProgress() : -1;
        }

        public int flashPercent() {
            return (session.progress != null) ? session.progress.getFlashProgress() : -1;
        }
    }

    /**
     * Idle; starts an upgrade on user_upgrade.
     */
    private class ReadyState extends State {

        public ReadyState(Session session) {
            super(session, "READY");
            poller.stop();
        }

        /**
         * The new ReadyState gets a fresh Session for the next upgrade. The session passed in is
         * used only for cleanup, analytics and the final progress.
         */
        public ReadyState(Outcome outcome, Session session) {
            super(new Session(), "READY");

            LOG.ie(outcome.isSuccess(), "goto READY", outcome);
            // Clearing the characteristics means the next upgrade must receive them again, and a
            // later RecoveringState falls back to a reboot when none are known.
            synchronized(state) {
                state.lastResult = outcome.getResult();
                state.nordicControl = null;
                state.nordicPacket = null;
            }

            // session.download is still set only if the download never completed, because
            // DownloadingState clears it after a successful read.
            if (session.download != null) {
                session.download.cancel();
            }

            LOG.i("goto READY dfuMisses=", session.dfuMisses, "pollWaits=", session.pollWaits);
            GoogleAnalytics.firmwareUpgradeResultDfu(context, getObserver().getProductType(), outcome.name(),
                    session.dfuMisses, session.pollWaits);

            // Stops the poller, which the State constructor has just restarted.
            poller.stop();

            if (session.progress != null) {
                if (outcome.isSuccess()) {
                    session.progress.setFlashProgress(100, true);
                } else {
                    session.progress.setResult(outcome.getResult());
                }
            }
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case user_upgrade:
                    // args[0] is the FirmwareVersion passed to upgradeFirmware.
                    FirmwareVersion version = (FirmwareVersion) args[0];

                    // Local .bin file, downloaded if not already present
                    final File localBinFile = version.getDownloadFile(context, FirmwareVersion.FirmwareFileType.BIN);

                    // An image already on disk skips the download and goes straight to requesting
                    // DFU mode; an unreadable one ends the session with FW_FILE_ERROR.
                    if (localBinFile.isFile()) {
                        FirmwareImage image = readFirmwareImage(localBinFile);

                        if (image != null) {
                            session.progress = new UpgradeProgress();
                            session.image = image;

                            session.progress.setDownloadProgress(100, true);
                            session.progress.setFlashProgress(0, false);

                            // The send result is not checked; if the request is lost, the waiting
                            // state times out after 30 ticks and moves to RecoveringState.
                            sendGoToNordicDfuModeRequest();
                            setState(new WaitCommandResponseState(Type.FCPR_GoToNordicDfuModePacket, session));
                            return FirmwareUpgradeResult.SUCCESS;

                        } else {
                            LOG.e("failed to read bytes from", localBinFile);
                            setState(new ReadyState(Outcome.FW_FILE_ERROR, session));
                            return Outcome.FW_FILE_ERROR.getResult();
                        }
                    }

                    final String url = version.getDownloadUrl(FirmwareVersion.FirmwareFileType.BIN);
                    // This path is reached only when no local file exists. startDownload writes
                    // the image to localBinFile, so the next upgrade can take the local-file
                    // branch.
                    Outcome outcome = startDownload(url, localBinFile, session);
                    if (outcome.isSuccess()) {
                        setState(new DownloadingState(session));
                    } else {
                        LOG.e("startDownload FAILED", outcome);
                        setState(new ReadyState(outcome, session));
                    }
                    return outcome.getResult();

                case user_cancel:
                case device_disconnected:
                case device_connected:
                    ignoreEvent(event);
                    break;

                case timer_tick:
                case command_response_received:
                case download_progress:
                case download_complete:
                case download_failed:
                    reportUnexpectedEvent(event);
                    break;

                // Nordic characteristics arriving while idle mean the device is in DFU mode with
                // no upgrade running, so the characteristic from the event is used at once to send
                // exit DFU.
                case nordic_characteristic_received:
                    reportUnexpectedEvent(event);
                    sendExitDfu((BTLECharacteristic) args[0]); // Try to exit DFU mode
                    break;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Listen for timer_tick and download_progress/complete/failed
     * <p>
     * onDownloadComplete -> GoToDfuMode -> WaitCommandResponseState(GoToNordicDfuModePacket)
     */
    private class DownloadingState extends State {

        public DownloadingState(Session session) {
            super(session, "DOWNLOADING");
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {
                case device_disconnected:
                    setState(new ReadyState(Outcome.DISCON_DOWNLOADING, session));
                    break;

                case user_cancel:
                    setState(new ReadyState(Outcome.CANCEL_DOWNLOADING, session));
                    break;

                case timer_tick:
                    // Logs once every 5 counts; the download itself has no timeout here.
                    long pollCount = poller.getPollCountSec();
                    if ((pollCount % 5) == 0) LOG.i("Still DOWNLOADING...");
                    break;

                case download_progress: {
                    // The argument is the Integer boxed by onDownloadProgressChanged.
                    int percent = (Integer) args[0];
                    session.progress.setDownloadProgress(percent, false);
                    break;
                }

                case download_complete: {
                    File file = (File) args[0];
                    final FirmwareImage image = readFirmwareImage(file);
                    if (image != null) {
                        // Clearing the download stops the final ReadyState from cancelling a
                        // transfer that has already finished.
                        session.download = null;
                        session.image = image;

                        session.progress.setDownloadProgress(100, true);
                        session.progress.setFlashProgress(0, false);

                        sendGoToNordicDfuModeRequest();
                        setState(new WaitCommandResponseState(Type.FCPR_GoToNordicDfuModePacket, session));
                    } else {
                        LOG.e("failed to read bytes from", file);
                        setState(new ReadyState(Outcome.FW_FILE_ERROR, session));
                    }
                    break;
                }

                case download_failed:
                    // args[0] is an Outcome chosen by onDownloadFailed, either
                    // DOWNLOAD_CONNECTION_ERR or DOWNLOAD_SERVER_ERR.
                    Outcome outcome = (Outcome) args[0];
                    session.progress.setResult(outcome.getResult());
                    setState(new ReadyState(outcome, session));
                    break;

                case command_response_received:
                case device_connected:
                    reportUnexpectedEvent(event);
                    break;

                case nordic_characteristic_received:
                    reportUnexpectedEvent(event);
                    sendExitDfu((BTLECharacteristic) args[0]); // Try to exit DFU mode
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Wait for the response to a command
     * <p>
     * 30 seconds timeout
     */
    private class WaitCommandResponseState extends State {

        /**
         * The one class serves every command step; type is the response packet this instance waits
         * for, and it selects the follow-up action and the timeout outcome.
         */
        final Packet.Type type;

        public WaitCommandResponseState(Type type, Session session) {
            super(session, "WAIT_COMMAND_RSP-" + type);
            this.type = type;
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case command_response_received: {
                    final Packet packet = (Packet) args[0];
                    // A response of another type is only logged, and the timeout keeps counting.
                    if (packet.isType(type)) {
                        switch (type) {

                            case FCPR_GoToNordicDfuModePacket:
                                // On success, RestartingState sends the reboot request from its
                                // constructor.
                                if (((FCPR_GoToNordicDfuModePacket) args[0]).successfull()) {
                                    setState(new RestartingState(session));
                                } else {
                                    setState(new ReadyState(Outcome.CMD_GOTODFU_FAILED, session));
                                }
                                break;
                            case DFUCPR_StartDfuPacket:
                                if (((DFUCPR_StartDfuPacket) args[0]).successfull()) {
                                    // Init params goes to the control point first, then the two
                                    // CRC bytes go to the packet characteristic; after that the
                                    // state waits for the init-params response.
                                    sendInitDfuParams();

                                    byte[] crcBytes = session.image.crc;
                                    sendDfuDataPacket(crcBytes);

                                    setState(new WaitCommandResponseState(Type.DFUCPR_InitDfuParamsPacket, session));
                                } else {
                                    LOG.e("startDfuPacket failed");
                                    setState(new RecoveringState(Outcome.CMD_STARTDFU_FAILED, true, session));
                                }
                                break;
                            case DFUCPR_ReportReceivedSizePacket:
                                // Only logged; the state does not change, so the wait goes on
                                // until the timeout.
                                DFUCPR_ReportReceivedSizePacket reportReceivedSizePacket = (DFUCPR_ReportReceivedSizePacket) packet;
                                LOG.i(reportReceivedSizePacket);
                                break;

                            case DFUCPR_InitDfuParamsPacket:
                                if (((DFUCPR_InitDfuParamsPacket) packet).successfull()) {
                                    // The receive-image request is sent before FlashingState
                                    // starts writing the data chunks.
                                    sendReceiveFirmwareImage();
                                    setState(new FlashingState(session));
                                } else {
                                    LOG.e("initDfuParamsPacket failed");
                                    setState(new RecoveringState(Outcome.CMD_INITDFU_FAILED, true, session));
                                }
                                break;

                            case DFUCPR_RecieveFirmwareImagePacket:
                                if (((DFUCPR_RecieveFirmwareImagePacket) packet).successfull()) {
                                    LOG.i("receiveFirmwarePacket OK");
                                    sendValidateFirmware();
                                    setState(new WaitCommandResponseState(Type.DFUCPR_ValidateFirmwarePacket, session));
                                } else {
                                    LOG.e("receiveFirmwarePacket failed");
                                    setState(new RecoveringState(Outcome.CMD_RECFWIMG_FAILED, true, session));
                                }
                                break;

                            case DFUCPR_ValidateFirmwarePacket:
                                final DFUCPR_ValidateFirmwarePacket validateFirmwarePacket = (DFUCPR_ValidateFirmwarePacket) packet;
                                if (validateFirmwarePacket.successfull()) {
                                    // Success also goes through RecoveringState, which sends
                                    // activate-and-reset and waits for the device to reconnect
                                    // before reporting SUCCESS.
                                    setState(new RecoveringState(Outcome.SUCCESS, true, session));
                                } else {
                                    LOG.e(validateFirmwarePacket);
                                    // A CRC error gets its own outcome, so analytics can tell it
                                    // apart from other validation failures, while the caller sees
                                    // DEVICE_ERROR for both.
                                    if (validateFirmwarePacket.getRspCode() == DFUCPR_Packet.DFUCPR_RspCode.CRC_ERROR) {
                                        setState(new RecoveringState(Outcome.CMD_VALIDATE_CRC_FAILED, true, session));
                                    } else {
                                        setState(new RecoveringState(Outcome.CMD_VALIDATE_FAILED, true, session));
                                    }
                                }
                                break;

                            default:
                                throw new AssertionError("Unexpected command response");
                        }
                    } else {
                        reportUnexpectedPacket(packet);
                    }
                    break;
                }

                case timer_tick:
                    long pollCount = poller.getPollCountSec();
                    if ((pollCount % 5) == 0) {
                        LOG.i("Still WAIT_COMMAND_RSP", type, "...");
                        // While waiting for the receive-image response, the request is sent again
                        // on every fifth count.
                        if (type == Type.DFUCPR_RecieveFirmwareImagePacket) {
                            sendReceiveFirmwareImage(); // Resend the request periodically
                        }
                    }

                    // With 1000 ms polls this is about 30 seconds. The timeout outcome is chosen
                    // by type, and any type outside the six handled ones throws.
                    if (pollCount >= 30) {
                        LOG.e("TIMEOUT");
                        switch (type) {
                            case FCPR_GoToNordicDfuModePacket:
                                setState(new RecoveringState(Outcome.CMD_GOTODFU_TIMEOUT, true, session));
                                break;
                            case DFUCPR_StartDfuPacket:
                                setState(new RecoveringState(Outcome.CMD_STARTDFU_TIMEOUT, true, session));
                                break;
                            case DFUCPR_ReportReceivedSizePacket:
                                setState(new RecoveringState(Outcome.CMD_REPORTSIZE_TIMEOUT, true, session));
                                break;
                            case DFUCPR_InitDfuParamsPacket:
                                setState(new RecoveringState(Outcome.CMD_INITDFU_TIMEOUT, true, session));
                                break;
                            case DFUCPR_RecieveFirmwareImagePacket:
                                setState(new RecoveringState(Outcome.CMD_RECFWIMG_TIMEOUT, true, session));
                                break;
                            case DFUCPR_ValidateFirmwarePacket:
                                setState(new RecoveringState(Outcome.CMD_VALIDATE_TIMEOUT, true, session));
                                break;
                            default:
                                throw new AssertionError("Unexpected command response");
                        }
                    }
                    break;

                case user_cancel: {
                    // The switch only checks that type is one of the six known responses; any
                    // other value throws before the transition.
                    switch (type) {
                        case FCPR_GoToNordicDfuModePacket:
                        case DFUCPR_StartDfuPacket:
                        case DFUCPR_ReportReceivedSizePacket:
                        case DFUCPR_InitDfuParamsPacket:
                        case DFUCPR_RecieveFirmwareImagePacket:
                        case DFUCPR_ValidateFirmwarePacket:
                            break;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                    setState(new RecoveringState(Outcome.CANCEL_WAITING_RSP, true, session));
                    break;
                }

                case device_disconnected:
                    switch (type) {
                        case FCPR_GoToNordicDfuModePacket:
                        case DFUCPR_StartDfuPacket:
                        case DFUCPR_ReportReceivedSizePacket:
                        case DFUCPR_InitDfuParamsPacket:
                        case DFUCPR_RecieveFirmwareImagePacket:
                        case DFUCPR_ValidateFirmwarePacket:
                            break;
                        default:
                            throw new AssertionError("Unexpected command response");
                    }
                    // A disconnect while waiting goes straight to ReadyState, with no recovery
                    // commands sent.
                    setState(new ReadyState(Outcome.DISCON_WAITING_RSP, session));
                    break;

                case nordic_characteristic_received:
                case download_progress:
                case download_complete:
                case download_failed:
                case device_connected:
                    reportUnexpectedEvent(event);
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Reboots the device into Nordic DFU mode
     * <p>
     * device_disconnected - toggle bluetooth -> WaitNordicCharState
     */
    private class RestartingState extends State {

        public RestartingState(Session session) {
            super(session, "RESTARTING");

            LOG.i("rebooting");
            // The device is expected to reboot into DFU mode and drop the connection, which is
            // what moves this state on.
            sendRebootRequest();
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case device_connected:
                    ignoreEvent(event);
                    break;

                case device_disconnected:
                    LOG.i("device_disconnected - toggling bluetooth");
                    // The GATT connection is interrupted and Bluetooth toggled before waiting for
                    // the device to come back with its Nordic characteristics.
                    getObserver().getBlteGatt().interupt(true);
                    toggler.toggleOffOn();
                    setState(new WaitNordicCharState(session));
                    break;

                case user_cancel:
                    // On cancel the reboot request is sent again, and the session ends without
                    // waiting for a reconnect.
                    sendRebootRequest();
                    setState(new ReadyState(Outcome.CANCEL_RESTARTING, session));
                    break;

                case timer_tick: {
                    long pollCount = poller.getPollCountSec();
                    // The only timed action here is a single interrupt at count 1; this state has
                    // no timeout, so only a disconnect or a cancel moves it on.
                    if (pollCount == 1) {
                        LOG.i("interupting after", pollCount);
                        getObserver().getBlteGatt().interupt(true);
                    }
                    break;
                }

                case command_response_received:
                case download_progress:
                case download_complete:
                case download_failed:
                    reportUnexpectedEvent(event);
                    break;

                case nordic_characteristic_received:
                    reportUnexpectedEvent(event);
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Wait for the Nordic DFU characteristics
     * <p>
     * 60 second poll timeout
     * <p>
     * device_connected with characteristics delivered -> WaitCommandResponseState(DFUCPR_StartDfuPacket)
     * <p>
     * device_connected without characteristics -> retry GoToNordicDfuMode, after 5 misses ReadyState(DFU_MODE_FAILED)
     */
    private class WaitNordicCharState extends State {

        public WaitNordicCharState(Session session) {
            super(session, "WAIT_NORDIC_CHAR");
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case device_connected: {

                    final boolean dfuCharsDelivered; // Did the DFU characteristics get delivered
                    final long fileSize;
                    
                    synchronized(state) {
                        
                        // Only the control point is tested. It must have come through
                        // nordic_characteristic_received before this connect event, or the
                        // connection counts as a miss.
                        dfuCharsDelivered = (state.nordicControl != null);
                        
                        // session.image is always set before an upgrade leaves ReadyState or
                        // DownloadingState.
                        fileSize = session.image.data.length;
                    }
                    

                    LOG.ie(dfuCharsDelivered, "dfuCharsDelivered", dfuCharsDelivered);

                    if (dfuCharsDelivered) {
                        // Start DFU goes to the control point, then the image size goes to the
                        // packet characteristic, and the state waits for the start-DFU response.
                        sendStartDfu();
                        sendImageSize(fileSize);
                        setState(new WaitCommandResponseState(Type.DFUCPR_StartDfuPacket, session));
                    } else {
                        session.dfuMisses += 1;

                        // Misses 1 through 5 each retry the go-to-DFU request; the sixth miss ends
                        // with DFU_MODE_FAILED. The count lives in the session, so it builds up
                        // across retries.
                        if (session.dfuMisses <= 5) {
                            LOG.e("not in DFU mode, restart procedure", session.dfuMisses);
                            sendGoToNordicDfuModeRequest();
                            setState(new WaitCommandResponseState(Type.FCPR_GoToNordicDfuModePacket, session));

                        } else {
                            LOG.e("not in DFU mode, max retries reached", session.dfuMisses);
                            setState(new ReadyState(Outcome.DFU_MODE_FAILED, session));
                        }
                    }
                    break;
                }

                case command_response_received:
                    reportUnexpectedEvent(event);
                    break;

                case timer_tick:
                    long pollCount = poller.getPollCountSec();
                    if ((pollCount % 5) == 0) LOG.i("Still WAIT_NORDIC_CHAR...");
                    // Times out after 60 counts. No characteristics are known at that point, so
                    // RecoveringState reboots through the firmware control point.
                    if (pollCount >= 60) {
                        LOG.e("TIMEOUT");
                        setState(new RecoveringState(Outcome.DFU_MODE_TIMEOUT, false, session));
                    }
                    break;

                case user_cancel:
                    setState(new RecoveringState(Outcome.CANCEL_WAITING_DFU, false, session));
                    break;

                case download_progress:
                case download_complete:
                case download_failed:
                    reportUnexpectedEvent(event);
                    break;

                case device_disconnected:
                    // A disconnect is expected here while the device reboots and Bluetooth
                    // toggles, so it is ignored.
                    ignoreEvent(event);
                    break;

                case nordic_characteristic_received: {
                    BTLECharacteristic dfuControl = (BTLECharacteristic) args[0];
                    BTLECharacteristic dfuPacket = (BTLECharacteristic) args[1];
                    synchronized(state) {
                        // The pair is only stored here; the next device_connected event decides
                        // whether DFU can start.
                        state.nordicControl = dfuControl;
                        state.nordicPacket = dfuPacket;
                    }
                    break;
                }

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Write the firmware image in 20 byte packets to the Nordic DFU packet characteristic
     * <p>
     * All data sent -> WaitCommandResponseState(DFUCPR_RecieveFirmwareImagePacket)
     */
    private class FlashingState extends State {

        public FlashingState(Session session) {
            super(session, "FLASHING");
            LOG.i("setPollTimeMs", 25);
            // A 25 ms tick paces the chunk writes; the State constructor has just set the interval
            // to 1000 ms.
            poller.setPollTimeMs(25);
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case device_disconnected:
                    setState(new RecoveringState(Outcome.DISCON_FLASHING, true, session));
                    break;

                case user_cancel:
                    setState(new RecoveringState(Outcome.CANCEL_FLASHING, true, session));
                    break;

                case timer_tick: {
                    long pollCount = poller.getPollCountSec();
                    if ((pollCount % 5) == 0) {
                    }

                    // Only send the next packet once the previous one has left the gatt queue
                    if (!getCpObserver().getBlteGatt().existsInQueue(Type.DFU_DataPacket)) {
                        // Each tick sends at most one chunk, and only when no earlier data packet
                        // is still in the GATT queue.
                        final FirmwareImage image = session.image;
    
                        if (image.remaining > 0) {
                            // For a 45-byte image, three ticks send 20, 20 and 5 bytes, leaving
                            // remaining at 25, 5 and 0.
                            int writeLen = (image.remaining > 20) ? 20 : image.remaining;
    
                            byte[] data = Arrays.copyOfRange(image.data, image.offset, image.offset + writeLen);
                            image.offset += writeLen;
                            image.remaining -= writeLen;
    
                            sendDfuDataPacket(data);
    
                            // The percent is integer division; with 45 bytes it reads 44, 88 and
                            // then 100.
                            int percent = 100 * image.offset / image.data.length;
                            session.progress.setFlashProgress(percent, false);
                        }
    
                        // The move happens on the same tick that queues the last chunk.
                        // readFirmwareImage never returns empty data, so at least one chunk is
                        // always sent.
                        if (image.remaining == 0) {
                            setState(new WaitCommandResponseState(Type.DFUCPR_RecieveFirmwareImagePacket, session));
                        }
                    } else {
                        LOG.w("DFU_DataPacket existsInQueue waiting");
                        // Each tick spent waiting is counted in pollWaits for analytics.
                        session.pollWaits += 1;
                    }
                    break;
                }

                case command_response_received: {
                    Packet packet = (Packet) args[0];
                    Type type = packet.getType();
                    // Only failed start-DFU or receive-image responses end the flashing;
                    // successful or other responses are just logged.
                    switch (type) {
                        case DFUCPR_StartDfuPacket:
                            if (!((DFUCPR_StartDfuPacket) packet).successfull()) {
                                LOG.e("startDfuPacket failed");
                                setState(new RecoveringState(Outcome.CMD_STARTDFU_FAILED_FLASH, true, session));
                                break;
                            }
                            reportUnexpectedPacket(packet);
                            break;

                        case DFUCPR_RecieveFirmwareImagePacket:
                            if (!((DFUCPR_RecieveFirmwareImagePacket) packet).successfull()) {
                                LOG.e("recieveFirmwareImage failed");
                                setState(new RecoveringState(Outcome.CMD_RECFWIMG_FAILED_FLASH, true, session));
                                break;
                            }
                            reportUnexpectedPacket(packet);
                            break;

                        default:
                            reportUnexpectedPacket(packet);
                            break;
                    }
                    break;
                }

                case device_connected:
                case nordic_characteristic_received:
                case download_progress:
                case download_complete:
                case download_failed:
                    reportUnexpectedEvent(event);
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }

    /**
     * Takes the device out of DFU mode or resets it, waits for it to reconnect, and then reports
     * the stored outcome through ReadyState.
     */
    private class RecoveringState extends State {

        /**
         * Ensures Bluetooth is toggled at most once, even if several disconnect events arrive
         * during recovery.
         */
        boolean bluetoothToggled = false;
        final Outcome outcome;

        public RecoveringState(Outcome outcome,
                boolean retry,
                Session session) {
            super(session, "RECOVERING-" + outcome);
            this.outcome = outcome;

            // A successful upgrade is activated and reset through the Nordic control point. A
            // failure sends exit DFU if the control point is known, and otherwise sends a reboot
            // request.
            if (outcome.isSuccess()) {
                LOG.i("resetting");
                sendActivateAndReset();
            } else {
                // Can we exit firmware mode?
                BTLECharacteristic nordicControl = nordicControlChar();
                if (nordicControl != null) {
                    LOG.i("exiting");
                    sendExitDfu(nordicControl);
                } else {
                    LOG.i("rebooting");
                    sendRebootRequest();
                }
            }
        }

        @Override
        FirmwareUpgradeResult handleEvent(Event event, Object[] args) {

            switch (event) {

                case device_disconnected:
                    if (!bluetoothToggled) {
                        LOG.i("device_disconnected - toggling bluetooth");
                        getObserver().getBlteGatt().interupt(true);
                        toggler.toggleOffOn();
                        bluetoothToggled = true;
                    }
                    break;

                case device_connected:
                    // The reconnection ends the recovery and reports the outcome given when this
                    // state was entered.
                    setState(new ReadyState(outcome, session));
                    break;

                case timer_tick:
                    long pollCount = poller.getPollCountSec();
                    if (pollCount == 1) {
                        getObserver().getBlteGatt().interupt(true);
                    } else if (pollCount == 30) {
                        LOG.e("TIMEOUT waiting for device_disconnected");
                        setState(new ReadyState(outcome, session));
                    }
                    break;

                case command_response_received:
                case download_progress:
                case download_complete:
                case download_failed:
                    reportUnexpectedEvent(event);
                    break;

                case user_cancel:
                    // A cancel is ignored because the upgrade is already ending.
                    ignoreEvent(event);
                    break;

                case nordic_characteristic_received:
                    reportUnexpectedEvent(event);
                    sendExitDfu((BTLECharacteristic) args[0]); // Try to exit DFU mode
                    break;

                case user_upgrade:
                    return FirmwareUpgradeResult.UPGRADE_ALREADY_IN_PROGRESS;

                default:
                    throw new AssertionError("Unexpected enum constant " + event);
            }
            return null;
        }
    }
}
