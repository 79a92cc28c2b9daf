/*
 * Runs the main dashboard screen. It shows the selected day's fitness data in top squares and
 * swipeable bottom pages, and drives a sync chain between the cloud web service and a connected
 * band. startSyncing first downloads the latest cloud files. When that download completes, the
 * band is connected or its data synced. When the band sync ends, collected files are uploaded.
 * When the upload completes, one extra old-days cloud download runs until a stored flag is set,
 * then the UI returns to its idle state. mIsCloudSyncing and the static gIsFirstSyncing flag tie
 * these steps together. Most view updates go through runOnUiThread or mHandler so listener
 * callbacks can call them.
 */
package com.quadador.magellanactive.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoAlarm;
import com.quadador.magellanactive.connection.EchoBaseInterface;
import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.Alarm;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.DataLoadingManager;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Passive;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.data.Sleep;
import com.quadador.magellanactive.ui.bottompage.BottomPagesAdapter;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.settings.GoalListViewActivity;
import com.quadador.magellanactive.ui.views.BounceGridView;
import com.quadador.magellanactive.ui.views.DatePageView;
import com.quadador.magellanactive.ui.views.DatePickerDialog;
import com.quadador.magellanactive.ui.views.EchoDeviceListAdapter;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;
import com.quadador.magellanactive.ui.views.TopSquaresAdapter;
import com.quadador.magellanactive.utilities.DateFormatter;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.quadador.magellanactive.webservice.ActiveWebService;
import com.quadador.magellanactive.webservice.ActiveWebServiceWrapper;
import com.viewpagerindicator.CirclePageIndicator;
import com.ralrevio.connector.capabilities.EchoFitAlarms;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Handles clicks from the action bar settings and sync buttons and from the day/month buttons, and
 * item clicks from the found-devices list. It talks to the band only through the EchoService
 * handed over by the base class.
 */
public class DashboardActivity extends EchoServiceActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private static final String TAG = "echo_" + DashboardActivity.class.getSimpleName();

	/**
	 * Intent extra holding the dashboard date as epoch milliseconds, read with getLong on every
	 * resume.
	 */
	public static final String EXTRA_DASHBOARD_DATE = "com.quadador.magellanactive.ui.DashboardActivity.date";
	/**
	 * Intent extra holding the bottom pager index to show, read with getInt on every resume.
	 */
	public static final String EXTRA_DASHBOARD_PAGE_INDEX = "com.quadador.magellanactive.ui.DashboardActivity.page_index";

	/**
	 * Key in the default shared preferences. Once set to true, an upload completion ends the sync
	 * instead of starting the old-days cloud download.
	 */
	private static final String PREF_IS_OLD_DAYS_CLOUD_SYNC_COMPLETED = "old_days_cloud_sync_completed";
	/**
	 * Request code for the firmware update screen; its result is only logged.
	 */
	private static final int REQUEST_FIRMWARE_UPDATE = 21;
	/**
	 * Request code whose RESULT_OK pushes the profile, goals and then data to the band again.
	 */
	private static final int SYNC_GOAL = 255;
	private static final int WAIT_SERVICE_TIMEOUT = 1000;
	private static final int SHOW_MESSAGE_TIMEOUT = 2000;
	/**
	 * Delay in milliseconds between the profile, goals and data steps sent to a band, and before
	 * the sync chain continues after a rejected connection.
	 */
	private static final int SYNC_DEVICE_INTERVAL = 2000;
	/**
	 * The three cloud file name formats are told apart only by length: 15 characters for activity,
	 * 8 for passive and 13 for sleep names.
	 */
	private static final String CLOUD_ACTIVITY_FILE_NAME_FORMAT = "yyyyMMdd-HHmmss";
	/**
	 * Passive names carry no time of day and are parsed in UTC.
	 */
	private static final String CLOUD_PASSIVE_FILE_NAME_PORMAT = "yyyyMMdd";
	/**
	 * Sleep names are parsed in UTC as well.
	 */
	private static final String CLOUD_SLEEP_FILE_NAME_FORMAT = "yyyyMMdd-HHmm";
	/**
	 * Token passed to the web service when none is stored under "token" in the "active"
	 * preferences.
	 */
	private static final String DEFAULT_TOKEN = "YOUR_DEFAULT_TOKEN";

	private MySlidingMenu mSlidingMenu;
	/**
	 * Created with the activity on the main thread, so every posted step runs there. onDestroy
	 * clears all its pending steps.
	 */
	private Handler mHandler = new Handler();
	private ActionBar mActionBar = null;
	private DatePageView mDatePageView = null;
	private DatePickerDialog mDatePickerDialog = null;
	private ImageView mSyncBtn = null;
	private ProgressBar mSyncProgress = null;
	private TextView mBtnConnect = null;
	private ListView mFoundDevsListView = null;
	private EchoDeviceListAdapter mFoundDevsListAdapter = null;
	private TopSquaresAdapter mTopSquaresAdapter = null;
	private ViewPager mBottomPages = null;
	private CirclePageIndicator mBottomPagesIndicator = null;
	private BottomPagesAdapter mBottomPagesAdapter = null;
	private LinearLayout mDateButtonGroup = null;
	private Button mDayButton = null;
	private Button mMonthButton = null;

	/**
	 * Built once and reused, so repeated connection errors show the same dialog rather than
	 * stacking new ones. It is dismissed when a device starts loading its configuration or is
	 * found connected on resume.
	 */
	private AlertDialog mConnectionErrorAlert = null;
	private LocationManager mLocationManger = null;
	/**
	 * Stays null until the date page view reports a selection. While it is null, no synced file
	 * counts as being on the current day.
	 */
	private Date mSelectedDate = null;
	/**
	 * Set by onServiceAttached and cleared by onServiceDetached. Every device call checks it, or
	 * its getter, for null first.
	 */
	private EchoService mEchoService;
	private ActiveWebServiceWrapper mWebServiceWrapper = null; 
	/**
	 * Static, so it is shared by all instances. The first resume after it is true starts a full
	 * sync and clears it. onDestroy sets it back so the next dashboard instance syncs again.
	 */
	private static boolean gIsFirstSyncing = true;
	/**
	 * True from startSyncing until processSyncingCompleted. It decides whether the end of a band
	 * sync leads to a cloud upload.
	 */
	private boolean mIsCloudSyncing = false;
	/**
	 * Public flag other screens can set. While true, each resume sends the stored profile to the
	 * web service.
	 */
	public static boolean gNeedUploadUserProfile = false;

	/**
	 * Replaced in full by each scan result. onItemClick indexes it by list row position, so its
	 * order must match what the device list shows.
	 */
	private ArrayList<EchoDevice> mFoundDevsList = new ArrayList<EchoDevice>();
	
	private ViewPager.OnPageChangeListener mOnBottomPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Page changes rebuild the adapter's pages through notifyDataSetChanged.
			updateViewAfterPageIndexChanged();
			// the date buttons are hidden on the last bottom page
			mDateButtonGroup.setVisibility((position == 4)?View.INVISIBLE:View.VISIBLE);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	private DatePageView.OnDateItemChangeListener mOnDateItemChangeListener = new com.quadador.magellanactive.ui.views.DatePageView.OnDateItemChangeListener() {
		@Override
		public void onDateItemSelected(Date date) {
			updateViewAfterDateChanged(date);
		}
	};
	
	private DatePageView.OnDatePageClickListener mOnDatePageClickListener = new com.quadador.magellanactive.ui.views.DatePageView.OnDatePageClickListener() {
		
		@Override
		public void onDatePagerClick() {
			// Tapping the date strip toggles the picker. If the picker is already added it is
			// closed; otherwise it opens seeded with the current selected date.
			if (mDatePickerDialog.isAdded()) {
				mDatePickerDialog.dismiss();
			} else {
				mDatePickerDialog.setSelectedDate(mSelectedDate);
				mDatePickerDialog.show(getSupportFragmentManager(), "date");
			}
		}
	};
	
	private DatePickerDialog.OnDatePickerClickListener mOnDatePickerClickListener = new com.quadador.magellanactive.ui.views.DatePickerDialog.OnDatePickerClickListener() {
		@Override
		public void onCancelClick() {
			mDatePickerDialog.dismiss();
		}
		@Override
		public void onAcceptClick(Date date) {
			Log.d(TAG, "onAcceptClick selected date " + date);
			// The accepted date is applied to the date page view rather than straight to
			// mSelectedDate, so the adapters are updated only through the date view's own
			// selection listener.
			mDatePageView.setCurrentItem(date);
			mDatePickerDialog.dismiss();
		}
	};
	
	private LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location loc) {
			// Both GPS and network updates share this listener, so the first non-null fix from
			// either provider is stored. removeUpdates then stops both, and only one fix is used
			// per activity instance.
			if (loc != null) {
				Log.d(TAG, "onLocationChanged: latitude " + loc.getLatitude() + ", longitude " + loc.getLongitude());
				DataLoadingManager.get(DashboardActivity.this).updateLocation(loc);
				updateViewAfterLocationChanged();
				mLocationManger.removeUpdates(mLocationListener);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	private DialogInterface.OnClickListener mFirmwareUpdateConfirmAlertOnClickerListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button carries the Update caption and starts the firmware screen. Skip
			// is the positive button and has no listener.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				Log.d(TAG, "start Firmware Update Activity");
				Intent i = new Intent(getBaseContext(), FirmwareUpdateActivity.class);
				startActivityForResult(i, REQUEST_FIRMWARE_UPDATE);
			}
		}
	};

	/**
	 * The error and help dialogs form a chain. Help on the error alert opens the help dialog. Next
	 * moves on to the remove-phone and then the remove-watch steps, and Back goes one step back
	 * each time.
	 */
	private DialogInterface.OnClickListener mConnectionErrorAlertOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				showErrorHelpAlert();
			}
		}
	};
	
	private DialogInterface.OnClickListener mHelpAlertOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				showConnectionErrorAlert();
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				showHelpRemovePhoneAlert();
			}
		}
	};
	
	private DialogInterface.OnClickListener mHelpRemovePhoneAlertOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				showErrorHelpAlert();
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				showHelpRemoveWatchAlert();
			}
		}
	};
	
	private DialogInterface.OnClickListener mHelpRemoveWatchAlertOnClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				showHelpRemovePhoneAlert();
			}
		}
	};
	
	/**
	 * Profile upload and download replies are only logged.
	 */
	private ActiveWebService.UserInfoResponseListener mUserInfoListener = new ActiveWebService.UserInfoResponseListener() {
		@Override
		public void onSetUserInfo(boolean success) {
			Log.d(TAG, "Set user info success: " + success);
		}
		
		@Override
		public void onGetUserInfo(Profile userInfo) {
			Log.d(TAG, "Get user info: " + userInfo);
		}
	};
	
	/**
	 * Cloud listener that moves the sync chain forward. Download completion leads to the band
	 * step, and upload completion leads to the old-days download or the end.
	 */
	private ActiveWebService.FitnessInfoResponseListener mFitnessInfoResponseListener = 
			new ActiveWebService.FitnessInfoResponseListener() {
		@Override
		public void onFileDownloadStatusChanged(String fileName, ActiveWebService.CloudFileType cloudFileType, 
				ActiveWebService.FileDownloadStatus status, boolean isOldDaysSyncing) {
			String message;
			switch (status) {
			case CloudDownloading: {
				message = getResources().getString(R.string.ID_MESSAGE_SYNC_DATA);
				updateEchoConnectButtonTitle(message, true);
				break;
			}
			case CloudDownloadError:	{
				// A null file name means the file list itself failed to download, not a single
				// file.
				if (fileName == null) {
					message = getResources().getString(R.string.ID_MESSAGE_DOWNLOAD_FILELIST_FAILURE);
				} else {
					String pattern = getResources().getString(R.string.ID_MESSAGE_DOWNLOAD_FILE_FAILURE_PATTERN);
					message = String.format(pattern, getStringOfCloudFileType(cloudFileType), fileName);
				}
				updateEchoConnectButtonTitle(message, true);
				break;
			}
			case CloudDownloaded: {
				// Each downloaded file refreshes the views if it belongs to the selected day.
				if (fileName != null) {
					updateViewAfterFileSynced(fileName);
				}
				break;
			}
			case CloudDownloadCompleted: {
				// The old-days flag from the web service decides whether this completion ends the
				// sync or continues with the band. The date range is then widened, and best info
				// is recomputed with the database update enabled.
				processCloudSynced(isOldDaysSyncing);
				updateDatePageViewAfterAllfileSynced();
				postUpdateBestInfo(true);
				break;
			}
			default:
				break;
			}
		}
		
		@Override
		public void onFileUploadStatusChanged(String fileName, ActiveWebService.CloudFileType cloudFileType, ActiveWebService.FileUploadStatus status) {
			String message;
			switch (status) {
			case CloudUploading: {
				message = getResources().getString(R.string.ID_MESSAGE_SYNC_DATA);
				updateEchoConnectButtonTitle(message, true);
				break;
			}
			case CloudUploadCompleted:
				// Leads to either the one-time old-days download or the end of the sync.
				processFilesUploaded();
				break;
			case CloudUploadError: {
				// Upload errors without a file name leave the status bar unchanged.
				if (fileName != null) {
					String pattern = getResources().getString(R.string.ID_MESSAGE_UPLOAD_FILE_FAILURE_PATTERN);
					message = String.format(pattern, getStringOfCloudFileType(cloudFileType), fileName);
					updateEchoConnectButtonTitle(message, true);
				}
				break;
			}
			default:
				break;
			}
		}
	};
    
	private EchoBaseInterface.EchoDeviceConnectionListener mEchoDeviceConnectionListener = 
			new EchoBaseInterface.EchoDeviceConnectionListener() {
		@Override
		public void onFoundDevices(List<EchoDevice> devices) {
			// The list is replaced with the scan result. If at least one device was found,
			// scanning stops and the first device is connected after a 500 ms delay.
			mFoundDevsList.clear();
			mFoundDevsList.addAll(devices);
			Log.d(TAG, "onFoundDevices, count:" + mFoundDevsList.size());
			if (mFoundDevsList.size() > 0) {
				stopScanning();

                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        connectDevice(mFoundDevsList.get(0));
                    }
                }, 500);
			}
		}

		@Override
		public void onDeviceConnectionStatusChanged(final EchoDevice device, EchoBaseInterface.EchoConnectionStatus status, float info) {          
			String msgPattern;
			String msg;
			switch (status) {
			case EchoDeviceConnected:
				// Device types 2 and 4 are ready as soon as they connect. Type 1 waits for
				// EchoDeviceConnectionStatus.EchoDeviceConfigLoaded before the same settings and
				// alarm push.
				if ((device.mDeviceType == 2) ||
						(device.mDeviceType == 4)) {
					showDeviceConnected(device.mName);
					syncSettings();
					syncAlarms();
					SharedPrefUtil.storeDeviceInfo(DashboardActivity.this.getApplicationContext(),
					        device.mDeviceName, device.mDeviceVersion, device.mDeviceSerial);
				}
				break;
			case EchoDeviceLoadingConfig:
				hideConnectionErrorAlert();
				// For type 1 the float info is shown as a whole-number progress percentage while
				// the configuration loads.
				if (device.mDeviceType == 1) {
					msgPattern = getResources().getString(R.string.ID_MESSAGE_LOADING_CONFIG_PATTERN);
					msg = String.format(msgPattern, device.mName);
					updateEchoConnectButtonTitle(msg, false);
					showSyncProgress((int)info);
				}
				break;
			case EchoDeviceConfigLoaded: {
				if (device.mDeviceType == 1) {
					// One specific reported name is shown under a fixed display name. The device
					// info is saved 5 seconds later through mHandler, so onDestroy drops it if the
					// activity closes first.
					showDeviceConnected(device.mName.equalsIgnoreCase("Boise")? "Echo Fit": device.mName);
					hideSyncProgress();
					syncSettings();
					syncAlarms();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
						    Log.d(TAG, "EchoDeviceConfigLoaded then save device name " + device.mDeviceName
						            + ", version " + device.mDeviceVersion + ", serial " + device.mDeviceSerial);
						    SharedPrefUtil.storeDeviceInfo(DashboardActivity.this.getApplicationContext(),
						            device.mDeviceName, device.mDeviceVersion, device.mDeviceSerial);
						}
					}, 5000);
				}
				break;
			}
			case EchoDeviceConnectError:
				// No break follows, so a connection error also runs the disconnected handling and
				// the sync chain still moves on to upload or completion.
				showConnectionErrorAlert();
			case EchoDeviceDisconnected:
				processDeviceSynced();
				break;
			case EchoDeviceConnectReject:
				// A rejection shows a message and the error alert, and lets the chain move on
				// after SYNC_DEVICE_INTERVAL.
				msgPattern = getResources().getString(R.string.ID_MESSAGE_REJECT_PATTERN);
				msg = String.format(msgPattern, device.mName);
				updateEchoConnectButtonTitle(msg, false);
				processDeviceSyncedDelayed();
				showConnectionErrorAlert();
				break; 
			default:
				break;
			}
		}
	};
	
	private EchoBaseInterface.EchoDeviceFWUpdateListener mEchoDeviceFWUpdateListener = new EchoBaseInterface.EchoDeviceFWUpdateListener() {
		@Override
		public void onFirmwareUpdate(EchoBaseInterface.EchoFWUpdateStatus status, float info) {
		}
		@Override
		public void onFoundFirmware(String version, String description) {
			Log.d(TAG, "onFoundFirmware version: " + version); 
			boolean mandatory = false;
			String curVersion = SharedPrefUtil.getDeviceVersion(getApplicationContext());
			// The update becomes mandatory only when a stored band version exists and
			// isVersionBefore4_0_4_5 returns true for it. With no stored version it stays
			// optional.
			if ((null != curVersion) && isVersionBefore4_0_4_5(curVersion)) {
				Log.d(TAG, "onFoundFirmware current device version is " + curVersion
						+ ", should mandatory for users to upgrade to latest Boise firmware.");
				mandatory = true;
			}
			showFirmwareUpdateConfirmAlert(version, description, mandatory);
		}
	};
	
	private EchoBaseInterface.EchoDeviceSyncDataListener mEchoDeviceSyncDataListener = new EchoBaseInterface.EchoDeviceSyncDataListener() {
		@Override
		public void onDeviceSyncStatusChanged(EchoDevice device, EchoFitFileDownload.FileInfo fileInfo, EchoBaseInterface.EchoSyncDataStatus status, float info) {
			// Callbacks without a device are ignored, and no status is shown for them.
			if (device == null) {
				Log.w(TAG, "onDeviceSyncStatusChanged, no device defined");
				return;
			}
			
			String message = null;
			switch (status) {
			case EchoDeviceSyncingFile: 
				message = getResources().getString(R.string.ID_MESSAGE_SYNC_DATA);
				updateEchoConnectButtonTitle(message, true);
				// info is a percentage and is cut to an int for the progress bar.
				showSyncProgress((int)info);
				break;
			case EchoDeviceParsingFile: 
				break;
			case EchoDeviceFileParsed: 
				// Only type 1 devices report parsed files by name, so only they trigger the
				// per-file view refresh.
				if (fileInfo != null && device.mDeviceType == 1) {
					updateViewAfterFileSynced(fileInfo.getFileName());
				}
				break;
			case EchoDeviceSyncCompleted:
				// Finishing the band sync hands over to upload or completion, and best info is
				// recomputed with the database update enabled.
				processDeviceSynced();
				postUpdateBestInfo(true);
				break;
			case EchoDeviceSyncError: {
				// Type 1 errors name the failing file, or report the file list when fileInfo is
				// null. Types 2 and 4 get a generic sync failure message.
				if (device.mDeviceType == 1) {
					if (fileInfo == null) {
						message = getResources().getString(R.string.ID_MESSAGE_DOWNLOAD_FILELIST_FAILURE);
					} else {
						String pattern = getResources().getString(R.string.ID_MESSAGE_DOWNLOAD_FILE_FAILURE_PATTERN);
						message = String.format(pattern, getStringOfWahooFitFileType(fileInfo.getFileType()), fileInfo.getFileName());
					}
				} else if ((device.mDeviceType == 2) ||
				    (device.mDeviceType == 4)) {
					message = getResources().getString(R.string.ID_MESSAGE_SYNC_DATA_FAILURE);
				}
				updateEchoConnectButtonTitle(message, true);
				break;
			}
			case EchoDeviceParserError: 
				// Parse errors are shown only for type 1 devices that report a file.
				if (fileInfo != null && device.mDeviceType == 1) {
					String pattern = getResources().getString(R.string.ID_MESSAGE_PARSE_FILE_FAILURE_PATTERN);
					message = String.format(pattern, getStringOfWahooFitFileType(fileInfo.getFileType()), fileInfo.getFileName());
					updateEchoConnectButtonTitle(message, true);
				}
				break;
			default:
				Log.e(TAG, "Unknown EchoSyncDataStatus");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are built before the web service and location requests, because their callbacks
		// update those views.
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.activity_dashboard);
		initView();
		initWebService();
		createLocationRequest();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// clear all the ui listener
		if (mHandler != null) {
			// Pending delayed sync steps are dropped first, so none of them runs against a
			// destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mBottomPagesIndicator != null) {
			mBottomPagesIndicator.setOnPageChangeListener(null);
		}
		if (mBottomPages != null) {
			mBottomPages.setOnPageChangeListener(null);
		}
		if (mDatePageView != null) {
			mDatePageView.setOnDateItemChangeListener(null);
			mDatePageView.setOnDatePageClickListener(null);
		}		
		if (mLocationListener != null) {
			mLocationManger.removeUpdates(mLocationListener); 
		}
		// The band is disconnected and listeners are removed while mEchoService may still be set.
		// The web service is then deinitialised, and the first-sync flag is reset for the next
		// instance.
		disconnectDevice();

		if (mEchoService != null) {
			mEchoService.removeConnectionListener(mEchoDeviceConnectionListener);
			mEchoService.setFWUpdateListener(null);
			mEchoService.setDataSyncListener(null);
		}
		destroyWebService();
		gIsFirstSyncing = true;
		super.onDestroy();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Runs first, because it may start the first sync. The later steps then refresh the views
		// from intent extras, goal changes and best info, the last without a database update.
		resumeEchoService();
		updateViewBaseOnExtra();
		updateViewAfterGoalChanged();
		updateSlidingMenu();
		postUpdateBestInfo(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		// Only scanning stops on pause; an existing band connection is kept.
		stopScanning();
	}

	@Override
	protected void onServiceAttached(EchoService echoService) {
		mEchoService = echoService;
		// The connection and firmware listeners are registered here. The data sync listener is
		// attached only when a data sync starts.
		mEchoService.addConnectionListener(mEchoDeviceConnectionListener);
		mEchoService.setFWUpdateListener(mEchoDeviceFWUpdateListener);
	}

	@Override
	protected void onServiceDetached() {
		mEchoService = null;
	}
	
	private void initActionBar() {
		// The custom action bar view holds the settings button, the sync button and the date page
		// view, so it must be inflated before those are looked up.
		mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_dashboard);
    	mActionBar.getCustomView().findViewById(R.id.menu_settings).setOnClickListener(DashboardActivity.this);
		mSyncBtn = (ImageView)mActionBar.getCustomView().findViewById(R.id.sync_button);
		mSyncBtn.setOnClickListener(DashboardActivity.this);
		mDatePageView = (DatePageView)mActionBar.getCustomView().findViewById(R.id.datePageView);
		mDatePageView.setFragmentManager(getSupportFragmentManager());
		mDatePageView.setOnDateItemChangeListener(mOnDateItemChangeListener);
		mDatePageView.setOnDatePageClickListener(mOnDatePageClickListener);
	}
	
	private void initSlidingMenu() {
        // Selecting the item that is already current only closes the menu; other items are not
        // handled here.
        mSlidingMenu = new MySlidingMenu(this, new SlidingMenuFragment.OnMenuItemClickListener() {
			@Override
			public void onClickMenuSameItem(int index) {
				mSlidingMenu.toggle();
			}
			@Override
			public void onClickMenuNotSameItem(int index) {
			}
		});		
	}
	
	private void updateSlidingMenu() {
		// The menu is closed on each resume, and item 1 is marked selected if the container holds
		// the menu fragment.
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.toggle();
		}      
		Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
		if ((menuFragment != null) && (menuFragment instanceof SlidingMenuFragment)) {
			((SlidingMenuFragment)menuFragment).updateSelectedIndex(1);
		}
	}
	
	private void initView() {

		initActionBar();
		initSlidingMenu();
		
		mBtnConnect = (TextView)findViewById(R.id.btnConnect); 
		mFoundDevsListView = (ListView)findViewById(R.id.listFoundDevices);
		mFoundDevsListAdapter = new EchoDeviceListAdapter(getApplicationContext());
		mFoundDevsListView.setAdapter(mFoundDevsListAdapter);
		mFoundDevsListView.setOnItemClickListener(this);
		
        BounceGridView topSquares = (BounceGridView) findViewById(R.id.topSquares);
        mTopSquaresAdapter = new TopSquaresAdapter(this);
        topSquares.setAdapter(mTopSquaresAdapter);
		
        mBottomPages = (ViewPager) findViewById(R.id.dashboard_bottomPages);
		// The bottom pages start at today with interval type 0, which is the day view.
		mBottomPagesAdapter = new BottomPagesAdapter(this, getSupportFragmentManager(), new Date(), 0);
		mBottomPages.setAdapter(mBottomPagesAdapter);
 
		mSyncProgress = (ProgressBar)findViewById(R.id.progressSync);
		
		mBottomPagesIndicator = (CirclePageIndicator) findViewById(R.id.dashboard_bottomPagesIndicator);
		mBottomPagesIndicator.setViewPager(mBottomPages);
		mBottomPagesIndicator.setOnPageChangeListener(mOnBottomPageChangeListener);
		
		mDateButtonGroup = (LinearLayout) findViewById(R.id.dashboard_dateButtonGroup);
		mDayButton = (Button) findViewById(R.id.dashboard_bottomPagesDayButton);
		mMonthButton = (Button) findViewById(R.id.dashboard_bottomPagesMonthButton);
		mDayButton.setOnClickListener(DashboardActivity.this);
		mMonthButton.setOnClickListener(DashboardActivity.this);
		// the tags carry the interval type: 0 for day, 1 for month
		mDayButton.setTag(Integer.valueOf(0));
		mMonthButton.setTag(Integer.valueOf(1));
		
		// The picker must exist before updateDatePageView, which sets its minimum and maximum
		// dates.
		mDatePickerDialog = new DatePickerDialog(); 
		mDatePickerDialog.setOnDatePickerClickListener(mOnDatePickerClickListener);
		updateDatePageView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps the newest intent so the next onResume applies its date and page extras.
		setIntent(intent);
	}
	
	private void updateViewBaseOnExtra() {
		// Set current date and index of bottom pages while get them from extra.
		
		Bundle extray = getIntent().getExtras();
		if (extray != null) {
			// Extras stay on the stored intent, so each resume applies the same date and page
			// again until a new intent replaces it.
			if(getIntent().hasExtra(EXTRA_DASHBOARD_DATE)) {
				Date date = new Date(extray.getLong(EXTRA_DASHBOARD_DATE));
				Log.d(TAG, "onResume: set current date " + date);
				mDatePageView.setCurrentItem(date);
			}
			if(getIntent().hasExtra(EXTRA_DASHBOARD_PAGE_INDEX)) {
				int index = extray.getInt(EXTRA_DASHBOARD_PAGE_INDEX);
				Log.d(TAG, "onResume: set current page index " + index);
				mBottomPages.setCurrentItem(index);
			}
		}
	}
	
	private void updateViewAfterGoalChanged() {
		// Static flag set by the goal list screen and consumed here. The goals are pushed to the
		// band, cached data is cleared and both adapters reload.
		if (GoalListViewActivity.gGoalChanged) {
			GoalListViewActivity.gGoalChanged = false;
			Log.d(TAG, "updateViewAfterGoalChanged");
			syncSettings();
			DataLoadingManager.get(this).clearBuffer();
			mTopSquaresAdapter.notifyDataSetChanged();
			mBottomPagesAdapter.notifyDataSetChanged();
		}
	}

	private void updateViewAfterFileSynced(final String fileName) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				// The data cache is always cleared, because any synced file may change stored
				// totals. The adapters reload only when the file's day is the selected one. The
				// date range is refreshed each time, because new data may start earlier.
				DataLoadingManager.get(DashboardActivity.this).clearBuffer();
				if (isSyncedFileSameDayWithCurrent(fileName)) {
					mTopSquaresAdapter.notifyDataSetChanged();
					mBottomPagesAdapter.notifyDataSetChanged();
				}
				updateDatePageView();
	        } 
	    });
	}

	private boolean isSyncedFileSameDayWithCurrent(final String fileName) {
		boolean result = false;
		String fileFormat = null;
		String timeZone = null;
    	// The format is chosen by the length of the name, so a name of any other length returns
    	// false without parsing.
    	if (fileName.length() == CLOUD_ACTIVITY_FILE_NAME_FORMAT.length()) {
    		fileFormat = CLOUD_ACTIVITY_FILE_NAME_FORMAT;
    	} else if (fileName.length() == CLOUD_PASSIVE_FILE_NAME_PORMAT.length()) {
    		fileFormat = CLOUD_PASSIVE_FILE_NAME_PORMAT;
    		timeZone = "UTC";
    	} else if (fileName.length() == CLOUD_SLEEP_FILE_NAME_FORMAT.length()) {
    		fileFormat = CLOUD_SLEEP_FILE_NAME_FORMAT;
    		timeZone = "UTC";
    	}
    	
		if (fileFormat != null) {
			SimpleDateFormat formatter = new SimpleDateFormat(fileFormat);
			if (timeZone != null) {
				formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
			}
			Date date;
			try {
				// Activity names are parsed in the device's default time zone, passive and sleep
				// names in UTC. A parse failure is logged and the method returns false.
				date = formatter.parse(fileName);
				if ((date != null) && (mSelectedDate != null)) {
					result = DateFormatter.isSameDay(date, mSelectedDate);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private void updateDatePageViewAfterAllfileSynced() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	updateDatePageView();
	        }
        });
	}
	
	private void updateDatePageView() {
		// The selectable range runs from the earliest stored record to now, and is applied to both
		// the date strip and the picker.
		Date start = getEarliestDatabaseDate();
		Date end = new Date();
		mDatePageView.updateDate(start, end);
		mDatePickerDialog.setMinDate(start);
		mDatePickerDialog.setMaxDate(end);
	}
	
	private void updateViewAfterDateChanged(Date date) {
		// Stored first, so later same-day checks and the picker use the new date.
		mSelectedDate = date;
		mBottomPagesAdapter.notifyDateChanged(date);
		mTopSquaresAdapter.notifyDateChanged(date);
	}
	
	private void updateViewAfterPageIndexChanged() {
		mBottomPagesAdapter.notifyDataSetChanged();
	}
	
	private void updateViewAfterIntervalTypeChanged(int intervalType) {		
		// intervalType comes from the button tag: 0 for day and 1 for month.
		mBottomPagesAdapter.notifyDateIntervalChanged(intervalType);
	}
	
	private void updateViewAfterLocationChanged() {
		mBottomPagesAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posted to mHandler, so it runs on the main thread. The top squares reload only when
	 * updateBestInfo returns true.
	 */
	private void postUpdateBestInfo(final boolean shouldUpdateDatabase) {
        // Callers pass true after a cloud or band sync finishes and false on resume.
        mHandler.post(new Runnable() {
            public void run() {
                if(DataLoadingManager.get(DashboardActivity.this).updateBestInfo(shouldUpdateDatabase)) {
                    mTopSquaresAdapter.notifyDataSetChanged();
                }
            }
        });
	}
	
	private void processMenuBtnClicked() {
		mSlidingMenu.showMenu(); 
	}
	
	private void processSyncBtnClicked() {
       	startSyncing();
	}
	
	private void processDateGroupBtnClicked(int intervalType) {
		updateViewAfterIntervalTypeChanged(intervalType);
		// Swaps the selected and unselected backgrounds and text colours between the two halves of
		// the button group.
		if (intervalType == 0) {
			mDayButton.setBackground(getResources().getDrawable(R.drawable.button_left_corner_selected));
			mMonthButton.setBackground(getResources().getDrawable(R.drawable.button_right_corner_unselected));
			mDayButton.setTextColor(getResources().getColor(R.color.date_button_group_selected_txt));
			mMonthButton.setTextColor(getResources().getColor(R.color.date_button_group_unselected_txt));
		} else {
			mDayButton.setBackground(getResources().getDrawable(R.drawable.button_left_corner_unselected));
			mMonthButton.setBackground(getResources().getDrawable(R.drawable.button_right_corner_selected));
			mDayButton.setTextColor(getResources().getColor(R.color.date_button_group_unselected_txt));
			mMonthButton.setTextColor(getResources().getColor(R.color.date_button_group_selected_txt));
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sync_button) {
			processSyncBtnClicked();
		} else if (id == R.id.menu_settings) {
			processMenuBtnClicked();
		} else if ((id == R.id.dashboard_bottomPagesDayButton) || (id == R.id.dashboard_bottomPagesMonthButton)){
			// Only the day and month buttons carry an Integer tag, so the cast is limited to these
			// two ids.
			processDateGroupBtnClicked((Integer) v.getTag());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		if (parent.getId() == R.id.listFoundDevices) {
			// Scanning stops before the connection request, and the row position selects the entry
			// in mFoundDevsList.
			stopScanning();	
			connectDevice(mFoundDevsList.get(pos));
			hideFoundDevsList();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_FIRMWARE_UPDATE:
			Log.d(TAG, "REQUEST_FIRMWARE_UPDATE onActivityResult " + resultCode);
			break;
		case SYNC_GOAL:
			Log.d(TAG, "REQUEST_SYNC_GOAL onActivityResult " + resultCode);
			// Only a successful result pushes settings to the band again.
			if (resultCode == RESULT_OK) {
				syncSettings();
			}
			break;
		default:
			break;
		}
	}
	
	private void createLocationRequest() {
		mLocationManger = (LocationManager)getSystemService(LOCATION_SERVICE); 
		// Zero minimum time and distance on both providers asks for the first fix as soon as
		// possible. The listener removes itself after one fix.
		mLocationManger.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mLocationListener);  
		mLocationManger.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, mLocationListener);
	}
	
	/**
	 * Marshals the change to the main thread, so sync callbacks can call it directly.
	 */
	private void setSyncBtnEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            public void run() {
            	mSyncBtn.setEnabled(enabled);
            }
        });
	}

	private void setSyncBtnConnected(final boolean isConnected) {
        runOnUiThread(new Runnable() {
            public void run() {
            	// Only the icon changes; whether the button is enabled is handled by
            	// setSyncBtnEnabled.
            	if (isConnected) {
            		mSyncBtn.setImageResource(R.drawable.ic_sync_connected);
            	} else {
            		mSyncBtn.setImageResource(R.drawable.ic_sync_disconnected);
            	}
            }
        });
	}
	
	private void showSyncProgress(final int percentage) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				mSyncProgress.setVisibility(View.VISIBLE);
				// percentage is expected in the progress bar's range; values outside it are not
				// clamped here.
				mSyncProgress.setProgress(percentage);
	        } 
	    });
	}
	
	private void hideSyncProgress() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				mSyncProgress.setVisibility(View.GONE);
	        } 
	    });
	}
	
	private void showEchoConnectButton() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				mBtnConnect.setVisibility(View.VISIBLE);
				// Showing the status bar also hides the found-devices list, so only one of them is
				// visible.
				hideFoundDevsList();
	        } 
	    });
	}

	private void updateEchoConnectButtonTitle(final String title, final boolean isSyncing) {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				int fontId = R.color.connbar_disconnected_font;
				int backId = R.color.connbar_disconnected_bg;
				// Colour priority is syncing first, then connected if the service reports a
				// connected device, then disconnected.
				if (isSyncing) {
					fontId = R.color.connbar_syncing_font;
					backId = R.color.connbar_syncing_bg;
				} else if ((getEchoService() != null) && 
						getEchoService().hasConnectedDevice()) {
					fontId = R.color.connbar_connected_font;
					backId = R.color.connbar_connected_bg;
				}
				mBtnConnect.setTextColor(getResources().getColor(fontId));
				mBtnConnect.setText(title);
				mBtnConnect.setBackgroundColor(getResources().getColor(backId));
			}
	    });
	}
	
	private void hideEchoConnectButton() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
				mBtnConnect.setVisibility(View.GONE);
		   		// Hiding the status bar marks the sync icon as connected and hides progress, so
		   		// callers use it only when a device is connected.
		   		setSyncBtnConnected(true);
		   		hideSyncProgress();
	        } 
	    });
	}
	
	private void showDeviceNoConnected() {
		// Shows the status bar with the connect prompt, the disconnected icon and no progress.
		showEchoConnectButton();
		updateEchoConnectButtonTitle(getResources().getString(R.string.ID_MESSAGE_TOCONNECT), false);
   		setSyncBtnConnected(false); 
   		hideSyncProgress();
	}
			
	private void showDeviceConnected(String name) {
		// The connected message is formatted from a string resource that takes the device name.
		String msgPattern = getResources().getString(R.string.ID_MESSAGE_CONNECTED_PATTERN);
		String msg = String.format(msgPattern, name);		
   		updateEchoConnectButtonTitle(msg, false);
   		setSyncBtnConnected(true);
	}

	private void showFoundDevsList() {
        runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    		mFoundDevsListView.setVisibility(View.VISIBLE);
	    		mFoundDevsListAdapter.updateDeviceList(mFoundDevsList);
	        } 
	    });
	}
	
	private void hideFoundDevsList() {
		runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	    		mFoundDevsListView.setVisibility(View.GONE);
	        } 
	    });
	}

	private void showFirmwareUpdateConfirmAlert(final String fwVersion, final String fwDescription, final boolean isMandatory) {
		String fwUpdateDesc = SharedPrefUtil.parseFirmwareDescription(fwDescription);
		String infoPattern = getResources().getString(R.string.ID_MESSAGE_FWUPDATE_FWINFO_PATTERN);
		String message = String.format(infoPattern, fwVersion, fwUpdateDesc);
		// For a mandatory update the skip caption is null, so the dialog gets no skip button.
		// Being non-cancelable, it can then be closed only through Update.
		String skipText = (isMandatory)?null:getResources().getString(R.string.ID_CAPTION_SKIP);

		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ID_CAPTION_FWUPDATE_TITLE)
			.setMessage(message)
			.setNegativeButton(R.string.ID_CAPTION_UPDATE, mFirmwareUpdateConfirmAlertOnClickerListener)
			.setPositiveButton(skipText, null)
			.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();		
	}
	
	private void showConnectionErrorAlert() {
		
		// Built once and reused; OK closes it, and Help starts the help dialog chain.
		if (mConnectionErrorAlert == null) {
			mConnectionErrorAlert = new AlertDialog.Builder(this)
				.setMessage(R.string.ID_HELPGUIDER_MSG_CONNECTION_ERROR)
				.setNegativeButton(android.R.string.ok, mConnectionErrorAlertOnClickListener)
				.setPositiveButton(R.string.ID_HELPGUIDER_TITLE_HELP, mConnectionErrorAlertOnClickListener)
				.create();
		}
		
		mConnectionErrorAlert.show();
	}
	
	private void hideConnectionErrorAlert() {
		if ((mConnectionErrorAlert != null) && mConnectionErrorAlert.isShowing()) {
			mConnectionErrorAlert.dismiss();
		}
	}
	
	private void showErrorHelpAlert() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ID_HELPGUIDER_TITLE_HELP)
			.setMessage(R.string.ID_HELPGUIDER_MSG_HELP)
			.setNegativeButton(R.string.ID_CAPTION_BACK, mHelpAlertOnClickListener)
			.setPositiveButton(R.string.ID_NEXT_TITLE, mHelpAlertOnClickListener)
			.create();
		
		dialog.show();
	}
	
	private void showHelpRemovePhoneAlert() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ID_HELPGUIDER_TITLE_REMOVEPHONE)
			.setMessage(R.string.ID_HELPGUIDER_MSG_REMOVEPHONE)
			.setNegativeButton(R.string.ID_CAPTION_BACK, mHelpRemovePhoneAlertOnClickListener)
			.setPositiveButton(R.string.ID_NEXT_TITLE, mHelpRemovePhoneAlertOnClickListener)
			.create();
		
		dialog.show();
	}
	
	private void showHelpRemoveWatchAlert() {
		AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.ID_HELPGUIDER_TITLE_REMOVEWATCH)
			.setMessage(R.string.ID_HELPGUIDER_MSG_REMOVEWATCH)
			.setNegativeButton(R.string.ID_CAPTION_BACK, mHelpRemoveWatchAlertOnClickListener)
			.setPositiveButton(android.R.string.ok, mHelpRemoveWatchAlertOnClickListener)
			.create();
		
		dialog.show();
	}
	
	private void processSyncingCompleted() {
		Log.d(TAG, "processSyncingCompleted");
		// Clearing mIsCloudSyncing and enabling the sync button end the chain. The status bar then
		// shows either the connected state or the connect prompt.
		mIsCloudSyncing = false;
		setSyncBtnEnabled(true); 
		EchoService service = getEchoService();
		if ((service != null) && service.hasConnectedDevice()) {
			hideEchoConnectButton();
		} else {
			showDeviceNoConnected();
		}
	} 
	
	
	private boolean startFirstSyncing() {
		boolean started = false;
		// Returns true only when this call started the sync. The static flag makes that happen
		// once until onDestroy resets it.
		if (gIsFirstSyncing) {
			gIsFirstSyncing = false;
			startSyncing();
			started = true;
		}
		return started;
	}
	
	
	private void startSyncing() {
		Log.d(TAG, "startSyncing");
       	setSyncBtnEnabled(false);
       	hideSyncProgress();
		showEchoConnectButton();
		// Set before the download so that the band sync's end leads to an upload. The chain starts
		// with the latest cloud data, not the old days.
		mIsCloudSyncing = true;
       	syncWithCloud(false);
	} 

	private void processDeviceSynced() {
		Log.d(TAG, "processDeviceSynced");
        runOnUiThread(new Runnable() {
            public void run() {
            	hideSyncProgress();
            	// Called when a band sync completes or ends with a disconnect or error. Outside a
            	// running chain it only restores the idle UI.
            	if (mIsCloudSyncing) {
            		uploadFilesToCloud();
            	} else {
            		processSyncingCompleted();
            	}
            }
        });
	} 
	
	private void processDeviceSyncedDelayed() {
		// Lets a rejected connection settle for SYNC_DEVICE_INTERVAL before the chain continues.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				processDeviceSynced();
			}
		}, SYNC_DEVICE_INTERVAL);
	}
	
	private void syncWithDevice() {
		Log.d(TAG, "syncWithDevice");
		
		EchoService service = getEchoService();
		if (service != null) {
			// A connected band syncs its data directly. Otherwise a connection to the latest
			// device is requested, and the connection listener continues once it connects.
			if (service.hasConnectedDevice()) {
				syncFitnessInfo();
			} else {
				startConnectToDevice();
			}
		}
	}
	
	private void startConnectToDevice() {
		Log.d(TAG, "startConnectToDevice");
		EchoService service = getEchoService();
		if (service != null) {
			if (!service.hasConnectedDevice()) {
				// The outcome arrives later through the connection listener, not from this call.
				service.connectLatestDevice();
			} else {
				processDeviceSynced();
			}
		}
	}
	
	private void processCloudSynced(final boolean isSyncingOldDays) {
		Log.d(TAG, "processCloudSynced: syncing OldDays/Latest cloud " + isSyncingOldDays);
        runOnUiThread(new Runnable() {
            public void run() {
            	// The old-days flag is saved only after a successful old-days download, so a
            	// failure leaves it unset and it is tried again on a later sync. After the latest
            	// download the chain moves on to the band.
            	if (isSyncingOldDays) {
            		setOldDaysCloudSyncCompletedFlag();
            		processSyncingCompleted();
            	} else {
            		syncWithDevice();
            	}
            }
        });
	}
	
	private void syncWithCloud(boolean isSyncingOldDays) {
		Log.d(TAG, "syncWithCloud: old days cloud " + isSyncingOldDays);
    	// Nothing happens when the web service has been destroyed.
    	if (mWebServiceWrapper != null) {
    		mWebServiceWrapper.downloadFitnessInfo(isSyncingOldDays); 
    	}
	}

    private void setOldDaysCloudSyncCompletedFlag() {
    	// commit writes at once, so the flag holds even if the process ends right after.
    	PreferenceManager.getDefaultSharedPreferences(this).edit()
        .putBoolean(PREF_IS_OLD_DAYS_CLOUD_SYNC_COMPLETED, true)
        .commit();
    }
	
	private boolean shouldSyncCloudOldDays() {
    	// The key defaults to false, so a fresh install reports that the old-days download is
    	// still needed.
    	return !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
    			PREF_IS_OLD_DAYS_CLOUD_SYNC_COMPLETED, false);
	}

	private void processFilesUploaded() {
		Log.d(TAG, "processFilesUploaded");
        runOnUiThread(new Runnable() {
            public void run() {
            	if (shouldSyncCloudOldDays()) {
            		Log.d(TAG, "should sync old days cloud");
            		syncWithCloud(true);
            	} else {
            		Log.d(TAG, "old days cloud already synced before");
            		processSyncingCompleted();
            	}
            }
        });
	} 
	
	private void uploadFilesToCloud() {
		Log.d(TAG, "uploadFilesToCloud");
		// Completion arrives through onFileUploadStatusChanged.
		if (mWebServiceWrapper != null) {
			mWebServiceWrapper.uploadFitnessInfo();
		}
	}
	
	private void uploadUserProfileToCloud()
	{
		// Runs on each resume while the flag is set. The profile is read from the database for the
		// current user.
		if (gNeedUploadUserProfile) {
			Log.d(TAG, "uploadUserProfileToCloud");
			
			Profile profile = DBAdapter.selectProfileData(getApplicationContext(), CommProfileUIActivity.user);
			if (mWebServiceWrapper != null) {
				mWebServiceWrapper.setUserInfo(profile);
			}
		}
	} 
	
	private String getStringOfCloudFileType(ActiveWebService.CloudFileType cloudFileType) {
		String str = "";
		// Unknown types are logged and give an empty caption in the message.
		switch (cloudFileType) {
		case ActivityFile: 
			str = getResources().getString(R.string.ID_CAPTION_FIT_TYPE);
			break;
		case PassiveFile: 
			str = getResources().getString(R.string.ID_CAPTION_PASSIVE_TYPE);
			break;
		case SleepFile: 
			str = getResources().getString(R.string.ID_CAPTION_SLEEP_TYPE);
			break;
		default:
			Log.e(TAG, "Unknown CloudFileType");
			break;
		}
		
		return str;
	}

    private String getToken() {
        // Reads from the private "active" preferences with an empty default.
        String token = getSharedPreferences("active", MODE_PRIVATE)
                .getString("token", "");
        return token;
    }
	
	private void initWebService() {
		// Guarded so repeated calls keep the wrapper and its listeners that already exist.
		if (mWebServiceWrapper == null) {
			mWebServiceWrapper = new ActiveWebServiceWrapper(getApplicationContext());
			String token = getToken();
			if (token == null || token.isEmpty()) {
				token = DEFAULT_TOKEN;
			}
			mWebServiceWrapper.init(token);
			mWebServiceWrapper.setUserInfoListener(mUserInfoListener);
			mWebServiceWrapper.setFitnessInfoListener(mFitnessInfoResponseListener);
		}
	}
	
	private void destroyWebService() {
		if (mWebServiceWrapper != null) {
			// The wrapper is deinitialised, then its listeners are removed and the field is
			// cleared, so later sync steps skip the web service.
			mWebServiceWrapper.deinit();
			mWebServiceWrapper.setUserInfoListener(null);
			mWebServiceWrapper.setFitnessInfoListener(null);
			mWebServiceWrapper = null;
		}
	}
	
	private EchoService getEchoService() {
		return mEchoService;
	}

	private void resumeEchoService() {
		EchoService echoService = getEchoService();	
		
		uploadUserProfileToCloud();
		
		// When this resume starts the first sync, or no service is attached yet, the status checks
		// below are skipped.
		if (!startFirstSyncing() && (echoService != null)) {
			if (echoService.hasConnectedDevice()) {
				hideConnectionErrorAlert();
			}
			if (mIsCloudSyncing) {
				Log.d(TAG, "EchoService syncing: " + echoService.isSyncingData() + 
						" WebService syncing: " + mWebServiceWrapper.isSyncingData());
				// If neither the band nor the web service is still syncing, the stale cloud-sync
				// flag is cleared so the idle UI below can be restored.
				if (!echoService.isSyncingData() && 
						!mWebServiceWrapper.isSyncingData()) {
					mIsCloudSyncing = false;
				}
			}
			// While the service is still connecting, the sync button stays disabled and the status
			// bar is left as it is.
			if (!mIsCloudSyncing && !echoService.isSyncingData()) {
				mSyncBtn.setEnabled(true);
				if (echoService.hasConnectedDevice()) {
					hideEchoConnectButton();
				} else if (!echoService.isConnectingDevice()) {
					showDeviceNoConnected();
				} else {
					mSyncBtn.setEnabled(false);
				}
			}
		}
	}

	private boolean isVersionBefore4_0_4_5(String versionStr) {
		// Returns true unless the string matches three dot-separated numbers worth at least 45.
		// The value is major*100 + minor*10 + patch, so "0.4.5" gives 45 and returns false, while
		// "0.4.4" gives 44 and returns true. A string that does not match the pattern returns
		// false.
		boolean old = true;
		String formateStr = "^[0-9]{1,}\\.[0-9]{1,}\\.[0-9]{1,}$";
		if (Pattern.matches(formateStr, versionStr)) {
			String[] versions = versionStr.split("\\.");
			int version = Integer.valueOf(versions[0])*100 + Integer.valueOf(versions[1])*10 +
				Integer.valueOf(versions[2]);
			if (version >= 45) {
				old = false;
			}
		} else {
			old = false;
		}
		return old;
	}
		
	private void stopScanning() {
   		EchoService service = getEchoService();
		// Aborting is requested only while a scan is running.
		if ((service != null) && service.isScanning()) {
			service.abortScan();
		}		
	}

	private void checkConnectionDelayed() {
        mHandler.postDelayed(new Runnable() {
            public void run() {
            	checkConnection();
            }
        }, WAIT_SERVICE_TIMEOUT);
	}
	
	private boolean checkConnection() {
		boolean connected = false;
		EchoService service = getEchoService();
		if (service != null) {
			if (service.hasConnectedDevice()) {
				connected = true;
			} else {
				showDeviceNoConnected();
				connected = connectLatestDevice();
				if (connected) {
					updateEchoConnectButtonTitle(getResources().getString(R.string.ID_MESSAGE_SEARCHING), false);
					setSyncBtnEnabled(false);
				}
			}
		}
		return connected;
	}
	
	private boolean connectLatestDevice() {
   		EchoService service = getEchoService();
		return service != null && service.connectLatestDevice();
	}	
	
	private void connectDevice(EchoDevice device) {
   		EchoService service = getEchoService();
		// The connection result arrives through the connection listener.
		if (service != null) {
			service.connectDevice(device);
		}		
	}		

	private void disconnectDevice() {
   		// Ignored when no service is attached.
   		EchoService service = getEchoService();
		if (service != null) {
			service.disconnectDevice();
		}		
	}		
	
	private String getStringOfWahooFitFileType(EchoFitFileDownload.FileType type) {
		// Maps the band's file type to the same captions used for cloud files. Other types give an
		// empty caption.
		String typeStr = "";
		switch (type) {
		case FIT:
			typeStr = getResources().getString(R.string.ID_CAPTION_FIT_TYPE);
			break;
		case PASSIVE:
			typeStr = getResources().getString(R.string.ID_CAPTION_PASSIVE_TYPE);
			break;
		case SLEEP:
			typeStr = getResources().getString(R.string.ID_CAPTION_SLEEP_TYPE);
			break;
		default:
			break;
		}
		return typeStr;
	}

	private void syncFitnessInfo() {
		Log.d(TAG, "syncFitnessInfo");
		EchoService service = getEchoService();
		if (service != null) {
			// The data listener is attached right before the sync starts. Nothing happens if no
			// band is connected or a sync is already running.
			if (service.hasConnectedDevice() && !service.isSyncingData()) {
				service.setDataSyncListener(mEchoDeviceSyncDataListener);
	            service.syncData();
			}
		}
	}	
	
	private void syncFitnessInfoDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncFitnessInfo();
			}
		}, SYNC_DEVICE_INTERVAL);
	}

	private void syncSettings() {
		// Posted, so it runs after the current callback returns. It starts the chain profile, then
		// goals after SYNC_DEVICE_INTERVAL, then data after another interval.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				syncUserProfile();
			}
		});
	}
	
	private void syncUserProfile() {
		EchoService service = getEchoService();
		if (service != null) {
			if (service.hasConnectedDevice()) {
				Log.d(TAG, "syncUserProfile");
				Profile profile = DBAdapter.selectProfileData(getApplicationContext(), CommProfileUIActivity.user);
				// If no profile is stored, the chain stops here, so goals and data are not synced.
				if (profile == null) {
					Log.e(TAG, "Can't get current Profile");
				} else {
					service.syncUserProfile(profile);
					syncUserGoalsDelayed();
				}
			}
		}		
	}

	private void syncAlarms() {
		// Posted like syncSettings so it runs after the current callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				syncUserAlarm();
			}
		});
	}
	
	private void syncUserAlarm() {
		EchoService service = getEchoService();
		if (service != null) {
			if (service.hasConnectedDevice()) {
				Log.d(TAG, "syncUserAlarm");
				List<Alarm> alarms = DBAdapter.selectAlarmDataforUser(getBaseContext(), CommProfileUIActivity.user);

				if (alarms == null) {
					Log.e(TAG, "Can't get current alarms");
				} 
				else {
					// An empty alarm list is only logged, and nothing is sent to the band.
					if(alarms.size() == 0) {
						Log.e(TAG,"There is no alarms");
					}
					else {
						setEchoAlarms(alarms);
					}					
				}
			}
		}	
	}

	private void setEchoAlarms(List<Alarm> alarms) {
		ArrayList<EchoAlarm> listAlarm = new ArrayList<EchoAlarm>();
		EnumSet<EchoFitAlarms.DayOfWeek> repeatDays = EnumSet.noneOf(EchoFitAlarms.DayOfWeek.class);

        Log.e("elz","setEchoAlarms +++");

		for (Alarm alarm:alarms) {
			// Each alarm is marked repeating when at least one day is found in its repeat string.
			// It is enabled only when its stored value is 1.
			repeatDays = toDaysOfWeek(alarm.getRepeatdays());

		    EchoFitAlarms.Alarm echoAlarm = new EchoFitAlarms.Alarm(
					alarm.getHour(),
					alarm.getMinute(),
					repeatDays,
					!repeatDays.isEmpty(),
					((alarm.getEnabled() == 1)? true:false)
			);
			EchoAlarm alarmInfo = new EchoAlarm(echoAlarm);
			listAlarm.add(alarmInfo);
		}
		// The converted list is dropped if the service detached while it was being built.
		if(mEchoService!=null)
		{
	        Log.e("elz","set the alarm list");
		    mEchoService.setAlarmList(listAlarm);
		}
	    Log.e("elz","setEchoAlarms ---");

	}	 
	
	private EnumSet<EchoFitAlarms.DayOfWeek> toDaysOfWeek(String days)
	{
		
		EnumSet<EchoFitAlarms.DayOfWeek> result = EnumSet.noneOf(EchoFitAlarms.DayOfWeek.class);
		
		// Each day is found by looking for its localized caption inside the stored string. The day
		// is then mapped across enums by ordinal, so both enums must list the days in the same
		// order.
		if (days.contains(getStr(R.string.mon)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.MONDAY;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}

		if (days.contains(getStr(R.string.tue)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.TUESDAY;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}
		if (days.contains(getStr(R.string.wed)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.WEDNESDAY ;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}

		if (days.contains(getStr(R.string.thu)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.THURSDAY;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}
		
		if (days.contains(getStr(R.string.fri)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.FRIDAY;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}
		if (days.contains(getStr(R.string.sat)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.SATURDAY ;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}
		if (days.contains(getStr(R.string.sun)))
		{
			EchoAlarm.WeekDay m = EchoAlarm.WeekDay.SUNDAY ;
			EchoFitAlarms.DayOfWeek o = EchoFitAlarms.DayOfWeek.values()[m.ordinal()];
			result.add(o);
		}		
		
		return result;
	}
	private  CharSequence  getStr(int m)
	{
		 // Returns the localized text used for matching day captions.
		 return  getBaseContext().getResources().getText(m);
	}
	private void syncUserGoals() {
		EchoService service = getEchoService();
		if (service != null) {
			if (service.hasConnectedDevice()) {
				Log.d(TAG, "syncUserGoals");
				Goal goal = DBAdapter.selectGoalData(getApplicationContext(), CommProfileUIActivity.user);
				// If no goal is stored, the data sync step is not scheduled.
				if (goal == null) {
					Log.e(TAG, "Can't get current Goal");
				} else {
					service.syncUserGoals(goal);
					syncFitnessInfoDelayed();
				}
			}
		}		
	}
	
	private void syncUserGoalsDelayed() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				syncUserGoals();
			}
		}, SYNC_DEVICE_INTERVAL);
	}

	private Date getEarliestDatabaseDate() {
		int userId = CommProfileUIActivity.user;
		Date now = new Date();
		Active activity = DBAdapter.selectEarliestActiveData(this, userId);
		Passive passive = DBAdapter.selectEarliestPassiveData(this, userId);
		Sleep sleep = DBAdapter.selectEarliestSleepData(this, userId);
		// A missing record of any kind counts as now, so it never wins as the earliest date.
		Date activityDate = (activity == null)?now:activity.getStartTime();
		Date passiveDate = (passive == null)?now:passive.getDatetime();
		Date sleepDate = (sleep == null)?now:sleep.getEndTime();
		// Picks the earlier of activity and passive, keeping the activity date on a tie. The sleep
		// end time replaces the result only if it is strictly earlier. The winner is then passed
		// through DateFormatter.clock00.
		Date currentDate = (passiveDate.getTime() - activityDate.getTime() >= 0)?activityDate:passiveDate; 
		currentDate = (sleepDate.getTime() - currentDate.getTime() < 0)?sleepDate:currentDate;
		return DateFormatter.clock00(currentDate);
	}

}
