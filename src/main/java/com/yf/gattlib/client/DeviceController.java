/*
 * Controls one device by routing everything through a client state machine with IdleState,
 * PassiveState and ActiveState handlers. bindToDevice resets the machine to IdleState and opens a
 * characteristic stream whose reads are fed into the machine, so bind must come before any
 * exchange of data. Most public methods wrap their arguments in a new transaction and submit it
 * through one of two private paths: pushTransactionAfterInit first requires the GATT instance to
 * report its initialization complete, while pushTransaction submits directly. Exceptions raised by
 * the machine are translated into controller-level exceptions, and the submitted transaction is
 * returned so the caller can later cancel it.
 */
package com.yf.gattlib.client;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.state.ActiveStateHandler;
import com.yf.gattlib.client.state.ClientState;
import com.yf.gattlib.client.state.ClientStateMachine;
import com.yf.gattlib.client.state.GattClientMachine;
import com.yf.gattlib.client.state.IdleStateHandler;
import com.yf.gattlib.client.state.PassiveStateHandler;
import com.yf.gattlib.client.stream.CharStream;
import com.yf.gattlib.client.stream.StreamListener;
import com.yf.gattlib.client.transaction.CancelCallTransaction;
import com.yf.gattlib.client.transaction.ChangeDialTransaction;
import com.yf.gattlib.client.transaction.CheckDeviceFakeTransaction;
import com.yf.gattlib.client.transaction.CheckDeviceTransaction;
import com.yf.gattlib.client.transaction.CheckSleepStateTransaction;
import com.yf.gattlib.client.transaction.DeviceTransaction;
import com.yf.gattlib.client.transaction.EndSleepTransaction;
import com.yf.gattlib.client.transaction.ForgetPhoneTransaction;
import com.yf.gattlib.client.transaction.GetDialInfoTransaction;
import com.yf.gattlib.client.transaction.GetExerciseDataTransaction;
import com.yf.gattlib.client.transaction.GetOneDayExerciseDataTransaction;
import com.yf.gattlib.client.transaction.GetSleepDataTransaction;
import com.yf.gattlib.client.transaction.GetTotalExerciseDataTransaction;
import com.yf.gattlib.client.transaction.IntoCameraMode;
import com.yf.gattlib.client.transaction.IntoDialMode;
import com.yf.gattlib.client.transaction.IntoVideoMode;
import com.yf.gattlib.client.transaction.MusicControlTransaction;
import com.yf.gattlib.client.transaction.NotificationSleepStateTransaction;
import com.yf.gattlib.client.transaction.OTATansaction;
import com.yf.gattlib.client.transaction.PassiveTransaction;
import com.yf.gattlib.client.transaction.RequestSyncMusicTransaction;
import com.yf.gattlib.client.transaction.RestartWatch;
import com.yf.gattlib.client.transaction.SetAlarmTransaction;
import com.yf.gattlib.client.transaction.SetStepGoalTransaction;
import com.yf.gattlib.client.transaction.SetStepTransaction;
import com.yf.gattlib.client.transaction.SetUserInfoTransaction;
import com.yf.gattlib.client.transaction.StartSleepTransaction;
import com.yf.gattlib.client.transaction.SwitchLanguageTransaction;
import com.yf.gattlib.client.transaction.SyncMusicTransaction;
import com.yf.gattlib.client.transaction.SyncNotificationFilterOutList;
import com.yf.gattlib.client.transaction.SyncPhoneNameTransaction;
import com.yf.gattlib.client.transaction.SyncPhoneTypeTransaction;
import com.yf.gattlib.client.transaction.SyncTimeTrancation;
import com.yf.gattlib.client.transaction.TransferFirmwareCallback;
import com.yf.gattlib.client.transaction.TransferFirmwareTransaction;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.client.transaction.dial.DialTransactionData;
import com.yf.gattlib.client.transaction.dial.SendDialTransaction;
import com.yf.gattlib.config.RxUuid;
import com.yf.gattlib.db.daliy.modes.DialModel;
import com.yf.gattlib.exception.BusyDeviceControlException;
import com.yf.gattlib.exception.BusyTransactionException;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattNotInitializedException;
import com.yf.gattlib.exception.NoConnectionControlException;
import com.yf.gattlib.exception.NoConnectionTransactionException;
import com.yf.gattlib.gatt.GattInstance;
import com.yf.gattlib.utils.MyLog;

import java.util.List;
import java.util.UUID;

/**
 * 设备控制器，代表对於单个设备的控制 在做远场操作之前，需要获取该类
 */
public class DeviceController {
    /**
     * Tag for the MyLog messages written when the stream is opened or closed.
     */
    private static final String TAG = DeviceController.class.getSimpleName();

    /**
     * Source of the service UUID and characteristic UUID used to open and log the stream. It is
     * fixed at construction.
     */
    private RxUuid mRxUuid;
    /**
     * Assigned by bindToDevice and closed by unbindToDevice. It stays null until the first bind,
     * which is why unbindToDevice checks it.
     */
    private CharStream mRxCharStream;
    /**
     * Shared by every path in this class: outgoing transactions, incoming device data and
     * cancellation all go through this one machine.
     */
    private ClientStateMachine mClientStateMachine;
    /**
     * Kept as a field so addPassiveTransaction can add handlers later to the same instance that is
     * registered for PassiveState.
     */
    private PassiveStateHandler mPassiveStateHandler;

    /**
     * Builds the state machine and registers a handler for each of the three states, but does not
     * open any stream. Call bindToDevice before data can arrive.
     */
    public DeviceController(RxUuid rxUuid) {
        mRxUuid = rxUuid;

        mClientStateMachine = new GattClientMachine();
        mClientStateMachine.addState(ClientState.IdleState, new IdleStateHandler(mClientStateMachine));
        mPassiveStateHandler = new PassiveStateHandler(mClientStateMachine);
        // These five passive transactions are added before the handler is registered under
        // PassiveState, so they are present from the start.
        mPassiveStateHandler.addPassiveTransaction(new MusicControlTransaction());
        mPassiveStateHandler.addPassiveTransaction(new CancelCallTransaction());
        mPassiveStateHandler.addPassiveTransaction(new RequestSyncMusicTransaction());
        mPassiveStateHandler.addPassiveTransaction(new ForgetPhoneTransaction());
        mPassiveStateHandler.addPassiveTransaction(new NotificationSleepStateTransaction());
        mClientStateMachine.addState(ClientState.PassiveState, mPassiveStateHandler);
        mClientStateMachine.addState(ClientState.ActiveState, new ActiveStateHandler(mClientStateMachine));
    }

    /**
     * 添加被动响应transaction，用来处理设备主动发起的业务处理
     *
     * @param passiveTransaction
     */
    public void addPassiveTransaction(PassiveTransaction passiveTransaction) {
        // Adds to the handler registered under PassiveState, so the new transaction joins the five
        // registered by the constructor.
        mPassiveStateHandler.addPassiveTransaction(passiveTransaction);
    }

    /**
     * 控制器绑定到设备
     */
    public void bindToDevice() {
        // The machine is reset and put into IdleState before the stream opens, so the first packet
        // from the new stream is handled from the idle state.
        mClientStateMachine.reset();
        mClientStateMachine.toState(ClientState.IdleState);

        // The stream is opened on the RX service UUID and the TX characteristic UUID. Every read
        // on it is delivered to mReadListener.
        mRxCharStream = GattAppInstance.instance().getGattInstance()
                .getGattClientManager()
                .openCharStream(mRxUuid.getRxServicUuid(), mRxUuid.getTxCharUuid(), mReadListener);

        MyLog.d(TAG, "open stream " + mRxUuid.getRxServicUuid() + "," + mRxUuid.getTxCharUuid());
    }

    /**
     * Mirrors bindToDevice by returning the machine to IdleState first and then closing the
     * stream, but only if one was opened.
     */
    public void unbindToDevice() {
        mClientStateMachine.reset();
        mClientStateMachine.toState(ClientState.IdleState);

        if (mRxCharStream != null) {
            mRxCharStream.close();

            MyLog.d(TAG, "close stream " + mRxUuid.getRxServicUuid() + "," + mRxUuid.getTxCharUuid());
        }
    }

    /**
     * 收到设备返回的数据回调
     */
    private StreamListener mReadListener = new StreamListener() {
        @Override
        public void onRead(String address, UUID serviceUuid, UUID charUuid, byte[] data) {
            // The characteristic UUID is passed to the machine as a string, together with the
            // sender's address and the raw bytes.
            mClientStateMachine.handleData(address, charUuid.toString(), data);
        }
    };

    /**
     * 同步系统时间
     *
     * @param cb
     * @throws DeviceControlException
     */
    public DeviceTransaction syncTime(OnTransactionCallback cb) throws DeviceControlException {
        // Requires GATT initialization to be complete. Otherwise it throws
        // GattNotInitializedException before the machine sees the transaction.
        return pushTransactionAfterInit(new SyncTimeTrancation(cb));
    }

    /**
     * Same transaction as syncTime, but it skips the initialization check and goes straight to the
     * state machine.
     */
    public DeviceTransaction syncTimeIgnoreState(OnTransactionCallback cb) throws DeviceControlException {
        return pushTransaction(new SyncTimeTrancation(cb));
    }

    /**
     * Weight and height are passed to the transaction unchanged; this method applies no range or
     * unit conversion.
     */
    public DeviceTransaction setUserInfo(SetUserInfoTransaction.OnSetUserInfoCallback mOnSetUserInfoCallback, int weight, int height) throws DeviceControlException {
        return pushTransactionAfterInit(new SetUserInfoTransaction(mOnSetUserInfoCallback, weight, height));
    }

    /**
     * Step, distance, calories and total time are forwarded as given, after the initialization
     * check.
     */
    public DeviceTransaction setStep(SetStepTransaction.OnSetStepCallback mOnSetStepCallback, int step, int distance, int calories, int totalTime) throws DeviceControlException {
        return pushTransactionAfterInit(new SetStepTransaction(mOnSetStepCallback, step, distance, calories, totalTime));
    }

    /**
     * 设置表盘相关
     */

    public DeviceTransaction changeDial(DialModel dialModel, ChangeDialTransaction.OnChangeDialListener mOnChangeDialListener,
                                        int PACKET_INTERVAL_TIME, int dialIndex) throws DeviceControlException {
        // PACKET_INTERVAL_TIME becomes the transaction's packet interval, and dialIndex selects
        // the target dial slot.
        return pushTransactionAfterInit(new ChangeDialTransaction(dialModel, mOnChangeDialListener, PACKET_INTERVAL_TIME, dialIndex));
    }

    /**
     * Unlike changeDial, this skips the initialization check.
     */
    public DeviceTransaction sendDial(DialTransactionData dial, SendDialTransaction.OnSendDialListener listener, int packetInterval, int dialIndex) throws DeviceControlException {
        return pushTransaction(new SendDialTransaction(dial, listener, packetInterval, dialIndex));
    }


    /**
     * 设置手机名相关
     */
    public DeviceTransaction syncPhoneName(OnTransactionCallback cb) throws DeviceControlException {
        // Requires initialization to be complete; syncPhoneNameIgnoreState below submits the same
        // transaction without that check.
        return pushTransactionAfterInit(new SyncPhoneNameTransaction(cb));
    }

    public DeviceTransaction syncPhoneNameIgnoreState(OnTransactionCallback cb) throws DeviceControlException {
        return pushTransaction(new SyncPhoneNameTransaction(cb));
    }

    /**
     * Submitted after the initialization check; the result is reported through the given callback.
     */
    public DeviceTransaction checkSleepState(CheckSleepStateTransaction.OnCheckSleepStateCallback mOnCheckSleepStateCallback) throws DeviceControlException {
        return pushTransactionAfterInit(new CheckSleepStateTransaction(mOnCheckSleepStateCallback));
    }

    /**
     * Submitted without the initialization check.
     */
    public DeviceTransaction swithToOTA(OTATansaction.ToOtaListener l) throws DeviceControlException {
        return pushTransaction(new OTATansaction(l));
    }

    /**
     * Takes no callback, so the caller only gets the returned transaction handle.
     */
    public DeviceTransaction syncMusic() throws DeviceControlException {
        return pushTransactionAfterInit(new SyncMusicTransaction());
    }

    public DeviceTransaction getExerciseData(GetExerciseDataTransaction.OnReadDataListener onReadDataListener) throws DeviceControlException {
        // Submits through the controller returned by GattAppInstance and its startTransaction
        // method, so the initialization check and that controller's state machine apply.
        return GattAppInstance.instance().getDeviceController().startTransaction(new GetExerciseDataTransaction(onReadDataListener));
    }

    public DeviceTransaction getOneDayExerciseData(GetExerciseDataTransaction.OnReadDataListener onReadDataListener, byte dayIndex) throws DeviceControlException {
        // Same path as getExerciseData; dayIndex is passed to the transaction as a single byte.
        return GattAppInstance.instance().getDeviceController().startTransaction(new GetOneDayExerciseDataTransaction(onReadDataListener, dayIndex));
    }

    public DeviceTransaction getDialInfo(GetDialInfoTransaction.OnGetDialInfoListener mOnGetDialInfoListener) throws DeviceControlException {
        // Submitted after the initialization check; dial information is reported through the
        // listener.
        return pushTransactionAfterInit(new GetDialInfoTransaction(mOnGetDialInfoListener));
    }

    public DeviceTransaction syncNotificationFilterOutList(OnTransactionCallback cb) throws DeviceControlException {
        // Requires initialization to be complete; the IgnoreState variant below skips that check.
        return pushTransactionAfterInit(new SyncNotificationFilterOutList(cb));
    }

    public DeviceTransaction syncNotificationFilterOutListIgnoreState(OnTransactionCallback cb) throws DeviceControlException {
        return pushTransaction(new SyncNotificationFilterOutList(cb));
    }

    /**
     * packetInterval and transferType are forwarded to TransferFirmwareTransaction as given.
     */
    public DeviceTransaction transferFirmware(TransferFirmwareCallback callback, int packetInterval, byte transferType)
            throws DeviceControlException {
        return pushTransactionAfterInit(new TransferFirmwareTransaction(callback, packetInterval, transferType));
    }

    public DeviceTransaction setStepGoal(long step, OnTransactionCallback cb) throws DeviceControlException {
        // Submitted without the initialization check; the goal is passed as a long.
        return pushTransaction(new SetStepGoalTransaction(step, cb));
    }

    public DeviceTransaction startTransaction(DeviceTransaction transaction) throws DeviceControlException {
        // Generic entry point for a transaction built by the caller. It always goes through the
        // initialization check.
        return pushTransactionAfterInit(transaction);
    }

    /**
     * 数据传输相关
     */
    private DeviceTransaction pushTransactionAfterInit(DeviceTransaction transaction) throws DeviceControlException {
        // Both a missing GattInstance and one whose initialization is not complete lead to
        // GattNotInitializedException, so no transaction reaches the machine before initialization
        // finishes.
        GattInstance ins = GattAppInstance.instance().getGattInstance();
        if (ins == null || !ins.isGattInitCompleted()) {
            throw new GattNotInitializedException("gatt not initailized");
        }

        return pushTransaction(transaction);
    }

    private DeviceTransaction pushTransaction(DeviceTransaction transaction) throws DeviceControlException {
        try {
            // The transaction is handed to the machine inside this call. Any rejection appears
            // here as a DeviceTransactionException or one of its catch siblings.
            mClientStateMachine.handleTransaction(transaction);
        } catch (NoConnectionTransactionException e) {
            throw new NoConnectionControlException(e);
        } catch (BusyTransactionException e) {
            throw new BusyDeviceControlException(e);
        } catch (DeviceTransactionException e) {
            throw new DeviceControlException(e);
        }
        // The same object that was submitted is returned, giving the caller the handle needed for
        // cancelTransaction.
        return transaction;
    }

    /**
     * 取消设备事务
     *
     * @param transaction
     */
    public void cancelTransaction(DeviceTransaction transaction) {
        // Cancellation is fully delegated to the machine; this method does no checks of its own.
        mClientStateMachine.cancelTransaction(transaction);
    }

    /**
     * 搜索附近的表设备
     *
     * @throws DeviceControlException
     */
    public void scanAround() throws DeviceControlException {
        // TODO scan
        throw new DeviceControlException("");
    }

    /**
     * 停止扫描
     */
    public void stopScanningAround() {
        // TODO stop scan
    }

    /**
     * 固件升级相关
     */
    public void upgradeSystem() {
        // TODO gatt upgrade
    }

    /**
     * 更新手表界面
     */
    public void updateWatchPanel() {
        // TODO update watch panel
    }

    /**
     * A no-argument mode transaction, submitted after the initialization check. intoVideo,
     * intoDial and restartWatch below follow the same path.
     */
    public DeviceTransaction intoCamera() throws DeviceControlException {
        return pushTransactionAfterInit(new IntoCameraMode());
    }

    public DeviceTransaction intoVideo() throws DeviceControlException {
        return pushTransactionAfterInit(new IntoVideoMode());
    }

    public DeviceTransaction endSleep(EndSleepTransaction.OnEndSleepCallback mOnEndSleepCallback) throws DeviceControlException {
        return pushTransactionAfterInit(new EndSleepTransaction(mOnEndSleepCallback));
    }

    public DeviceTransaction intoDial() throws DeviceControlException {
        return pushTransactionAfterInit(new IntoDialMode());
    }

    public DeviceTransaction restartWatch() throws DeviceControlException {
        return pushTransactionAfterInit(new RestartWatch());
    }
    /**
     * alarmData is forwarded as the raw byte array; its layout is defined by SetAlarmTransaction.
     */
    public DeviceTransaction setAlarm(SetAlarmTransaction.OnSetAlarmCallback mOnSetAlarmCallback, byte[] alarmData) throws DeviceControlException {
        return pushTransactionAfterInit(new SetAlarmTransaction(mOnSetAlarmCallback, alarmData));
    }

    public DeviceTransaction getTotalExerciseData(GetTotalExerciseDataTransaction.OnReadTotalDataCallback mOnReadTotalDataCallback, List<Integer> indexList) throws DeviceControlException {
        // indexList is passed through unchanged to select which exercise totals to read.
        return pushTransactionAfterInit(new GetTotalExerciseDataTransaction(mOnReadTotalDataCallback, indexList));
    }

    public DeviceTransaction startSleep(StartSleepTransaction.OnStartSleepCallback mOnStartSleepCallback) throws DeviceControlException {
        return pushTransactionAfterInit(new StartSleepTransaction(mOnStartSleepCallback));
    }

    public DeviceTransaction getSleepData(GetSleepDataTransaction.OnReadSleepDataCallback mOnReadSleepDataCallback, boolean isReadAllData) throws DeviceControlException {
        // isReadAllData is forwarded to the transaction, which decides how much sleep data to
        // read.
        return pushTransactionAfterInit(new GetSleepDataTransaction(mOnReadSleepDataCallback, isReadAllData));
    }

    public DeviceTransaction switchLanguage(OnTransactionCallback cb, byte languageCode) throws DeviceControlException {
        // Sends the caller's languageCode as a single byte.
        return pushTransactionAfterInit(new SwitchLanguageTransaction(cb, languageCode));
    }

    public DeviceTransaction syncLanguage(OnTransactionCallback cb) throws DeviceControlException {
        // Uses the one-argument constructor, which leaves the language code to
        // SwitchLanguageTransaction. syncLanguageIgnoreState below does the same without the
        // initialization check.
        return pushTransactionAfterInit(new SwitchLanguageTransaction(cb));
    }

    public DeviceTransaction syncLanguageIgnoreState(OnTransactionCallback cb) throws DeviceControlException {
        return pushTransaction(new SwitchLanguageTransaction(cb));
    }

    public DeviceTransaction syncPhoneType(OnTransactionCallback cb) throws DeviceControlException {
        // Requires initialization to be complete; the IgnoreState variant below submits the same
        // transaction directly.
        return pushTransactionAfterInit(new SyncPhoneTypeTransaction(cb));
    }

    public DeviceTransaction syncPhoneTypeIgnoreState(OnTransactionCallback cb) throws DeviceControlException {
        return pushTransaction(new SyncPhoneTypeTransaction(cb));
    }

    /**
     *
     * @param isGeninue 是否是正版
     * @return
     * @throws DeviceControlException
     */
    public DeviceTransaction syncGenuineOrFake(boolean isGeninue) throws DeviceControlException {
        // true submits CheckDeviceTransaction and false submits CheckDeviceFakeTransaction. Both
        // go through the initialization check.
        return isGeninue ? pushTransactionAfterInit(new CheckDeviceTransaction()) : pushTransactionAfterInit(new CheckDeviceFakeTransaction());
    }
}
