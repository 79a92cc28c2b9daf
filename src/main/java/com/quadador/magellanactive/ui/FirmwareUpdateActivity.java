package com.quadador.magellanactive.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoBaseInterface;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;

public class FirmwareUpdateActivity extends EchoServiceActivity {
    private static final String TAG = "FirmwareUpdateActivity";

    /**
     * EXTRA with this key contains Firmware update version.
     */
    public static final String EXTRA_FIRMWARE_VERSION_SELECTED = "com.quadador.magellanactive.ui.FirmwareUpdateActivity.firmwareVersion";

    /**
     * Progress bar
     */
    private ProgressBar mProgressBar;

    /**
     * Title label
     */
    private TextView mTitleLabel;

    /**
     * Indicate whether firmware is updating now
     */
    private boolean mFirmwareIsUpdateing;

    /**
     * Reference of EchoService used in this activity.
     */
    private EchoService mEchoService;

    /**
     * PowerManager's wake lock.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * The firmware version which will be updated. If this is null, the
     * firmware is normal update mode.
     */
    private String mSelectedFirmwareVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_firmware_update);
    }

    @Override
    protected void onServiceAttached(EchoService echoService) {
        // The listener is registered before the update starts so that early status callbacks are
        // not missed.
        mEchoService = echoService;
        // Set FW update listener.
        mEchoService.setFWUpdateListener(mEchoDeviceFWUpdateListener);

        Intent intent = getIntent();
        mSelectedFirmwareVersion = intent.getStringExtra(EXTRA_FIRMWARE_VERSION_SELECTED);

        // This must run before updateFirmware and acquire, because the callbacks and the acquire
        // below use mTitleLabel, mProgressBar and mWakeLock.
        initView();

        // Start firmware update.
        updateFirmware(mSelectedFirmwareVersion);

        // Acquire wake lock during updating FW, only when an update was started.
        if (mEchoService.hasConnectedDevice() && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onServiceDetached() {
        if (mEchoService != null) {
            mEchoService.setFWUpdateListener(null);
        }
        releaseWakeLock();
        mEchoService = null;
    }

    @Override
    protected void onDestroy() {
        if (mEchoService != null) {
            mEchoService.setFWUpdateListener(null);
        }
        releaseWakeLock();
        super.onDestroy();
    }

    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back never closes this screen because super is not called. Outside an update it does
        // nothing; the only exits are the completion dialog and navigate up.
        if (mFirmwareIsUpdateing) {
            showDisableOnBackPressedAlert();
        }
    }

    @Override
    public boolean onNavigateUp() {
        FirmwareUpdateActivity.this.finish();

        return super.onNavigateUp();
    }

    /**
     * Initialize view
     */
    private void initView() {
        // Lay out content as if the status bar were hidden.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Black window background
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.black));

        // Get reference of TextView and ProgressBar
        mTitleLabel = (TextView)findViewById(R.id.firmware_update_title);
        mProgressBar = (ProgressBar)findViewById(R.id.firmware_update_progress);

        mTitleLabel.setText(R.string.ID_MESSAGE_FWUPDATE_DOWNLOADING);

        // Initialize wake lock.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Keeps the screen on but dimmed. ON_AFTER_RELEASE keeps it on briefly after release.
        if (mWakeLock == null) {
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
        }
    }

    /**
     * Start firmware update.
     */
    private void updateFirmware(String firmwareVersion) {
        // With no service or no connected device, no update starts and no status callbacks follow
        // from here.
        if (mEchoService == null || !mEchoService.hasConnectedDevice()) {
            return;
        }

        Log.d(TAG, "updateFirmware " + firmwareVersion);

        // A null version means a normal update. Otherwise the given version is requested.
        if (firmwareVersion != null) {
            mEchoService.manualUpdateFirmware(firmwareVersion);
        }
        else {
            mEchoService.updateFirmware();
        }
    }

    /**
     * Update FW update progress
     */
    private void updateFWUpdateProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    /**
     * Show FW update complete alert.
     */
    private void showFWUpdateCompleteAlert(boolean result) {
        String message;

        if (result) {
            message = getResources().getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_SUCCESS);
        }
        else {
            message = getResources().getString(R.string.ID_MESSAGE_FWUPDATE_UPDATE_FAILED);
        }

        AlertDialog alert = new AlertDialog.Builder(FirmwareUpdateActivity.this)
                .setMessage(message)
                .setNegativeButton(R.string.ID_CAPTION_CONTINUE, mFWUpdateCompleteAlertOnClickListener)
                .create();

        alert.show();
        // Once shown, the dialog cannot be dismissed with back or an outside touch. Only Continue
        // closes it.
        alert.setCancelable(false);

        // Success gives RESULT_OK. Error gives RESULT_CANCELED.
        setResult(result ? RESULT_OK : RESULT_CANCELED);
    }

    /**
     * Show a toast if user press back key during firmware is updating.
     */
    private void showDisableOnBackPressedAlert() {
        Toast.makeText(FirmwareUpdateActivity.this, "Please wait firmware update completed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Firmware update listener
     */
    private EchoBaseInterface.EchoDeviceFWUpdateListener mEchoDeviceFWUpdateListener = new EchoBaseInterface.EchoDeviceFWUpdateListener() {
        /**
         * Callback when new firmware was found.
         *
         * @param version FW update version
         * @param desc    FW update description.
         */
        @Override
        public void onFoundFirmware(String version, String desc) {
            // Not implement.
        }

        /**
         * Callback when firmware update status changes.
         *
         * @param fwUpdateStatus FW update status.
         * @param percent        Progress rate of firmware updating.
         */
        @Override
        public void onFirmwareUpdate(EchoBaseInterface.EchoFWUpdateStatus fwUpdateStatus, float percent) {
            switch (fwUpdateStatus) {
                case EchoDeviceDownloadingFirmware:
                    mFirmwareIsUpdateing = true;
                    break;

                case EchoDeviceFlashingFirmware:
                    mFirmwareIsUpdateing = true;
                    if (mSelectedFirmwareVersion == null) {
                        mTitleLabel.setText(R.string.ID_MESSAGE_FWUPDATE_UPDATING);
                    }
                    else {
                        // The percent is shown as a float, for example "57.9%".
                        mTitleLabel.setText("Updating " + buildFirmwareDetailVersion("Boise", mSelectedFirmwareVersion) + "  " + percent + "%");
                    }
                    break;

                case EchoDeviceFWUpdateSuccess:
                case EchoDeviceFWUpdateError:
                    boolean result = (fwUpdateStatus == EchoBaseInterface.EchoFWUpdateStatus.EchoDeviceFWUpdateSuccess);
                    showFWUpdateCompleteAlert(result);

                    // Firmware update is completed.
                    mFirmwareIsUpdateing = false;

                    // Release wake lock when firmware update is completed.
                    releaseWakeLock();
                    // Returning here skips the progress bar update for the final status.
                    return;

                default:
                    Log.w(TAG, "Unknown FWUpdate status: " + fwUpdateStatus);
                    break;
            }

            // The cast truncates, so 57.9 becomes 57.
            updateFWUpdateProgress((int)percent);
        }
    };

    /**
     * OnClickListener for Firmware update complete alert.
     */
    private DialogInterface.OnClickListener mFWUpdateCompleteAlertOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Routes through the same exit as the Up button, so the activity finishes with the
            // result already set by showFWUpdateCompleteAlert.
            onNavigateUp();
        }
    };

    /**
     * Build firmware details version
     */
    private String buildFirmwareDetailVersion(String baseFWName, String firmwareVersion) {
        // For example, ("Boise", "2.1") gives "Boise v4.2.1".
        return baseFWName + " v4." + firmwareVersion;
    }
}
