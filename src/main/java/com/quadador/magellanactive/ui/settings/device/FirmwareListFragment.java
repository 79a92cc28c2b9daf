/*
 * Downloads the firmware catalogue for the current device type as JSON, turns it into
 * FirmwareVersion objects, reverses their order and lists them. A tap on a row is reported to the
 * host activity through Callbacks. The fragment is retained, so the download started in onCreate
 * is not repeated on configuration changes. The parsed list lives in mFirmwareVersions, which the
 * adapter reads directly instead of its own array. A non-cancelable progress dialog is shown
 * before each request and hidden once a successful response is applied; on failure an alert offers
 * Refresh, which repeats the whole request.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.quadador.magellanactive.webservice.ActiveInterface;
import com.quadador.magellanactive.webservice.HttpService;
import com.ralrevio.connector.firmware.FirmwareVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A list fragment representing a list of Firmware Versions.
 */
public class FirmwareListFragment extends ListFragment {
    /**
     * Used only when ActiveInterface reports no server URL; otherwise the same path is appended to
     * that server.
     */
    private static final String FIRMWARE_UPDATE_URL =
            "https://update.ralrevio.com/firmware.php";

    /**
     * Null until a download succeeds and parses; getCount reports 0 while it is null.
     */
    private ArrayList<FirmwareVersion> mFirmwareVersions;
    private ProgressDialog mLoadingDialog;
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null while the retained
     * fragment is between activities.
     */
    private Callbacks mCallbacks;

    /**
     * A callback interface that all activities containing this fragment must implement.
     * This mechanism allows activities to be notified of item selection.
     */
    public interface Callbacks {
        /**
         * Callback for when an item has been selected.
         */
        public void onFirmwareSelected(FirmwareVersion firmwareVersion);
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FirmwareListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain instances of this fragment & save states
        setRetainInstance(true);

        // Built once, since onCreate is not rerun for a retained fragment; it holds no items of
        // its own and draws from mFirmwareVersions.
        FirmwareAdapter adapter = new FirmwareAdapter();
        setListAdapter(adapter);

        // Download firmware info from ralrevio .json file
        startDownloadFirmwareJsonFile();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    private void startDownloadFirmwareJsonFile() {
        String serverUrl = ActiveInterface.getServerUrl(getActivity());
        // For a server URL S the request goes to S + "/firmware.php"; a null URL falls back to the
        // fixed address.
        HttpService httpService = new HttpService(serverUrl != null ? serverUrl + "/firmware.php" : FIRMWARE_UPDATE_URL);

        // The legacy parameter is always "1", and device_name is chosen by isEchoFitDevice.
        HashMap<String, String> params = new HashMap<>();
        params.put("legacy", "1");

        String deviceName;
        if (SharedPrefUtil.isEchoFitDevice(getActivity())) {
            deviceName = "Boise";
        } else {
            deviceName = "Echo";
        }
        params.put("device_name", deviceName);

        // Shown before the request so that it covers the whole wait.
        showLoadingAlert();
        httpService.webGet(null, params, new HttpService.JSONRawStringGotCallback() {

            @Override
            public void onGetJSONRawString(boolean success, String resultJSONRawString) {
                // A false flag and a null body both count as failure and bring up the Refresh
                // alert.
                if (success && resultJSONRawString != null) {
                    // If parsing returns null the list stays null, updateUI still runs, and the
                    // list shows no rows.
                    mFirmwareVersions = (ArrayList<FirmwareVersion>) FirmwareVersion.fromJson(resultJSONRawString);
                    if (mFirmwareVersions != null) {
                        descendingFirmwareList();   // reverse the order of firmware versions to make it descending
                    }
                    updateUI();
                } else {
                    showFirmwareJsonDownloadFailedAlert();
                }
            }
        });
    }

    /**
     * Replaces the list with a reversed copy, so versions [a, b, c] become [c, b, a]; the original
     * list object is left as it was.
     */
    private void descendingFirmwareList() {
        ArrayList<FirmwareVersion> reversedFirmwareVersions = new ArrayList<>();
        for(int i=mFirmwareVersions.size()-1; i>=0; i--) {
            reversedFirmwareVersions.add(mFirmwareVersions.get(i));
        }
        mFirmwareVersions = reversedFirmwareVersions;
    }

    private void updateUI() {
        // When the fragment is detached, the result stays in mFirmwareVersions but nothing is
        // redrawn and the progress dialog is not hidden here.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingAlert();
                ((FirmwareAdapter)getListAdapter()).notifyDataSetChanged();
            }
        });
    }

    private void showFirmwareJsonDownloadFailedAlert() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(activity)
                        .setTitle("Warning")
                        .setMessage(
                                "Download firmware list failed, check wifi connection, then click refresh button.")
                        .setPositiveButton("Refresh",
                                mFirmwareJsonDownloadFailedAlertOnClickListener).create();
                alert.show();
            }
        });
    }

    /**
     * Refresh restarts the download, which shows the progress dialog again before the new request.
     */
    private DialogInterface.OnClickListener mFirmwareJsonDownloadFailedAlertOnClickListener =
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownloadFirmwareJsonFile();
                }
            };

    private void showLoadingAlert() {
        // getActivity() is used without a null check, so this must be called while the fragment is
        // attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One dialog is created per host activity and reused across retries. It cannot be
                // cancelled, so the user cannot dismiss it while loading.
                if (mLoadingDialog == null || mLoadingDialog.getOwnerActivity() != getActivity()) {
                    mLoadingDialog = new ProgressDialog(getActivity());
                    mLoadingDialog.setOwnerActivity(getActivity());
                    mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mLoadingDialog.setMessage("Loading...");
                    mLoadingDialog.setCancelable(false);
                }
                mLoadingDialog.show();
            }
        });
    }

    private void hideLoadingAlert() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    // cancel() dismisses the dialog; the object is kept so that the next
                    // showLoadingAlert can reuse it for the same activity.
                    mLoadingDialog.cancel();
                }
            }
        });
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The row position indexes mFirmwareVersions directly, which holds because the adapter
        // counts and draws from that same list.
        FirmwareVersion firmwareVersion = mFirmwareVersions.get(position);
        mCallbacks.onFirmwareSelected(firmwareVersion);
    }

    private class FirmwareAdapter extends ArrayAdapter<FirmwareVersion> {

        public FirmwareAdapter() {
            // Resource 0 is never used because getView inflates its own layout; the adapter's
            // internal array stays empty, which is why getCount is overridden.
            super(getActivity(), 0);
        }

        @Override
        public int getCount() {
            return mFirmwareVersions == null ? 0 : mFirmwareVersions.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // If we weren't given a view, inflate one
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.list_item_firmware, parent, false);
            }

            // Configure the view for this FirmwareVersion
            FirmwareVersion firmwareVersion = mFirmwareVersions.get(position);

            // Reads as the name, then "v", the vendor, ".", and the version; for example, name N,
            // vendor 1 and version 2 give "N v1.2".
            String name = String.format(Locale.US, "%s v%s.%s",
                    firmwareVersion.getName(),
                    firmwareVersion.getVendor(),
                    firmwareVersion.getVersion());
            String isCurrent = String.format(Locale.US, "current: %s", firmwareVersion.isCurrentVersion() ? "YES" : "NO");
            // A current beta version, for example, shows "current: YES (Beta)".
            isCurrent += firmwareVersion.isBetaVersion() ? " (Beta)" : "";
            String description = SharedPrefUtil.parseFirmwareDescription(firmwareVersion.getComment());

            // Setup name(firmware version)
            TextView nameTextView = (TextView) convertView.findViewById(R.id.firmware_list_item_name);
            nameTextView.setText(name);

            // Setup isCurrent
            TextView isCurrentTextView = (TextView) convertView.findViewById(R.id.firmware_list_item_isCurrent);
            isCurrentTextView.setText(isCurrent);

            // Setup description
            TextView descriptionView = (TextView) convertView.findViewById(R.id.firmware_list_item_description);
            descriptionView.setText(description);

            // The current version is highlighted; other rows alternate by position, light gray on
            // even rows (0, 2, ...) and white smoke on odd ones, so every recycled view gets its
            // colour reset.
            if (firmwareVersion.isCurrentVersion()) {
                convertView.setBackgroundColor(getResources().getColor(R.color.bright_cyan));
            } else {
                if (position % 2 == 0) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.lightgray));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.white_smoke));
                }
            }

            return convertView;
        }
    }
}
