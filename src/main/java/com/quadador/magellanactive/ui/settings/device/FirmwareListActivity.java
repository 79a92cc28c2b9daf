/*
 * Hosts FirmwareListFragment under a custom action bar titled with the stored device name, and
 * handles the fragment's selection callback. Picking a version records it and shows a confirmation
 * dialog. Choosing Update first checks that the echo service is attached and has a connected
 * device, then starts FirmwareUpdateActivity with the chosen version string as an extra. If no
 * device is connected, a warning is shown whose only button navigates up to the parent activity.
 * The service reference is null until onServiceAttached and again after onServiceDetached.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.ui.FirmwareUpdateActivity;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.ralrevio.connector.firmware.FirmwareVersion;

public class FirmwareListActivity extends EchoServiceActivity implements FirmwareListFragment.Callbacks {
    private static final String TAG = "FirmwareListActivity";

    /**
     * Null outside the attach/detach window; the Update handler treats null the same as having no
     * connected device.
     */
    private EchoService mEchoService;
    /**
     * Version last picked in the list; it is read when the Update button is pressed.
     */
    private FirmwareVersion mSelectedFirmwareVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_list);

        // Set custom action bar view
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            int actionBarDisplayOptions =
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM;
            actionBar.setDisplayOptions(actionBarDisplayOptions);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
            actionBar.setCustomView(R.layout.actionbar_activeinfo);
            TextView titleTV = (TextView) actionBar.getCustomView().findViewById(R.id.title);
            String deviceName = SharedPrefUtil.getDeviceName(this);
            // For a stored device name X, the title reads "Update X Firmware".
            titleTV.setText("Update " + deviceName + " Firmware");
        }

        // Get saved fragment in activity container
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the existing fragment in the container,
        // so a new one is added only when none is found, which avoids two stacked lists.
        Fragment fragment = fm.findFragmentById(R.id.firmwareListContainer);

        // 1st load, create & add firmwareListFragment to the activity
        if (fragment == null) {
            fragment = new FirmwareListFragment();
            fm.beginTransaction()
                    .add(R.id.firmwareListContainer, fragment)
                    .commit();
        }
    }

    @Override
    protected void onServiceAttached(EchoService echoService) {
        mEchoService = echoService;
    }

    @Override
    protected void onServiceDetached() {
        mEchoService = null;
    }

    @Override
    public void onFirmwareSelected(FirmwareVersion firmwareVersion) {
        // Show alert dialog to confirm update or skip
        showFirmwareUpdateConfirmAlert(firmwareVersion);
        // Storing the version after showing the dialog is fine, because the dialog's handler runs
        // only on a later tap.
        mSelectedFirmwareVersion = firmwareVersion;
    }

    private void showFirmwareUpdateConfirmAlert(FirmwareVersion firmwareVersion) {
        String detailFormat = getResources().getString(R.string.ID_MESSAGE_FWUPDATE_FWINFO_PATTERN);
        String description = SharedPrefUtil.parseFirmwareDescription(firmwareVersion.getComment());
        String detail = String.format(detailFormat, firmwareVersion.getVersion(), description);

        // Update sits on the negative button and Skip on the positive one; only Update has a
        // handler, so Skip just dismisses the dialog.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.ID_CAPTION_FWUPDATE_TITLE)
                .setMessage(detail)
                .setNegativeButton(R.string.ID_CAPTION_UPDATE, mFirmwareUpdateConfirmAlertOnClickListener)
                .setPositiveButton(R.string.ID_CAPTION_SKIP, null).create();
        alertDialog.show();
    }

    private DialogInterface.OnClickListener mFirmwareUpdateConfirmAlertOnClickListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Checked on every press of Update, before the version is used; a missing
                    // service or device diverts to the warning instead.
                    if (mEchoService == null || !mEchoService.hasConnectedDevice()) {
                        showDeviceDisconnectAlert();
                        return;
                    }

                    switch (which) {
                        // -2 is the value of DialogInterface.BUTTON_NEGATIVE, which is the Update
                        // button in this dialog.
                        case -2:    // confirm to update firmware to version mSelectedFirmwareVersion
                            Log.d(TAG, "start Firmware Update Activity with version" + mSelectedFirmwareVersion);
                            Intent intent = new Intent(getBaseContext(), FirmwareUpdateActivity.class);
                            // Without a selected version the activity is still started, only
                            // without the version extra.
                            if (mSelectedFirmwareVersion != null) {
                                intent.putExtra("com.quadador.magellanactive.ui.FirmwareUpdateActivity.firmwareVersion",
                                        mSelectedFirmwareVersion.getVersion());
                            }
                            startActivity(intent);
                            break;
                    }
                }
            };

    private void showDeviceDisconnectAlert() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Warning!")
                .setMessage("Make sure your device is connected, then try to update firmware!")
                .setNegativeButton(R.string.ID_CAPTION_CONTINUE, mDeviceDisconnectAlertOnClickListener)
                .create();
        alertDialog.show();
    }

    private DialogInterface.OnClickListener mDeviceDisconnectAlertOnClickListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Continue leaves this screen rather than returning to the list.
                    navigateBackToParent();
                }
            };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBackToParent();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void navigateBackToParent() {
        // Does nothing when no parent activity is declared for this activity, so the user then
        // stays on the list.
        if (NavUtils.getParentActivityName(this) != null) {
            NavUtils.navigateUpFromSameTask(this);
        }
    }
}
