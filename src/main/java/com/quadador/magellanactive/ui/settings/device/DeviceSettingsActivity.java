/*
 * Builds a device settings screen from three parallel static tables: six features (clock face,
 * time format, date format, text colour, mobile notifications, language), each holding its list of
 * options. Once the EchoService is attached, and again when the device reports its config loaded,
 * the screen reads the service's DisplayOptions, converts each value to an option position and
 * marks that option checked. Tapping a radio option converts its position back to a value, writes
 * it into the same DisplayOptions object and sends the whole object to the service. The
 * notification switch goes to setAlertsOn instead. A connect error or disconnect closes the screen
 * and unregisters the listener.
 */
package com.quadador.magellanactive.ui.settings.device;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoConnectionStatus;
import com.quadador.magellanactive.connection.EchoBaseInterface.EchoDeviceConnectionListener;
import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.connection.EchoService;
import com.quadador.magellanactive.connection.EchoServiceActivity;
import com.quadador.magellanactive.connection.WahooInterface.DisplayOptions;
import com.quadador.magellanactive.ui.settings.device.FeatureListItemAdapter.OnFeatureOptItemClickListener;
import com.quadador.magellanactive.ui.settings.device.FeatureListItemAdapter.OnFeatureSwitchCheckedChangedListener;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayDateFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayTimeFormat;
import com.ralrevio.connector.packets.dcp.response.DCPR_DateDisplayOptionsPacket.DisplayWatchFaceStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceSettingsActivity extends EchoServiceActivity implements OnFeatureOptItemClickListener, OnFeatureSwitchCheckedChangedListener {
    private static final String TAG = "DeviceSettingsActivity";

    /**
     * Option constants are positions within one feature's row of DISPLAY_FEATURES_OPTIONS; for
     * example OPTION_CLOCK_ANALOG = 2 is the third caption, the analog one.
     */
    private static final int OPTION_CLOCK_MODERN = 0x0;
    private static final int OPTION_CLOCK_TRADITION = 0x01;
    private static final int OPTION_CLOCK_ANALOG = 0x02;

    private static final int OPTION_TIMEFORMAT_12HR = 0x0;
    private static final int OPTION_TIMEFORMAT_24HR = 0x01;

    private static final int OPTION_DATEFORMAT_YMD = 0x0;
    private static final int OPTION_DATEFORMAT_MDY = 0x01;
    private static final int OPTION_DATEFORMAT_DMYH = 0x02;
    private static final int OPTION_DATEFORMAT_DMYS = 0x03;

    private static final int OPTION_TEXT_BLACK = 0x0;
    private static final int OPTION_TEXT_INVERTED = 0x01;

    private static final int OPTION_MOBILE_NOTIFICATIONS_SEND = 0x0;

    private static final int OPTION_INTERNATIONAL_LANGUAGE = 0x0;

    /**
     * Feature indices are positions both in mFeatureList and in the rows of the three tables
     * below, so reordering one table means reordering all of them and these constants.
     */
    private static final int DISPLAY_FEATURE_CLOCK_INDEX = 0x0;
    private static final int DISPLAY_FEATURE_TIMEFORMAT_INDEX = 0x01;
    private static final int DISPLAY_FEATURE_DATEFORMAT_INDEX = 0x02;
    private static final int DISPLAY_FEATURE_TEXT_INDEX = 0x03;
    private static final int DISPLAY_FEATURE_MOBILENOTIFI_INDEX = 0x04;
    private static final int DISPLAY_FEATURE_INTERNATIONAL_INDEX = 0x05;

    /**
     * Entry i here is the title whose captions are row i of DISPLAY_FEATURES_OPTIONS and whose
     * style is entry i of DISPLAY_FEATURES_STYLE.
     */
    private static final int[] DISPLAY_FEATURES_TITLE = { R.string.ID_ECHOFIT_SETTINGS_CLOCK,
            R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT,
            R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT,
            R.string.ID_ECHOFIT_SETTINGS_TEXT,
            R.string.ID_ECHOFIT_SETTINGS_MOBILENOTIFICATION,
            R.string.ID_ECHOFIT_SETTINGS_INTERNATIONAL, };

    private static final int[][] DISPLAY_FEATURES_OPTIONS = {
            { R.string.ID_ECHOFIT_SETTINGS_CLOCK_MODERN,
                    R.string.ID_ECHOFIT_SETTINGS_CLOCK_TRADITIONAL,
                    R.string.ID_ECHOFIT_SETTINGS_CLOCK_ANALOG },
            { R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT_12,
                    R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT_24 },
            { R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT_YYYYMMDD,
                    R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT_MMDDYYYY,
                    R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT_DDMMYYYY_HYPHEN,
                    R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT_DDMMYYYY_SLASH },
            { R.string.ID_ECHOFIT_SETTINGS_TEXT_BLACK,
                    R.string.ID_ECHOFIT_SETTINGS_TEXT_INVERTED },
            { R.string.ID_ECHOFIT_SETTINGS_MOBILENOTIFICATION_SEND },
            { R.string.ID_ECHOFIT_SETTINGS_INTERNATIONAL_LANGUAGE }, };

    /**
     * One style per feature, copied onto every option of that feature: the first four are radio
     * groups, notifications is a single toggle, language is a detail-text row.
     */
    private static final Option.Style[] DISPLAY_FEATURES_STYLE = {
            Option.Style.RATION_GROUP, Option.Style.RATION_GROUP,
            Option.Style.RATION_GROUP, Option.Style.RATION_GROUP,
            Option.Style.TOGGLE_BUTTON, Option.Style.DETAIL_TEXT};

    private ArrayAdapter<?> mItemAdapter = null;
    private ListView mFeatureListView = null;
    private EchoService mEchoService = null;
    /**
     * Becomes true only after the service returns non-null DisplayOptions; clicks are ignored
     * until then, so mDisplayOptions is set before a click writes into it.
     */
    private boolean mDataLoaded = false;

    private ArrayList<Feature> mFeatureList = new ArrayList<Feature>();
    /**
     * The object obtained from the service; option clicks change its fields in place and send it
     * back whole.
     */
    private DisplayOptions mDisplayOptions = null;

    /**
     * Registered in onServiceAttached and removed in clearService.
     */
    private EchoDeviceConnectionListener mSensorConnectionListener = new EchoDeviceConnectionListener() {
        @Override
        public void onFoundDevices(List<EchoDevice> deviceList) {
        }

        @Override
        public void onDeviceConnectionStatusChanged(EchoDevice sensor, EchoConnectionStatus status, float ProgressPercent) {
            switch (status) {
                // The device config may have arrived after the service attached, so the options
                // are read again here.
                case EchoDeviceConfigLoaded:
                    Log.d(TAG, "Sensor info loaded.");
                    loadDisplayOptions();
                    break;
                case EchoDeviceConnectError:
                case EchoDeviceDisconnected:
                    // onNavigateUp also unregisters this listener and finishes the activity.
                    DeviceSettingsActivity.this.onNavigateUp();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devicesettings);

        initFeatureListDataModel();
        initView();
    }

    @Override
    protected void onDestroy() {
        clearService();
        super.onDestroy();
    }

    /**
     * Reads the options right away; if the service has none yet, the EchoDeviceConfigLoaded event
     * triggers the read later.
     */
    @Override
    protected void onServiceAttached(EchoService service) {
        mEchoService = service;
        mEchoService.addConnectionListener(mSensorConnectionListener);

        loadDisplayOptions();
    }

    @Override
    protected void onServiceDetached() {
        // Only drops the reference; the listener is removed in clearService, not here.
        mEchoService = null;
    }

    /**
     * The null check means a second call does nothing, as happens when onNavigateUp runs and
     * onDestroy follows.
     */
    private void clearService() {
        if (mEchoService != null) {
            mEchoService.removeConnectionListener(mSensorConnectionListener);
            mEchoService = null;
        }
    }

    @Override
    public boolean onNavigateUp() {
        Log.d(TAG, "onNavigateUp");
        clearService();
        finish();
        return super.onNavigateUp();
    }

    /**
     * Requires mEchoService to be set. The alert switch state is copied even when no display
     * options exist yet. Otherwise every feature is mapped by its title id; the notification and
     * language features come back as 0 and updateFeatureListCheckedStatus ignores them.
     */
    private void loadDisplayOptions() {
        updateFeatureSwitchCheckedStatus(DISPLAY_FEATURE_MOBILENOTIFI_INDEX, mEchoService.isAlertsOn());

        DisplayOptions display_options = mEchoService.getDisplayOptions();
        if (display_options != null) {
            mDataLoaded = true;

            for (int feature_index = 0; feature_index < mFeatureList.size(); ++feature_index) {
                int feature_title_id = mFeatureList.get(feature_index).mTitleResId;
                int option_index = displayOptionsToIndex(display_options, feature_title_id);
                updateFeatureListCheckedStatus(feature_index, option_index);
            }

            // The list is redrawn only when options arrived; without options only the switch model
            // changed.
            mItemAdapter.notifyDataSetChanged();

            mDisplayOptions = display_options;
        }
    }

    /**
     * Sets a custom action bar title and attaches the feature adapter, with this activity
     * receiving option clicks and switch changes.
     */
    private void initView() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_action_previous_item);
        actionBar.setCustomView(R.layout.actionbar_activeinfo);

        TextView titleTV = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        titleTV.setText(getResources().getString(R.string.ID_SETTINGS_TITLE));

        final FeatureListItemAdapter itemAdapter = new FeatureListItemAdapter(this,
                R.layout.featurelist_item_view, mFeatureList);

        mFeatureListView = (ListView) findViewById(R.id.setting_displayoption);
        mFeatureListView.setAdapter(itemAdapter);

        itemAdapter.setOnFeatureOptItemClickListener(this);
        itemAdapter.setFeatureSwitchCheckedChangedListener(this);

        mItemAdapter = itemAdapter;
    }

    /**
     * Creates one Feature per title and one Option per caption, giving each option its feature's
     * style. mOptionHeight is the sum of the option heights, e.g. the clock feature adds the
     * heights of its three options.
     */
    private void initFeatureListDataModel() {
        int[] features_title = DISPLAY_FEATURES_TITLE;
        int[][] features_options_title = DISPLAY_FEATURES_OPTIONS;
        Option.Style[] features_style = DISPLAY_FEATURES_STYLE;

        for (int i = 0; i < features_title.length; ++i) {
            final Feature feature_item = new Feature();
            feature_item.mTitleResId = features_title[i];

            for (int j = 0; j < features_options_title[i].length; ++j) {
                final Option opt_item = new Option();
                opt_item.mCaptionResId = features_options_title[i][j];
                opt_item.mStyle = features_style[i];

                // The language row shows the device's default locale language name as its detail
                // text, plus a tip.
                if (i == DISPLAY_FEATURE_INTERNATIONAL_INDEX && j == OPTION_INTERNATIONAL_LANGUAGE) {
                    opt_item.mDetail = Locale.getDefault().getDisplayLanguage();
                    opt_item.mDetailTip = getResources().getString(R.string.ID_ECHOFIT_SETTINGS_INTERNATIONAL_LANGUAGE_TIP);
                }

                if (i == DISPLAY_FEATURE_MOBILENOTIFI_INDEX && j == OPTION_MOBILE_NOTIFICATIONS_SEND) {
                    opt_item.mDetailTip = getResources().getString(R.string.ID_ECHOFIT_SETTINGS_MOBILENOTIFICATION_TIP);
                }

                feature_item.mOptionList.add(opt_item);

                feature_item.mOptionHeight += opt_item.getHeight(getApplicationContext());
            }

            mFeatureList.add(feature_item);
        }
    }

    /**
     * Gives a radio-style single selection: only option_index is checked and the rest are cleared.
     * Only the four radio features are handled, and an out-of-range index leaves all options
     * unchecked.
     */
    private void updateFeatureListCheckedStatus(int feature_index, int option_index) {
        if (feature_index == DISPLAY_FEATURE_CLOCK_INDEX
                || feature_index == DISPLAY_FEATURE_TIMEFORMAT_INDEX
                || feature_index == DISPLAY_FEATURE_DATEFORMAT_INDEX
                || feature_index == DISPLAY_FEATURE_TEXT_INDEX) {
            Feature item = mFeatureList.get(feature_index);

            for (int i = 0; i < item.mOptionList.size(); ++i) {
                Option opt_item = item.mOptionList.get(i);

                if (i == option_index) {
                    opt_item.mChecked = true;
                } else {
                    opt_item.mChecked = false;
                }
            }
        }
    }

    /**
     * The notification feature has a single option at position 0, which holds the switch state.
     */
    private void updateFeatureSwitchCheckedStatus(int feature_index, boolean isChecked) {
        if (feature_index == DISPLAY_FEATURE_MOBILENOTIFI_INDEX) {
            Feature item = mFeatureList.get(feature_index);
            Option opt_item = item.mOptionList.get(OPTION_MOBILE_NOTIFICATIONS_SEND);

            opt_item.mChecked = isChecked;
        }
    }

    /**
     * feature_title_id is the title resource of the tapped feature, and it picks both the
     * conversion and the DisplayOptions field to change.
     */
    @Override
    public void onFeatureOptItemClick(int feature_title_id, int option_index) {
        // Only process after the data is loaded from device.
        if (!mDataLoaded) {
            Log.w(TAG, "onFeatureOptItemClick: Data not loaded yet!");
            return;
        }

        // Stays -1 for the notification and language features, which have no display option;
        // nothing is then sent. indexToDisplayOptions returns null for those, and no cast runs on
        // it.
        int feature_index = -1;
        Object options = indexToDisplayOptions(option_index, feature_title_id);

        switch (feature_title_id) {
            case R.string.ID_ECHOFIT_SETTINGS_CLOCK:
                feature_index = DISPLAY_FEATURE_CLOCK_INDEX;
                mDisplayOptions.mFaceStyle = (DisplayWatchFaceStyle) options;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT:
                feature_index = DISPLAY_FEATURE_TIMEFORMAT_INDEX;
                mDisplayOptions.mTimeFormat = (DisplayTimeFormat) options;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT:
                feature_index = DISPLAY_FEATURE_DATEFORMAT_INDEX;
                mDisplayOptions.mDateFormat = (DisplayDateFormat) options;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TEXT:
                feature_index = DISPLAY_FEATURE_TEXT_INDEX;
                // The Boolean from indexToDisplayOptions is unboxed; index 1 gives true.
                mDisplayOptions.mColorInverted = (Boolean) options;
                break;
            default:
                break;
        }

        if (feature_index > -1) {
            // The whole options object is sent first, then the local check marks follow and the
            // list is redrawn.
            mEchoService.setDisplayOptions(mDisplayOptions);
            updateFeatureListCheckedStatus(feature_index, option_index);
            mItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFeatureSwitchCheckedChanged(String tag, boolean isChecked) {
        // Only the switch with this tag is handled; changes with any other tag are ignored.
        if (tag.equals("NotificationSwitchTag")) {
            Log.d(TAG, "switch checked changed " + isChecked);

            mEchoService.setAlertsOn(isChecked);
            updateFeatureSwitchCheckedStatus(DISPLAY_FEATURE_MOBILENOTIFI_INDEX, isChecked);
        }
    }

    /**
     * Inverse of indexToDisplayOptions: it maps a stored value to the caption position. For
     * example ANALOG gives 2, the analog caption. Features with no mapping give 0.
     */
    private int displayOptionsToIndex(DisplayOptions display_options, int feature_title_id) {
        int option_index = 0;

        switch (feature_title_id) {
            case R.string.ID_ECHOFIT_SETTINGS_CLOCK:
                DisplayWatchFaceStyle watch_style = display_options.mFaceStyle;
                if (watch_style == DisplayWatchFaceStyle.ANALOG) {
                    option_index = 2;
                } else if (watch_style == DisplayWatchFaceStyle.DIGITAL) {
                    option_index = 0;
                } else {
                    // Any face style other than ANALOG or DIGITAL counts as the traditional option
                    // at position 1.
                    option_index = 1;
                }
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT:
                DisplayTimeFormat time_format = display_options.mTimeFormat;
                if (time_format == DisplayTimeFormat.TWELVE_HOUR) {
                    option_index = 0;
                } else {
                    option_index = 1;
                }
                break;
            case R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT:
                DisplayDateFormat date_formate = display_options.mDateFormat;
                if (date_formate == DisplayDateFormat.YYYY_MM_DD) {
                    option_index = 0;
                } else if (date_formate == DisplayDateFormat.MM_DD_YYYY) {
                    option_index = 1;
                } else if (date_formate == DisplayDateFormat.DD_MM_YYYY) {
                    option_index = 2;
                } else {
                    // Any other date format, such as DD_MM_YYYY_2, selects the slash option at
                    // position 3.
                    option_index = 3;
                }
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TEXT:
                if (display_options.mColorInverted) {
                    option_index = 1;
                } else {
                    option_index = 0;
                }
                break;
            default:
                break;
        }

        return option_index;
    }

    /**
     * Returns an enum value or a boxed Boolean typed as Object, matching the field the caller
     * casts it into. It returns null for features that are not one of the four radio groups.
     */
    private Object indexToDisplayOptions(int option_index, int feature_title_id) {
        Object options = null;

        switch (feature_title_id) {
            case R.string.ID_ECHOFIT_SETTINGS_CLOCK:
                DisplayWatchFaceStyle watch_style = DisplayWatchFaceStyle.DIGITAL;
                if (option_index == OPTION_CLOCK_ANALOG) {
                    watch_style = DisplayWatchFaceStyle.ANALOG;
                } else if (option_index == OPTION_CLOCK_MODERN) {
                    watch_style = DisplayWatchFaceStyle.DIGITAL;
                } else {
                    watch_style = DisplayWatchFaceStyle.TRADITIONAL;
                }
                options = watch_style;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TIMEFORMAT:
                DisplayTimeFormat time_format = DisplayTimeFormat.TWELVE_HOUR;
                if (option_index == OPTION_TIMEFORMAT_12HR) {
                    time_format = DisplayTimeFormat.TWELVE_HOUR;
                } else if (option_index == OPTION_TIMEFORMAT_24HR) {
                    time_format = DisplayTimeFormat.TWENTY_FOUR_HOUR;
                }
                options = time_format;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_DATEFORMAT:
                DisplayDateFormat date_format = DisplayDateFormat.YYYY_MM_DD;
                switch (option_index) {
                    case OPTION_DATEFORMAT_YMD:
                        date_format = DisplayDateFormat.YYYY_MM_DD;
                        break;
                    case OPTION_DATEFORMAT_MDY:
                        date_format = DisplayDateFormat.MM_DD_YYYY;
                        break;
                    case OPTION_DATEFORMAT_DMYH:
                        date_format = DisplayDateFormat.DD_MM_YYYY;
                        break;
                    case OPTION_DATEFORMAT_DMYS:
                        date_format = DisplayDateFormat.DD_MM_YYYY_2;
                        break;
                    // An unknown index keeps the YYYY_MM_DD default.
                    default:
                        break;
                }
                options = date_format;
                break;
            case R.string.ID_ECHOFIT_SETTINGS_TEXT:
                options = (option_index == OPTION_TEXT_INVERTED) ? true : false;
                break;
            default:
                break;
        }

        return options;
    }
}
