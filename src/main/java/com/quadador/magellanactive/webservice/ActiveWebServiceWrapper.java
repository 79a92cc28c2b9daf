/*
 * Wraps a locally bound ActiveWebService so that user-info and fitness-file requests run one at a
 * time, in the order they were made. Each public request becomes a CommandInfo in mCmdQueue, and
 * only the head of the queue is ever sent to the service. The head stays in the queue until its
 * result arrives, either at once from a false return in execCmd or later through mUserInfoListener
 * or mFitnessInfoListener. Each result is passed on to the client's listener, and then dequeueCmd
 * removes the head and starts the next command. Requests must come after init, because init drops
 * anything queued while no service is connected; deinit unbinds and drops the whole queue.
 */
package com.quadador.magellanactive.webservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.quadador.magellanactive.data.Profile;

import java.util.ArrayList;

public class ActiveWebServiceWrapper {

    private static final String TAG = "echo_ActiveWebServiceWrapper";

    private Context mContext = null;
    private ActiveWebService mService = null;
    /**
     * Set to true as soon as bindService is requested, not when the connection arrives, so deinit
     * unbinds exactly once per bind.
     */
    private boolean mBound = false;

    /**
     * Client listeners; either may be null, and a result is then dropped while the queue still
     * advances.
     */
    private ActiveWebService.UserInfoResponseListener mUserUserInfoListener = null;
    private ActiveWebService.FitnessInfoResponseListener mUserFitnessInfoListener = null;

    private enum Command {
        InvalidCmd,
        SetUserInfoCmd,
        GetUserInfoCmd,
        UploadFitnessInfoCmd,
        DownloadFitnessInfoCmd
    }

    /**
     * parameters holds a Profile at index 0 for SetUserInfoCmd and a Boolean at index 0 for
     * DownloadFitnessInfoCmd; the other commands queue null.
     */
    private class CommandInfo {
        public Command cmd;
        public Object[] parameters;
    }

    /**
     * Index 0 is the running or next command. Only dequeueCmd removes it; deinit clears the whole
     * queue, and init all but a command in flight.
     */
    private ArrayList<CommandInfo> mCmdQueue = new ArrayList<CommandInfo>();

    public ActiveWebServiceWrapper(Context context) {
        mContext = context;
        assert (mContext != null);
    }

    /**
     * Binding is asynchronous: mService stays null until onServiceConnected, which also starts the
     * head command.
     */
    public void init(String token) {

        if (mService == null) {

            Log.d(TAG, "init");

            Intent intent = new Intent(mContext, ActiveWebService.class);
            intent.putExtra("extra.token", token);
            mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            mBound = true;
        }

        // Pending commands are dropped without any callback to the listeners. A command already
        // in flight stays at the head until its result arrives.
        if (mService != null && !mCmdQueue.isEmpty()) {
            // A non-empty queue with a connected service means the head may be running, so only
            // the commands behind it go; for example [Get, Set, Upload] becomes [Get].
            mCmdQueue.subList(1, mCmdQueue.size()).clear();
        } else {
            // With no service, nothing can be running, so every queued command is discarded.
            mCmdQueue.clear();
        }
    }

    public void deinit() {
        if (mBound) {

            Log.d(TAG, "deinit");

            mContext.unbindService(mServiceConnection);
            mBound = false;
        }

        // The service's listeners are detached so a late result cannot reach this wrapper and
        // dequeue a command.
        if (mService != null) {
            mService.setUserInfoListener(null);
            mService.setFitnessListener(null);
            mService = null;
        }

        mCmdQueue.clear();
    }

    public void setUserInfoListener(ActiveWebService.UserInfoResponseListener listener) {
        mUserUserInfoListener = listener;
    }

    public void setFitnessInfoListener(ActiveWebService.FitnessInfoResponseListener listener) {
        mUserFitnessInfoListener = listener;
    }

    // Add command to queue.
    private synchronized void queueCmd(Command cmd, Object[] parameters) {

        CommandInfo cmdInfo = new CommandInfo();
        cmdInfo.cmd = cmd;
        cmdInfo.parameters = parameters;

        // A non-empty queue already has a head that is running or waiting for the connection, and
        // that head's completion will start this command; only an idle, connected wrapper runs it
        // at once.
        if (mCmdQueue.isEmpty() && mService != null) {
            mCmdQueue.add(cmdInfo);
            execCmd();
        } else {
            mCmdQueue.add(cmdInfo);
        }
    }

    // Remove command from queue and execute the waiting task.
    private synchronized void dequeueCmd() {
        // Does nothing if the queue is empty, for example when deinit cleared it before a late
        // result arrived. A chain of commands that fail to start drains through execCmd and back
        // here recursively; each one reports its failure, and the locks are reentrant.
        if (!mCmdQueue.isEmpty()) {
            mCmdQueue.remove(0); // Remove first one
            execCmd();
        }
    }

    // Execute command in the queue.
    private synchronized void execCmd() {

        if (mCmdQueue.isEmpty()) {
            Log.w(TAG, "no cmd need to execute");
        } else if (mService == null) {
            Log.w(TAG, "Service still not ready");
        } else {

            // The head is read, not removed, so later queueCmd calls see a non-empty queue and
            // wait.
            CommandInfo cmdInfo = mCmdQueue.get(0);    //Get head member
            switch (cmdInfo.cmd) {

                case GetUserInfoCmd: {
                    // True means the request started and its result comes through
                    // mUserInfoListener; false means it never started, so a null profile is
                    // reported and the queue moves on.
                    boolean bRet = mService.getUserInfo();
                    if (!bRet) {
                        notifyDidGetUserInfo(null);
                        dequeueCmd();
                    }
                    break;
                }
                case SetUserInfoCmd: {
                    boolean bRet = mService.setUserInfo(
                            (Profile) cmdInfo.parameters[0]);

                    if (!bRet) {
                        notifyDidSetUserInfo(false);
                        dequeueCmd();
                    }
                    break;
                }
                case DownloadFitnessInfoCmd: {
                    boolean bRet = mService.downloadFitnessInfo(
                            (Boolean) cmdInfo.parameters[0]);

                    if (!bRet) {
                        // A download that never started is reported as CloudDownloadCompleted with
                        // a null path and UnknownFile, so clients end the operation just as they
                        // do after a real download; the stored Boolean is unboxed and sent back as
                        // isOldDays.
                        notifyFileDownloadStatusChanged(null,
                                ActiveWebService.CloudFileType.UnknownFile,
                                ActiveWebService.FileDownloadStatus.CloudDownloadCompleted,
                                (Boolean) cmdInfo.parameters[0]);
                        dequeueCmd();
                    }
                    break;
                }
                case UploadFitnessInfoCmd: {
                    boolean bRet = mService.uploadFitnessInfo();
                    if (!bRet) {
                        // As with a download, an upload that never started is reported as
                        // completed, with a null path and UnknownFile.
                        notifyFileUploadStatusChanged(null,
                                ActiveWebService.CloudFileType.UnknownFile,
                                ActiveWebService.FileUploadStatus.CloudUploadCompleted);
                        dequeueCmd();
                    }
                    break;
                }

                //Invalid message;
                default:
                    Log.w(TAG, "Invalid command: " + cmdInfo.cmd);
                    break;
            }
        }
    }

    public boolean isSyncingData() {
        // False while no service is connected.
        return mService != null ? mService.isSyncingData() : false;
    }

    public void getUserInfo() {
        // The result goes to onGetUserInfo, which gets null when the service refuses to start the
        // request.
        queueCmd(Command.GetUserInfoCmd, null);
    }

    public void setUserInfo(Profile userInfo) {
        queueCmd(Command.SetUserInfoCmd, new Object[] { userInfo });
    }

    public void downloadFitnessInfo(final boolean shouldSyncOldDays) {
        // The flag is boxed into the parameters array and sent back as isOldDays in the download
        // callbacks.
        queueCmd(Command.DownloadFitnessInfoCmd, new Object[] { shouldSyncOldDays });
    }

    public void uploadFitnessInfo() {
        queueCmd(Command.UploadFitnessInfoCmd, null);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            //!!! This is a local service, so no need to use IPC.

            Log.d(TAG, "onServiceConnected");

            // The cast holds only because the service runs in this process and returns its own
            // binder.
            ActiveWebService.ServiceBinder binderTmp = (ActiveWebService.ServiceBinder) service;
            mService = binderTmp.getService();

            // Register listener
            mService.setUserInfoListener(mUserInfoListener);
            // Listeners are registered before execCmd so that the result of the head command is
            // not missed.
            mService.setFitnessListener(mFitnessInfoListener);

            execCmd();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // The queue is kept; a later onServiceConnected runs the head command again.
            mService = null;
        }
    };

    // Call back from ActiveWebService
    private ActiveWebService.UserInfoResponseListener mUserInfoListener =
            new ActiveWebService.UserInfoResponseListener() {
                // Each result completes the head command: the client is told first, then the next
                // command starts.
                @Override
                public void onGetUserInfo(Profile userInfo) {
                    notifyDidGetUserInfo(userInfo);
                    dequeueCmd();
                }

                @Override
                public void onSetUserInfo(boolean success) {
                    notifyDidSetUserInfo(success);
                    dequeueCmd();
                }
            };

    private ActiveWebService.FitnessInfoResponseListener mFitnessInfoListener =
            new ActiveWebService.FitnessInfoResponseListener() {
                // A download can report several statuses; only CloudDownloadCompleted ends the
                // command and advances the queue.
                @Override
                public void onFileDownloadStatusChanged(String filePath,
                                                        ActiveWebService.CloudFileType fileType,
                                                        ActiveWebService.FileDownloadStatus downloadStatus,
                                                        boolean isOldDays) {
                    notifyFileDownloadStatusChanged(filePath, fileType, downloadStatus,
                            isOldDays);

                    if (downloadStatus ==
                            ActiveWebService.FileDownloadStatus.CloudDownloadCompleted) {
                        dequeueCmd();
                    }
                }

                // Likewise, only CloudUploadCompleted ends an upload command; other statuses are
                // only passed on.
                @Override
                public void onFileUploadStatusChanged(String filePath,
                                                      ActiveWebService.CloudFileType fileType,
                                                      ActiveWebService.FileUploadStatus uploadStatus) {
                    notifyFileUploadStatusChanged(filePath, fileType, uploadStatus);

                    if (uploadStatus ==
                            ActiveWebService.FileUploadStatus.CloudUploadCompleted) {
                        dequeueCmd();
                    }
                }
            };

    // Notify the caller the result of getting/setting
    private void notifyDidGetUserInfo(Profile userInfo) {
        if (mUserUserInfoListener != null) {
            mUserUserInfoListener.onGetUserInfo(userInfo);
        }
    }

    private void notifyDidSetUserInfo(boolean success) {
        if (mUserUserInfoListener != null) {
            mUserUserInfoListener.onSetUserInfo(success);
        }
    }

    // Notify the caller the result of downloading/uploading
    private void notifyFileDownloadStatusChanged(String filePath,
                                                 ActiveWebService.CloudFileType fileType,
                                                 ActiveWebService.FileDownloadStatus downloadStatus,
                                                 boolean isOldDays) {
        if (mUserFitnessInfoListener != null) {
            mUserFitnessInfoListener.onFileDownloadStatusChanged(filePath, fileType,
                                                                 downloadStatus, isOldDays);
        }
    }

    private void notifyFileUploadStatusChanged(String filePath,
                                               ActiveWebService.CloudFileType fileType,
                                               ActiveWebService.FileUploadStatus uploadStatus) {
        if (mUserFitnessInfoListener != null) {
            mUserFitnessInfoListener.onFileUploadStatusChanged(filePath, fileType, uploadStatus);
        }
    }
}
