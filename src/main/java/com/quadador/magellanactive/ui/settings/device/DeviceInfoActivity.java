/*
 * Device screen that shows the stored sensor's name, version, serial and image, a menu of device
 * actions, and buttons to set up, reconnect or remove the sensor. onCreate sets only the layout
 * and a Handler; the views are wired in onServiceAttached once the EchoService is available, and
 * the connection listener registered there drives the connected state. markSensorConnected stores
 * mSensorConnected and refreshes the adapter, whose rows dim and disable the entries that need a
 * connection. Device details are read from SharedPrefUtil, so new data reaches the screen by
 * storing it there first and then calling updateDeviceInfoViews.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.alarm.AlarmActivity;
import com.quadador.magellanactive.connection.EchoBaseInterface;
import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.ui.ConnectionWizardActivity;
import com.quadador.magellanactive.ui.views.MySlidingMenu;
import com.quadador.magellanactive.ui.views.SlidingMenuFragment;
import com.quadador.magellanactive.utilities.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This class defines UI controls for device information view. 
 */
public class DeviceInfoActivity extends EchoServiceActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "DeviceInfoActivity";
	private static final float ALPHA_INACTIVE = 0.3f;
	/**
	 * Delay in milliseconds between a long press on the sensor image and the opening of the
	 * firmware list.
	 */
	private static final int MINIMUM_PRESS_DURATION = 3000;

	/**
	 * When true, a set-up sensor is treated as connected even if the service reports no connected
	 * device.
	 */
	private static final boolean DEBUG_NO_CONNECTION_REQUIRED = false;
	/**
	 * Number of consecutive connect errors that are retried; the sixth error in a row marks the
	 * sensor disconnected instead.
	 */
	private static final int CONNECT_ERROR_MAX_COUNT = 5;
	
	/**
	 * The four ECHOFIT_MENU arrays are parallel, one entry per menu row in order: title,
	 * destination, image and whether the row needs a connected sensor. buildDeviceMenuItems
	 * indexes all four up to the title array's length, so they must keep the same length and
	 * order.
	 */
	private static final int ECHOFIT_MENU_TITLE[] = {
		R.string.ID_DEVICE_ALARM,
		R.string.ID_DEVICE_SETTINGS,
		R.string.echofit_user_guide_title,
		R.string.ID_DEVICE_HELP
	};

	private static final Class<?> ECHOFIT_MENU_DEST[] = {
		AlarmActivity.class,
		DeviceSettingsActivity.class,
        EchoFitUserGuideActivity.class,
		DeviceHelpActivity.class
	};

	private static final int ECHOFIT_MENU_IMAGE[] = {
		R.drawable.i_alarm,
		R.drawable.i_settings,
		R.drawable.i_userguide,		
		R.drawable.i_help
	};
	
	private static final boolean ECHOFIT_MENU_CHECK_CONNECTED[] = {
	    true,
	    true,
	    false,
	    false
	};

	/**
	 * Shorter parallel menu for sensors that are not EchoFit devices; the same length and order
	 * rule applies as for the EchoFit arrays.
	 */
	private static final int ECHO_MENU_TITLE[] = {
	    R.string.ID_DEVICE_SETTINGS,
	    R.string.ID_DEVICE_HELP
	};

	private static final Class<?> ECHO_MENU_DEST[] = {
	    DeviceSettingsActivity.class,
	    DeviceHelpActivity.class
	};

	private static final int ECHO_MENU_IMAGE[] = {
	    R.drawable.i_settings,
	    R.drawable.i_help
	};
	
	private static final boolean ECHO_MENU_CHECK_CONNECTED[] = {
	    true,
	    false
	};

	private EchoService mEchoService;
	private MySlidingMenu mSlidingMenu;

    private LinearLayout mSensorExistView;
    private LinearLayout mSensorNonExistView;
    private RelativeLayout mSensorInfoView;
	private ImageView mSensorIconView;
	private TextView mSensorNameLabel;
	private TextView mSensorVersionLabel;
	private TextView mSensorSerialLabel;
	private TextView mAccessSettingsTipLabel;
	private ListView mSensorMenuListView;
	private Button mSetupSensorBtn;
	private Button mRemoveSensorBtn;
	private Button mConnectSensorBtn;
	
	private DeviceMenuAdapter mSensorMenuAdapter;
	private ArrayList<DeviceMenuItem> mSensorMenuItems;

	/**
	 * Read by the adapter's getView to decide whether rows that need a connection are enabled.
	 */
	private boolean mSensorConnected;
	/**
	 * Counts consecutive connect errors; reset to 0 on connect, on disconnect, or after giving up.
	 */
	private int mSensorConnectErrorCounter;

	private Handler mHandler;
	
	private EchoBaseInterface.EchoDeviceConnectionListener mSensorConnectionListener = new EchoBaseInterface.EchoDeviceConnectionListener() {
		
		@Override
		public void onFoundDevices(List<EchoDevice> deviceList) {
			
		}
		
		@Override
		public void onDeviceConnectionStatusChanged(final EchoDevice device,
				EchoBaseInterface.EchoConnectionStatus status, float statusWeight) {

			Log.d(TAG, "onDeviceConnectionStatusChanged "+status);

			// Each status updates the screen: errors retry through the service, disconnect and
			// connect reset the error count and set the connected state, and a loaded
			// configuration schedules saving the device details.
			switch(status) {
			case EchoDeviceConnectError:
			    mSensorConnectErrorCounter++;
			    // Trace: errors 1 to 5 each call tryToConnectSensor again; on the sixth the
			    // counter is 6, which exceeds 5, so it is reset and the sensor is marked
			    // disconnected with no further attempt.
			    if(mSensorConnectErrorCounter>CONNECT_ERROR_MAX_COUNT) {
			        mSensorConnectErrorCounter = 0;
			        markSensorConnected(false);
			    }
			    else
			        tryToConnectSensor();
				break;
			case EchoDeviceDisconnected:
				markSensorConnected(false);
				mSensorConnectErrorCounter = 0;
				break;
			case EchoDeviceConnected:
				markSensorConnected(true);
				mSensorConnectErrorCounter = 0;
				break;
			case EchoDeviceConfigLoaded:
				// The device info is read after this event, so saving waits 3000 ms, as in the
				// wizard. updateDeviceInfoViews reads from SharedPrefUtil, so the info is stored
				// before the refresh.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d(TAG, "Sensor info loaded: "+device.mDeviceName+", "+
								device.mDeviceVersion+", "+device.mDeviceSerial);
						SharedPrefUtil.storeDeviceInfo(getBaseContext(), device.mDeviceName,
								device.mDeviceVersion, device.mDeviceSerial); 
						updateDeviceInfoViews();
					}
				}, 3000);
				break;
			}
			
		}
	};

	private View.OnClickListener mConnectSensorBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// The button is dimmed, made unclickable and relabelled while searching;
			// markSensorConnected resets the label and sets its state once a connect or disconnect
			// is reported, or after the sixth connect error.
			if(!mEchoService.hasConnectedDevice()) {
				mConnectSensorBtn.setAlpha(ALPHA_INACTIVE);
				mConnectSensorBtn.setClickable(false);
				mConnectSensorBtn.setText(R.string.ID_MESSAGE_SEARCHING);
				
				tryToConnectSensor();
			}
		}
	};
	
	private View.OnClickListener mSetupSensorBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// Start Echo connection wizard
			startActivity(new Intent(getBaseContext(),
					ConnectionWizardActivity.class));
		}
	};

	private View.OnClickListener mRemoveSensorBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			showRemoveSensorAlert();
		}
	};
	
	private DialogInterface.OnClickListener mRemoveSensorAlertClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The negative button carries the yes label and the positive one cancel, so removal
			// runs only from the negative button.
			if(which==DialogInterface.BUTTON_NEGATIVE)
				tryToRemoveLatestSensor();
		}
	}; 
	
	private View.OnLongClickListener mSensorImageLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			// The firmware list opens MINIMUM_PRESS_DURATION ms after the long press fires, and
			// onDestroy clears any pending run. Returning false leaves the long press unconsumed.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Log.d(TAG, "Long click on sensor image:");
					startActivity(new Intent(getBaseContext(), FirmwareListActivity.class));
				}
			}, MINIMUM_PRESS_DURATION);
			
			return false;
		}
	};
	
	/**
	 * Custom Menu Device Item
	 */
	private static class DeviceMenuItem {

		public int mTitleResId;
		public int mImageResId;
		public Class<?> mDestActivity;
		/**
		 * When true, the row is dimmed and disabled until the sensor is connected.
		 */
		public boolean mNeedCheckConnected;

		public DeviceMenuItem(int titleResId, int imageResId, Class<?> destActivity, boolean checkConnectedStatus) {

			mTitleResId = titleResId;
			mImageResId = imageResId;
			mDestActivity = destActivity;
			mNeedCheckConnected = checkConnectedStatus;
		}
	}

	/**
	 * Custom array adapter to represent settings menu items
	 */
	private class DeviceMenuAdapter extends ArrayAdapter<DeviceMenuItem> {
		
		// Application context to resolve strings
		private Context mAppContext = null;
		
		public DeviceMenuAdapter(Context context, ArrayList<DeviceMenuItem> deviceSettings) {

			// Resource id 0 is passed because getView inflates its own row layout rather than
			// using the base adapter's.
			super(context, 0, deviceSettings);
			mAppContext = context;
		}
		
		// Override getCount method to use this array list instead
		@Override
		public int getCount() {

			// Counts the activity's current menu list, which is the same list handed to the
			// constructor in initView; 0 before that list exists.
			return (mSensorMenuItems != null) ? mSensorMenuItems.size() : 0;
		}

		// Override the getView method to bind menu item data to the row view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Check if an existing view is being reused, otherwise inflate the
			// view
			if (convertView == null) {

				// Rows are inflated only when no recycled view is given; reused rows are fully
				// rebound below, including alpha and enabled state, so state from another row does
				// not carry over.
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_device_menu, parent, false);
			}

			// Get the data item for this position
			DeviceMenuItem deviceMenu = getItem(position);

			// Set image
			ImageView imageView = (ImageView)convertView.findViewById(R.id.devicemenu_list_item_icon);
            imageView.setImageResource(deviceMenu.mImageResId);
						
			// Set title
			TextView titleTextView = (TextView) convertView
					.findViewById(R.id.devicemenu_list_item_title);
			titleTextView.setText(mAppContext.getResources().getString(deviceMenu.mTitleResId));
			
			// Set alpha
			if (deviceMenu.mNeedCheckConnected) {
				// Rows are disabled here so that onItemClick, which checks isEnabled, ignores taps
				// on them while the sensor is not connected.
				if (mSensorConnected) {
				    convertView.setAlpha(1.0f);
                    convertView.setEnabled(true);
                }
				else {
					convertView.setAlpha(ALPHA_INACTIVE);
					convertView.setEnabled(false);
				}
			}
			else {
				convertView.setAlpha(1.0f);
				convertView.setEnabled(true);
			}
			
			// Return completed view to render on screen
			return convertView;
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Set up the view
		setContentView(R.layout.activity_deviceinfo);
		
		// The Handler is created on the main thread, and it runs the delayed saving and
		// firmware-list launches there.
		mHandler = new Handler();
	}

	@Override
	protected void onDestroy() {
		// Clearing pending runs stops delayed saving, view refreshes or firmware launches after
		// the activity is gone, and removing the listener stops status callbacks into destroyed
		// views.
		if(mHandler!=null)
			mHandler.removeCallbacksAndMessages(null);
		if(mEchoService!=null)
			mEchoService.removeConnectionListener(mSensorConnectionListener);
		
		super.onDestroy();
	}

	@Override
	protected void onServiceAttached(EchoService service) {
		
		mEchoService = service;
		// The listener is added just before initView; markSensorConnected uses the views and the
		// adapter created there.
		mEchoService.addConnectionListener(mSensorConnectionListener);

		initView();
		boolean isDeviceSetup = isSensorSetup();
		markSensorSetup(isDeviceSetup);
		// Connected state is set only for a set-up sensor; otherwise mSensorConnected keeps its
		// value, false on a fresh activity, and the non-exist panel is shown.
		if(isDeviceSetup) {
			boolean hasDeviceConnected = DEBUG_NO_CONNECTION_REQUIRED || mEchoService.hasConnectedDevice();
			markSensorConnected(hasDeviceConnected);
		}
	}

	@Override
	protected void onServiceDetached() {
		
		// Methods that call mEchoService need the service attached again after this.
		mEchoService = null;
	}

	private void initView() {
		
		// Set up action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Set custom view for action bar
		actionBar.setCustomView(R.layout.actionbar_menuitem);

		// Update menu item left button
		View settingsButton = actionBar.getCustomView().findViewById(
				R.id.menu_settings);
		settingsButton.setOnClickListener(this);

		// Set title
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.title);
		title.setText(this.getResources().getString(R.string.ID_MENU_DEVICE));

		// Set up the sliding menu
		mSlidingMenu = new MySlidingMenu(this, new SlidingMenuFragment.OnMenuItemClickListener() {

			@Override
			public void onClickMenuSameItem(int selectedIndex) {
				// Choosing the current screen in the sliding menu only closes the menu; choosing
				// any other item finishes this activity.
				mSlidingMenu.toggle();
			}

			@Override
			public void onClickMenuNotSameItem(int selectedIndex) {
				finish();
			}
		});


		// Obtain data structures
		mSensorExistView = (LinearLayout) findViewById(R.id.device_existView);
		mSensorNonExistView = (LinearLayout) findViewById(R.id.device_nonExistView);
		mSensorInfoView = (RelativeLayout) findViewById(R.id.device_infoView);
		mSensorIconView = (ImageView) findViewById(R.id.device_image);
		mSensorNameLabel = (TextView) findViewById(R.id.device_name);
		mSensorVersionLabel = (TextView) findViewById(R.id.device_version);
		mSensorSerialLabel = (TextView) findViewById(R.id.device_serial);
		mSensorMenuListView = (ListView) findViewById(R.id.device_settingsListView);
		mAccessSettingsTipLabel = (TextView) findViewById(R.id.device_accessTip);
		mSetupSensorBtn = (Button) findViewById(R.id.device_setupDeviceButton);
		mRemoveSensorBtn = (Button) findViewById(R.id.device_removeDeviceButton);
		mConnectSensorBtn = (Button) findViewById(R.id.device_reconnectDeviceButton);
		
		// Decide which menu to be shown according to sensor type
		if (SharedPrefUtil.isEchoFitDevice(this)) {
		    mSensorMenuItems = buildDeviceMenuItems(ECHOFIT_MENU_TITLE, ECHOFIT_MENU_IMAGE, ECHOFIT_MENU_DEST, ECHOFIT_MENU_CHECK_CONNECTED);    
		}
		else {
		    mSensorMenuItems = buildDeviceMenuItems(ECHO_MENU_TITLE, ECHO_MENU_IMAGE, ECHO_MENU_DEST, ECHO_MENU_CHECK_CONNECTED);
		}
		
		mSensorMenuAdapter = new DeviceMenuAdapter(getApplicationContext(), mSensorMenuItems);    
		
		mSensorMenuListView.setAdapter(mSensorMenuAdapter);
		
		// Handle menu item clicks
		mSensorMenuListView.setOnItemClickListener(this);
		
		mSensorIconView.setOnLongClickListener(mSensorImageLongClickListener);
		
		mSetupSensorBtn.setText(R.string.setup_device);
		mSetupSensorBtn.setOnClickListener(mSetupSensorBtnClickListener);
		mConnectSensorBtn.setText(R.string.reconnect_device);
		mConnectSensorBtn.setOnClickListener(mConnectSensorBtnClickListener);

        mRemoveSensorBtn.setText(R.string.remove_device);
		mRemoveSensorBtn.setOnClickListener(mRemoveSensorBtnClickListener);

		updateDeviceInfoViews();
	}
	
	private void markSensorConnected(boolean connected) {
		
	    mSensorConnected = connected;
		// Connected means the info is at full opacity, the reconnect button is dimmed and not
		// clickable, and the tip is hidden; disconnected is the reverse. The adapter refresh
		// reruns getView, so the menu rows follow the new state.
		mSensorInfoView.setAlpha(connected?1.0f:ALPHA_INACTIVE);
		mConnectSensorBtn.setAlpha(connected?ALPHA_INACTIVE:1.0f);
		mConnectSensorBtn.setClickable(!connected);
		mConnectSensorBtn.setText(R.string.reconnect_device);
		mSensorMenuAdapter.notifyDataSetChanged();
		
		mAccessSettingsTipLabel.setVisibility(connected?View.INVISIBLE:View.VISIBLE);
	}
	
	private void markSensorSetup(boolean setup) {
		
	    // Exactly one of the two panels is visible: with a set-up sensor the exist view is shown,
	    // without one the prompt to set up a sensor is shown.
	    mSensorNonExistView.setVisibility(setup?View.GONE:View.VISIBLE);
        mSensorExistView.setVisibility(setup?View.VISIBLE:View.GONE);
	}
	
	private void tryToConnectSensor() {
		
	    mEchoService.connectLatestDevice();
	}
	
	private void tryToRemoveLatestSensor() {
		
		// Removal clears the service's latest device, drops the connection and deletes the stored
		// details before switching to the no-sensor panel.
		mEchoService.removeLatestDevice();
		mEchoService.disconnectDevice();
		SharedPrefUtil.deleteDeviceInfo(this);

		markSensorSetup(false);
	}
	
    private boolean isSensorSetup() {

    	boolean hasSetup = SharedPrefUtil.isDeviceSetup(this);
    	return hasSetup;
	}
    
    private void updateDeviceInfoViews() {

        String name = SharedPrefUtil.getDeviceName(this);
        String version = SharedPrefUtil.getDeviceVersion(this);
        String serial = SharedPrefUtil.getDeviceSerial(this);
        // A null stored value leaves that label's current text unchanged.
        if (name != null)         mSensorNameLabel.setText(name);
        if (version != null) {
            int verLen = version.length();
            // For display, a trailing .a is dropped only when the string is longer than two
            // characters, then 4. is prefixed. Trace: 123.a becomes 123 and then 4.123, while .a
            // on its own is kept and shows as 4..a.
            String lastTwoLetters = verLen > 2? version.substring(verLen-2) : "";
            if(lastTwoLetters.equals(".a"))
                version = version.substring(0, verLen-2);
            version = String.format("%s%s", "4.", version);
            mSensorVersionLabel.setText(version);
        }
        if (serial != null) {
            mSensorSerialLabel.setText(serial);
            // Show sensor image based on sensor type (accessory code)
            mSensorIconView.setImageResource(getEchoFitImageResId(serial));
        }
    }

    private int getEchoFitImageResId(String sn) {

        // Show sensor image based on sensor type (accessory code at serial digit 5)
        int accCode = sn.length() <= 5 ? 0 : sn.charAt(5) - '0';
        int resId = R.drawable.img_echofit_black;
        switch(accCode) {
            case 1:     resId = R.drawable.img_echofit_blue; break;
            case 3:     resId = R.drawable.img_echofit_grey; break;
            case 4:     resId = R.drawable.img_echofit_pink; break;
        }
        return resId;
    }

	private void showRemoveSensorAlert() {
    	
    	AlertDialog alert = new AlertDialog.Builder(this)
			.setTitle(R.string.remove_device)
			.setMessage(R.string.remove_device_alertMsg)
			.setNegativeButton(android.R.string.yes, mRemoveSensorAlertClickListener)
			.setPositiveButton(android.R.string.cancel, null)
			.create();
    	alert.show();
    }
	
	private ArrayList<DeviceMenuItem> buildDeviceMenuItems(int title[], int image[], Class<?> dest[], boolean needChecks[]) {
		
		ArrayList<DeviceMenuItem> list = new ArrayList<DeviceMenuItem>();
		// The loop length comes from the title array, and the other three arrays are read with the
		// same index.
		for(int i=0; i<title.length; i++) {
			DeviceMenuItem item = new DeviceMenuItem(title[i], image[i], dest[i], needChecks[i]);
			list.add(item);
		}
		return list;
	}
	
    /**
     * Handle list menu item click
     */
    public void onItemClick(AdapterView<?> parent, final View v, int position, final long id) {
    	// Disabled rows, those that need a connection while none exists, start nothing.
    	if(v.isEnabled()) {
	    	DeviceMenuItem menuItem = (DeviceMenuItem)parent.getAdapter().getItem(position);
	    	startActivity(new Intent(getBaseContext(), menuItem.mDestActivity));
	    	// The new screen slides in from the right while this one stays in place.
	    	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_keep);
    	}
    }
	
	@Override
	public void onClick(View v) {
		
		// Only the action bar's menu button is routed here, and it opens the sliding menu.
		if (v.getId() == R.id.menu_settings) {
			mSlidingMenu.showMenu();
		} 
	}
}
