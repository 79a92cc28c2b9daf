/*
 * Guides the user through finding and configuring a device through EchoService, using three panels
 * (an intro, a searching panel and a configuring panel with a progress bar) of which one is
 * visible at a time. Views are bound and the connection listener registered only once the service
 * is attached, not in onCreate. Next shows the searching panel and either moves straight on if a
 * device is already connected or starts a scan; the first device found is connected after 500 ms,
 * configuration progress drives the bar, and once the configuration has loaded the device details
 * are saved and the wizard opens the next screen. Failures return to the intro panel and open a
 * chain of help dialogs that step back and forward to each other.
 */
package com.quadador.magellanactive.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoBaseInterface;
import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.ui.settings.ProfileActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

public class ConnectionWizardActivity extends EchoServiceActivity {
    private static final String TAG = "ConnectionWizardActivity";

    private LinearLayout mBaseView;
    private TextView mBaseTitleLabel;
    private TextView mBaseDetailLabel;
    private Button mBaseNextButton;

    private LinearLayout mSearchingView;
    private TextView mSearchingTitleLabel;
    private TextView mSearchingDetailLabel;

    private LinearLayout mConfiguringView;
    private TextView mConfiguringTitleLabel;
    private ProgressBar mConfiguringProgressBar;

    /**
     * Runs the delayed connect and save steps on the main thread; clearActivity drops everything
     * still pending on it.
     */
    private Handler mHandler = new Handler();
    private EchoService mEchoService;
    /**
     * Holds the latest scan result, replaced whole on each onFoundDevices; the delayed connect
     * reads element 0 from whatever list is there when it runs.
     */
    private ArrayList<EchoDevice> mFoundDevsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the content is set here; every view field stays null until onServiceAttached runs
        // initView.
        setContentView(R.layout.activity_connection_wizard);
    }

    @Override
    protected void onDestroy() {
        // Runs before super so the listener is unregistered and pending posts are dropped before
        // the activity goes away.
        clearActivity();
        super.onDestroy();
    }

    private View.OnClickListener mBaseNextButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSearchingView();
            syncWithDevice();
        }
    };

    @Override
    protected void onServiceAttached(EchoService service)
    {
        mEchoService = service;
        // The listener is registered before the intro panel is shown, so no event from Next onward
        // is missed; it stays registered until clearService.
        mEchoService.addConnectionListener(mSensorConnectionListener);

        initView();
        showBaseView();
    }

    @Override
    protected void onServiceDetached(){
        clearService();
    }

    /**
     * Does nothing once mEchoService is null, so the several exit paths (detach, destroy, up,
     * moving on) unregister the listener only once.
     */
    private void clearService()
    {
        if (null != mEchoService)
        {
            mEchoService.removeConnectionListener(mSensorConnectionListener);
            mEchoService = null;
        }
    }

    private void clearActivity(){
        if (null != mHandler){
            // A null token removes every pending callback and message on this handler, including
            // the 500 ms connect and the 3 second save.
            mHandler.removeCallbacksAndMessages(null);
        }
        clearService();
    }

    @Override
    public boolean onNavigateUp() {
        clearActivity();
        finish();
        return super.onNavigateUp();
    }

    private void initView()
    {
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
            // Reuses the same custom action-bar layout as the activity-info screen.
            actionBar.setCustomView(R.layout.actionbar_activeinfo);
        }

        mBaseView = (LinearLayout)findViewById(R.id.connection_wizard_base_view);
        mBaseTitleLabel = (TextView)findViewById(R.id.connection_wizard_base_titleLabel);
        mBaseDetailLabel = (TextView)findViewById(R.id.connection_wizard_base_detailLabel);
        mBaseNextButton = (Button)findViewById(R.id.connection_wizard_base_nextButton);

        mSearchingView = (LinearLayout)findViewById(R.id.connection_wizard_searching_view);
        mSearchingTitleLabel = (TextView)findViewById(R.id.connection_wizard_searching_titleLabel);
        mSearchingDetailLabel = (TextView)findViewById(R.id.connection_wizard_searching_detailLabel);

        mConfiguringView = (LinearLayout)findViewById(R.id.connection_wizard_configuring_view);
        mConfiguringTitleLabel = (TextView)findViewById(R.id.connection_wizard_configuring_titleLabel);
        mConfiguringProgressBar = (ProgressBar)findViewById(R.id.connection_wizard_configuring_progressBar);

        mBaseTitleLabel.setText(R.string.ConfigureYourEchoDevice);
        mBaseDetailLabel.setText(R.string.ConfigureYourEchoDeviceDetail);
        mBaseNextButton.setText(R.string.ID_NEXT_TITLE);

        mSearchingTitleLabel.setText(R.string.SearchingForEchoDevice);
        mSearchingDetailLabel.setText(R.string.SearchingForEchoDeviceDetail);

        mConfiguringTitleLabel.setText(R.string.ConfiguringEchoDevice);

        mBaseNextButton.setOnClickListener(mBaseNextButtonOnClickListener);
    }

    private void showBaseView()
    {
        // The intro panel keeps the action bar and its up arrow visible, while the searching and
        // configuring panels hide it.
        if(!getActionBar().isShowing())
        {
            getActionBar().show();
        }
        mBaseView.setVisibility(View.VISIBLE);
        mSearchingView.setVisibility(View.GONE);
        mConfiguringView.setVisibility(View.GONE);
    }

    private void showSearchingView()
    {
        if(getActionBar().isShowing())
        {
            getActionBar().hide();
        }
        mBaseView.setVisibility(View.GONE);
        mSearchingView.setVisibility(View.VISIBLE);
        mConfiguringView.setVisibility(View.GONE);
    }

    private void updatingConfiguringView(int progress)
    {
        // Panels are switched only on the first progress update; later updates just move the bar.
        if(mConfiguringView.getVisibility() == View.GONE)
        {
            if(getActionBar().isShowing())
            {
                getActionBar().hide();
            }
            mBaseView.setVisibility(View.GONE);
            mSearchingView.setVisibility(View.GONE);
            mConfiguringView.setVisibility(View.VISIBLE);
        }

        mConfiguringProgressBar.setProgress(progress);
    }

    private void syncWithDevice()
    {
        startConnectToDevice();
    }

    private void startConnectToDevice()
    {
        Log.d(TAG, "startConnectToDevice");

        // No new scan starts if a device is already connected or a scan is already running. A
        // connected device has its configuration loaded, so the wizard moves on at once.
        if (mEchoService.hasConnectedDevice())
        {
            Log.d(TAG, "already connected");
            jumpToNextScene();
        }
        else if(!mEchoService.isScanning())
        {
            Log.d(TAG, "scanning...");
            scanDevice();
        }
    }

    private void scanDevice()
    {
        mEchoService.scanDevice();
    }

    private void stopScanning()
    {
        // Aborting is skipped when no scan is running.
        if(mEchoService.isScanning()){
            mEchoService.abortScan();
        }
    }

    private void connectDevice(EchoDevice device)
    {
        mEchoService.connectDevice(device);
    }

    private void disconnectDevice()
    {
        mEchoService.disconnectDevice();
    }

    private void jumpToNextScene()
    {
        // The device flag is checked first, so a stored device goes to the device info screen even
        // without a profile; otherwise a missing profile goes to the profile screen, and only with
        // both settled does the dashboard open.
        Class<?> destClass = null;
        if(SharedPrefUtil.isEchoDevice(this))
        {
            destClass = DeviceInfoActivity.class;
        }
        else if(!SharedPrefUtil.isUserProfileSetup(this))
        {
            destClass = ProfileActivity.class;
        }
        else
        {
            destClass = DashboardActivity.class;
        }

        Log.d(TAG, "Jump to " + destClass.getName());
        Intent intent = new Intent(this, destClass);
        startActivity(intent);

        // Clears the handler and the listener before finishing so no delayed connect or save can
        // run after leaving.
        clearActivity();
        finish();
    }

    private EchoBaseInterface.EchoDeviceConnectionListener mSensorConnectionListener = new EchoBaseInterface.EchoDeviceConnectionListener() {
        @Override
        public void onFoundDevices(List<EchoDevice> deviceList) {
            // The list is replaced whole, not merged with earlier results.
            mFoundDevsList.clear();
            mFoundDevsList.addAll(deviceList);
            Log.d(TAG, "onFoundDevices, count:" + mFoundDevsList.size());

            // An empty result does nothing, leaving the wizard on the searching panel.
            if(mFoundDevsList.size() > 0)
            {
                // The scan is stopped first and the connect follows 500 ms later, using the first
                // device in the list.
                stopScanning();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connectDevice(mFoundDevsList.get(0));
                    }
                }, 500);
            }
        }

        @Override
        public void onDeviceConnectionStatusChanged(final EchoDevice device, EchoBaseInterface.EchoConnectionStatus status, final float progress) {
            switch (status)
            {
                case EchoDeviceConnectError:
                case EchoDeviceDisconnected:
                case EchoDeviceConnectReject:
                    // Pending posts are dropped so a queued connect or save does not run after a
                    // failure; the wizard goes back to the intro panel and shows the error alert.
                    mHandler.removeCallbacksAndMessages(null);
                    showBaseView();
                    showConnectionErrorAlert();
                    break;
                case EchoDeviceLoadingConfig:
                    // The float progress is truncated by the cast, so 42.9 sets the bar to 42.
                    updatingConfiguringView((int)progress);
                    break;
                case EchoDeviceConfigLoaded:
                    // Saving waits 3000 ms after the configuration has loaded; device is final so
                    // the delayed runnable can read its fields.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "EchoDeviceConfigLoaded then save device name " + device.mDeviceName + ", version " + device.mDeviceVersion + ", serial " + device.mDeviceSerial);

                            // With a null name the device is disconnected and the intro panel
                            // shown again, with no alert, instead of storing its details.
                            if(null == device.mDeviceName)
                            {
                                Log.e(TAG,"Workaround: Disconnect device when its name is null");
                                disconnectDevice();
                                showBaseView();
                            }
                            else
                            {
                                SharedPrefUtil.storeDeviceInfo(getBaseContext(), device.mDeviceName, device.mDeviceVersion, device.mDeviceSerial);
                                jumpToNextScene();
                            }
                        }
                    }, 3000);
                    break;
                // Any other status is ignored.
                default:
                    break;
            }
        }

    };

    /**
     * OK only closes the alert; Help opens the first help dialog of the chain.
     */
    private void showConnectionErrorAlert() {
        AlertDialog alerter = new AlertDialog.Builder(ConnectionWizardActivity.this)
                .setMessage(R.string.ID_HELPGUIDER_MSG_CONNECTION_ERROR)
                .setNegativeButton(android.R.string.ok, mConnectionErrorAlertOnClickListener)
                .setPositiveButton(R.string.ID_HELPGUIDER_TITLE_HELP, mConnectionErrorAlertOnClickListener)
                .create();
        alerter.show();
    }

    private DialogInterface.OnClickListener mConnectionErrorAlertOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // One listener serves both buttons; for the negative button it does nothing beyond the
            // dialog closing itself.
            if(which == DialogInterface.BUTTON_POSITIVE)
            {
                showErrorHelpAlert();
            }
        }
    };

    /**
     * Second step of the chain: Back reopens the error alert and Next opens the remove-phone step.
     */
    private void showErrorHelpAlert() {
        AlertDialog alerter = new AlertDialog.Builder(this)
                .setTitle(R.string.ID_HELPGUIDER_TITLE_HELP)
                .setMessage(R.string.ID_HELPGUIDER_MSG_HELP)
                .setNegativeButton(R.string.ID_CAPTION_BACK, mHelpAlertOnClickListener)
                .setPositiveButton(R.string.ID_NEXT_TITLE, mHelpAlertOnClickListener)
                .create();
        alerter.show();
    }

    private DialogInterface.OnClickListener mHelpAlertOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_NEGATIVE) {
                showConnectionErrorAlert();
            } else if(which == AlertDialog.BUTTON_POSITIVE) {
                showHelpRemovePhoneAlert();
            }
        }
    };

    /**
     * Third step: Back returns to the help dialog and Next opens the remove-watch step.
     */
    private void showHelpRemovePhoneAlert() {
        AlertDialog alerter = new AlertDialog.Builder(this)
                .setTitle(R.string.ID_HELPGUIDER_TITLE_REMOVEPHONE)
                .setMessage(R.string.ID_HELPGUIDER_MSG_REMOVEPHONE)
                .setNegativeButton(R.string.ID_CAPTION_BACK, mHelpRemovePhoneAlertOnClickListener)
                .setPositiveButton(R.string.ID_NEXT_TITLE, mHelpRemovePhoneAlertOnClickListener)
                .create();
        alerter.show();
    }

    private DialogInterface.OnClickListener mHelpRemovePhoneAlertOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_NEGATIVE) {
                showErrorHelpAlert();
            } else if (which == AlertDialog.BUTTON_POSITIVE){
                showHelpRemoveWatchAlert();
            }
        }
    };

    /**
     * Last step: Back returns to the remove-phone step, and OK only closes it, ending the chain.
     */
    private void showHelpRemoveWatchAlert() {
        AlertDialog alerter = new AlertDialog.Builder(this)
                .setTitle(R.string.ID_HELPGUIDER_TITLE_REMOVEWATCH)
                .setMessage(R.string.ID_HELPGUIDER_MSG_REMOVEWATCH)
                .setNegativeButton(R.string.ID_CAPTION_BACK, mHelpRemoveWatchAlertOnClickListener)
                .setPositiveButton(android.R.string.ok, mHelpRemoveWatchAlertOnClickListener)
                .create();
        alerter.show();
    }

    private DialogInterface.OnClickListener mHelpRemoveWatchAlertOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == AlertDialog.BUTTON_NEGATIVE) {
                showHelpRemovePhoneAlert();
            }
        }
    };
}
