/*
 * Shows the login screen, gets an OAuth token through a web dialog, syncs the user's profile with
 * the server and then opens the next screen. onCreate reads any saved token from the "active"
 * preferences and, if there is one, starts syncProfileInfo straight away. Otherwise the login and
 * sign-up buttons open MGLOAuthDialog, and its onComplete saves the token and starts the same
 * sync. The sync's user-info callback merges the server profile with the local database, sets
 * CommProfileUIActivity.user, and posts MSG_CAPTUREd_USERID to the handler, which hides the
 * spinner and navigates when a user id was found. A long press on the version label switches a
 * staging flag that is read when the auth URL is built.
 */
package com.quadador.magellanactive.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadador.magellanactive.R;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.oauth2login.GenericDialogListener;
import com.quadador.magellanactive.oauth2login.MGLOAuthDialog;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.quadador.magellanactive.ui.settings.ProfileActivity;
import com.quadador.magellanactive.ui.settings.device.DeviceInfoActivity;
import com.quadador.magellanactive.utilities.FastBlur;
import com.quadador.magellanactive.utilities.SharedPrefUtil;
import com.quadador.magellanactive.webservice.ActiveInterface;
import com.quadador.magellanactive.webservice.ActiveWebService;
import com.quadador.magellanactive.webservice.ActiveWebServiceWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LoginActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "LoginActivity";
    private static final boolean DEBUG = false;
    private static final boolean DEBUG_NO_CONNECT_WIZARD = false;
    /**
     * OAuth token for the current session. It is empty when nothing is saved and null after a
     * failed onComplete; syncProfileInfo treats both as "no token".
     */
    public String token = "";
    private Handler handler;
    public Context mContext;
    /**
     * Shared formatter used only by the debug test helpers to parse their fixed timestamps.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private ProgressDialog mSpinner = null;
    private View mBtnArea = null;
    /**
     * Replaced on every sync. Before the old instance is dropped, its listener is detached and
     * deinit is called, both here and in onDestroy, so a late response cannot reach a stale
     * listener.
     */
    private ActiveWebServiceWrapper mActiveWebServiceWrapper = null;

    /**
     * The only message the handler acts on. processProfileInfoSynced posts it after every
     * user-info response, whether or not a profile was found.
     */
    private static final int MSG_CAPTUREd_USERID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);

        // Used for the database calls and the network Toast.
        mContext = getBaseContext();
        mBtnArea = this.findViewById(R.id.btnArea);

        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        Button btnSignUp = (Button) findViewById(R.id.btnSignup);
        btnSignUp.setOnClickListener(this);

        String appVersion = "";
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // One-element arrays let the anonymous touch listener keep and update press timestamps
        // across separate touch events, since captured locals must be final.
        final long[] txtPressedDown = new long[1];
        final long[] txtPressedDuration = new long[1];
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        txtVersion.setText(appVersion);
        txtVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The duration is computed only on ACTION_UP. For example, a down at t=1000 ms and
                // an up at t=12500 ms give 11500, which passes the check below; both values are
                // then reset to 0 so the dialog does not open again on the next event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    txtPressedDown[0] = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    txtPressedDuration[0] = System.currentTimeMillis() - txtPressedDown[0];
                }

                // A press longer than ten seconds offers switching between staging and production servers
                if (txtPressedDuration[0] > 10000) {
                    String currentMode = "Current Mode: Production";
                    String msgContent = "Please choose to turn ON or turn OFF staging server mode? \n\nNote: If your are not sure, please press OFF button.";
                    // The flag only sets the dialog title here. The chosen button writes the
                    // preference, and it takes effect the next time a login or sign-up URL is
                    // built.
                    if (getStagingMode()) {
                        currentMode = "Current Mode: Staging";
                    }
                    new AlertDialog.Builder(getLoginAct())
                            .setTitle(currentMode)
                            .setMessage(msgContent)
                            .setPositiveButton("ON", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setAppToStagingMode(true);
                                }
                            })
                            .setNegativeButton("OFF", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    setAppToStagingMode(false);
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    txtPressedDown[0] = 0;
                    txtPressedDuration[0] = 0;
                }
                // Returning true consumes every touch on the label, so it never acts as a normal
                // click.
                return true;
            }
        });

        // Created on the main thread, so handleMessage runs there even when the message is sent
        // from a web-service callback. A user id of 0 means no local profile was found, so the
        // activity stays put with its buttons visible again.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_CAPTUREd_USERID:
                        hideProgressDialog();
                        if (CommProfileUIActivity.user != 0) {
                            jumpToNextScene();
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Process log in info
        token = getToken();
        if (!token.isEmpty()) {
            syncProfileInfo();
        }

        // Posting to the view defers the work until after layout, because blur needs the view's
        // measured size to be non-zero. After the blurred background is set, the splash overlay
        // fades from opaque to transparent over 1000 ms, and setFillAfter keeps it hidden
        // afterwards.
        this.findViewById(R.id.loginBgBlured).post(new Runnable() {
            @Override
            public void run() {
                Resources res = getResources();

                blur(BitmapFactory.decodeResource(res, R.drawable.img_splash), findViewById(R.id.loginBgBlured));
                RelativeLayout img = (RelativeLayout) findViewById(R.id.splashPage);
                Animation animationImage = new AlphaAnimation(1, 0);
                animationImage.setDuration(1000);
                animationImage.setFillAfter(true);
                img.startAnimation(animationImage);
            }
        });

    }

    /**
     * Draws the background image into a bitmap one sixth the size of the view, blurs it and sets
     * it as the view's background. For example, a 1080x1920 view gives a 180x320 overlay. Because
     * the small bitmap is stretched back to full size, a radius-2 blur spreads over about twelve
     * view pixels, and blurring fewer pixels costs less.
     */
    private void blur(Bitmap bkg, View view) {
        float scaleFactor = 6;
        float radius = 2;

        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor), (int) (view.getMeasuredHeight()
            / scaleFactor), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The translate and scale map the full-size dst rectangle into the small overlay, shifted
        // by the view's position in its parent.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        // FastBlur.CalculateCenterScaleRect is given the image size and the view size, and returns
        // the part of the image that is drawn into the view-sized rectangle.
        Rect src = new Rect(FastBlur.CalculateCenterScaleRect(bkg.getWidth(), bkg.getHeight(), view.getMeasuredWidth(),
            view.getMeasuredHeight()));
        Rect dst = new Rect(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        canvas.drawBitmap(bkg, src, dst, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);
        view.setBackground(new BitmapDrawable(getResources(), overlay));

    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so the handler cannot start the next screen after this
        // activity is gone.
        if (this.handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mSpinner != null) {
            // The spinner is dismissed so its window does not outlive the activity.
            mSpinner.dismiss();
        }
        if (mActiveWebServiceWrapper != null) {
            // The listener is cleared before deinit so a response that arrives late does not call
            // back into a destroyed activity.
            mActiveWebServiceWrapper.setUserInfoListener(null);
            mActiveWebServiceWrapper.deinit();
        }
        super.onDestroy();
    }

    private boolean isWebReachable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as reachable, so the dialog may open
        // before the link is fully up.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void showNetworkAlert() {
        Toast.makeText(mContext, getResources().getString(R.string.ID_MESSAGE_NETWORK_UNREACHABLE),
            Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("deprecation")
    private void onLoginClicked() {
        if (!isWebReachable()) {
            showNetworkAlert();
        } else {
            String authRequest;
            if (ActiveInterface.getServerUrl(this) != null) {
                authRequest = ActiveInterface.getServerUrl(this) + "/oauth/active_app/login?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            } else if (getStagingMode()) {
                authRequest = "https://accounts-staging.example/oauth/active_app/login?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            } else {
                authRequest = "https://accounts.example/oauth/active_app/login?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            }
            Log.d(TAG, "authRequestRedirect->" + authRequest);
            String title = getResources().getString(R.string.ID_CAPTION_LOGIN);
            MGLOAuthDialog oauthDialog = new MGLOAuthDialog(this, title, authRequest,
                mOAuthDialogListener);
            oauthDialog.show();
        }
    }

    /**
     * Uses the same URL priority as onLoginClicked, but with the register path and the sign-up
     * title.
     */
    private void onSignupClicked() {
        if (!isWebReachable()) {
            showNetworkAlert();
        } else {
            String authRequest;
            if (ActiveInterface.getServerUrl(this) != null) {
                authRequest = ActiveInterface.getServerUrl(this) + "/oauth/active_app/register?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            } else if (getStagingMode()) {
                authRequest = "https://accounts-staging.example/oauth/active_app/register?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            } else {
                authRequest = "https://accounts.example/oauth/active_app/register?response_type=token&client_name=Fitness Tracker Android&client_id=YOUR_CLIENT_ID";
            }
            String title = getResources().getString(R.string.ID_CAPTION_SIGNUP);
            MGLOAuthDialog oauthDialog = new MGLOAuthDialog(this, title, authRequest,
                mOAuthDialogListener);
            oauthDialog.show();
        }
    }

    /**
     * Dispatches on view id. The database helpers in the DEBUG block run only when DEBUG is true,
     * which it is not here. Their order matters: insert, select a week, update, select by start,
     * select the latest, and finally delete.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnLogin) {
            onLoginClicked();
        } else if (v.getId() == R.id.btnSignup) {
            onSignupClicked();

            if (DEBUG) {
                try {
                    insertTest();
                    selectTestWeekOfActives();
                    updateTest();
                    selectTestActiveAtStart();
                    selectTestLatestActive();
                    deleteTest();
                    Log.d("LoginActivity", "done!");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Receives the result of the OAuth dialog.
     */
    private GenericDialogListener mOAuthDialogListener = new GenericDialogListener() {
        @Override
        public void onComplete(Bundle values) {
            Log.d("LoginActivity", "onComplete->" + (values == null ? null : values.keySet()));
            try {
                token = values.getString("token");
                Log.d("LoginActivity", "token received");
                saveToken();
                syncProfileInfo();
            } catch (Exception ex) {
                Log.w("LoginActivity", ex.toString());
                token = null;
            }
        }

        @Override
        public void onError(String error) {
            Log.d("LoginActivity", "onError->" + error);
            // Shows the error text in a plain alert with an OK button.
            showError(error);
        }

        @Override
        public void onCancel() {
            Log.d("LoginActivity", "onCancel()");
        }
    };

    /**
     * Handles the web-service responses for reading and uploading the user profile.
     */
    private ActiveWebService.UserInfoResponseListener mUserInfoListener = new ActiveWebService.UserInfoResponseListener() {
        @Override
        public void onSetUserInfo(boolean bRet) {
            // Result of an upload started by uploadProfileInfo; it is only logged.
            Log.d(TAG, "Set user info success: " + bRet);
        }

        @Override
        public void onGetUserInfo(Profile userInfo) {
            if (userInfo != null) {
                String userId = userInfo.getUserId();
                if (isValidUserInfo(userInfo)) { // Check if there is any values missing
                    // Merge local to Cloud
                    Profile profile = DBAdapter.selectProfileDataByUserId(mContext, userId);
                    if (profile != null) {
                        // Local data wins when either the local profile or its goal was set later
                        // than the server profile. For example, a local goal set at 10:05 against
                        // a server profile set at 10:00 is uploaded, and the server copy is not
                        // written locally.
                        if (profile.getSetTime().after(userInfo.getSetTime()) ||
                            profile.getGoal().getSetTime().after(userInfo.getSetTime())) {
                            uploadProfileInfo(profile); // upload local profile to server
                        } else {
                            // The local row ids are copied onto the server data so the updates
                            // overwrite the existing profile and goal rows instead of creating new
                            // ones.
                            userInfo.setId(profile.getId());
                            userInfo.getGoal().setUserId(profile.getId());
                            DBAdapter.UpdateProfileData(mContext, userInfo);
                            DBAdapter.UpdateGoalData(mContext, userInfo.getGoal());
                        }
                    } else {
                        Goal goal = userInfo.getGoal();
                        // The profile is inserted first and read back to get its database id,
                        // which the goal needs as its owner before it can be inserted.
                        DBAdapter.insertProfile(mContext, userInfo);
                        goal.setUserId(DBAdapter.selectProfileDataByUserId(mContext, userInfo.getUserId()).getId());
                        DBAdapter.insertGoal(mContext, goal);
                    }
                    Log.d(TAG, "Profile already setup");
                    // Setting the flag lets jumpToNextScene skip ProfileActivity.
                    SharedPrefUtil.setUserProfileFlag(getBaseContext());
                } else {
                    // Use default test profile
                    if (userId != null) {
                        String userName = userInfo.getUserName();
                        // "fitness" is the fallback user name when the server sends none.
                        if (userName == null) {
                            userName = "fitness";
                        }
                        saveDefaultProfile(userId, userName);
                    }
                    Log.d(TAG, "Profile not setup");
                    // With the flag cleared, jumpToNextScene sends the user to ProfileActivity,
                    // once the device checks pass.
                    SharedPrefUtil.clearUserProfileFlag(getBaseContext());
                }
                // The profile's database id becomes the session user, or 0 when no local row
                // exists. A null userInfo skips all of this and leaves the previous value in
                // place.
                CommProfileUIActivity.user = getProfileId(userId);
                Log.d(TAG, "user->" + CommProfileUIActivity.user);
            }
            // Called even when userInfo is null, so the spinner is always hidden and the handler
            // decides whether to navigate.
            processProfileInfoSynced();
        }
    };

    /**
     * Any null text or date field, or any negative number, counts as a missing value; zero is
     * accepted. The goal fields are checked too, so a complete profile with an unset goal value
     * still fails.
     */
    private boolean isValidUserInfo(Profile userInfo) {
        return (userInfo.getUserId() != null &&
            userInfo.getUserName() != null &&
            userInfo.getBirthday() != null &&
            userInfo.getGender() >= 0 &&
            userInfo.getWeight() >= 0 &&
            userInfo.getWeightUnit() >= 0 &&
            userInfo.getHeight() >= 0 &&
            userInfo.getHeightUnit() >= 0 &&

            userInfo.getGoal().getDistanceUnit() >= 0 &&
            userInfo.getGoal().getDistanceGoal() >= 0 &&
            userInfo.getGoal().getCaloriesGoal() >= 0 &&
            userInfo.getGoal().getStepGoal() >= 0 &&
            userInfo.getGoal().getSleepGoal() >= 0);
    }

    private void processProfileInfoSynced() {
        // A missing user is only logged here. Whether to move on is decided by the handler through
        // its check on CommProfileUIActivity.user.
        if (CommProfileUIActivity.user == 0 ||
            DBAdapter.selectProfileData(mContext, CommProfileUIActivity.user) == null) {
            Log.d(TAG, "Not found this user: " + CommProfileUIActivity.user);
        }

        android.os.Message message = new android.os.Message();
        message.what = MSG_CAPTUREd_USERID;
        handler.sendMessage(message);
    }

    /**
     * Runs on the UI thread because it is called both from onCreate and from the OAuth callback,
     * and it shows a dialog. Each call replaces the wrapper, so repeated syncs do not stack
     * listeners.
     */
    private void syncProfileInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (token != null && !token.isEmpty()) {
                    showProgressDialog();
                    // The wrapper and its listener are created anew on each sync so the request
                    // uses the current token.
                    if (mActiveWebServiceWrapper != null) {
                        mActiveWebServiceWrapper.setUserInfoListener(null);
                        mActiveWebServiceWrapper.deinit();
                    }
                    mActiveWebServiceWrapper = new ActiveWebServiceWrapper(mContext);
                    mActiveWebServiceWrapper.init(token);
                    mActiveWebServiceWrapper.setUserInfoListener(mUserInfoListener);
                    mActiveWebServiceWrapper.getUserInfo();
                } else {
                    hideProgressDialog();
                }
            }
        });
    }

    /**
     * Queues the upload on the UI thread using whichever wrapper is current when the runnable
     * runs. The result comes back to onSetUserInfo.
     */
    private void uploadProfileInfo(final Profile userInfo) {
        // - Upload local data to cloud
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActiveWebServiceWrapper.setUserInfo(userInfo);
            }
        });
    }

    /**
     * Reuses a single dialog across syncs. It cannot be cancelled by touching outside it, and the
     * buttons are hidden so a second login cannot start while a sync is running.
     */
    private void showProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpinner == null) {
                    mSpinner = new ProgressDialog(LoginActivity.this);
                    mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mSpinner.setMessage(getResources().getString(R.string.loading_data));
                    mSpinner.setCanceledOnTouchOutside(false);
                }
                mSpinner.show();
                mBtnArea.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Also restores the buttons that showProgressDialog hid, even when no spinner was ever
     * created.
     */
    private void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mSpinner != null) {
                    mSpinner.dismiss();
                }
                mBtnArea.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showError(String error) {
        AlertDialog alert = new AlertDialog.Builder(this)
            .setMessage(error)
            .setNegativeButton("OK", null)
            .create();
        alert.show();
    }

    /**
     * Picks the first screen whose condition matches, in this order: device not set up, then an
     * echo device, then profile not set up, then the dashboard. For example, a set-up device that
     * is not an echo device and has the profile flag cleared goes to ProfileActivity. The login
     * activity is not finished, so Back returns here.
     */
    private void jumpToNextScene() {
        Class<?> destClass;
        if (!SharedPrefUtil.isDeviceSetup(this)) {
            destClass = ConnectionWizardActivity.class;
        } else if (SharedPrefUtil.isEchoDevice(this)) {
            destClass = DeviceInfoActivity.class;
        } else if (!SharedPrefUtil.isUserProfileSetup(this)) {
            destClass = ProfileActivity.class;
        } else {
            destClass = DashboardActivity.class;
        }

        Log.d(TAG, "Jump to " + destClass.getName());
        Intent intent = new Intent(this, destClass);
        startActivity(intent);
    }

    /**
     * The "active" preferences file holds both the token and the staging flag. commit writes
     * synchronously, so the token is stored before the sync begins.
     */
    private void saveToken() {
        SharedPreferences p = getSharedPreferences("active", MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();
        editor.putString("token", token);
        editor.commit();
    }

    private String getToken() {
        SharedPreferences p = getSharedPreferences("active", MODE_PRIVATE);
        String s = p.getString("token", "");
        return s;
    }

    /**
     * Defaults to false, so production is used until the hidden dialog turns staging on.
     */
    private boolean getStagingMode() {
        SharedPreferences p = getSharedPreferences("active", MODE_PRIVATE);
        boolean mode = p.getBoolean("StagingMode", false);
        Log.d(TAG, "Staging Mode is " + mode);
        return mode;
    }

    private void setAppToStagingMode(boolean appStagingMode) {
        SharedPreferences sharedPreferences = getSharedPreferences("active", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("StagingMode", appStagingMode);
        editor.commit();
    }

    // Create a test default profile
    private void saveDefaultProfile(String userId, String userName) {
        Profile user = new Profile();
        user.setProfile(0, userId, userName, "", new Date(0), 175, 1, (float) 165, 0, null, new Date(), 0);
        DBAdapter.insertProfile(mContext, user);
        user = DBAdapter.selectProfileDataByUserId(mContext, userId);

        Goal goal = new Goal(10000, (float) 10, 1, 2000, (float) 8, new Date(), user.getId());
        DBAdapter.insertGoal(mContext, goal);
    }

    /**
     * Returns 0 when no row matches, which the handler and processProfileInfoSynced treat as "no
     * user".
     */
    private int getProfileId(String userId) {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, userId);
        return (user == null) ? 0 : user.getId();
    }

    /**
     * Moves the date back by setting the day-of-month field. The lenient Calendar carries
     * underflow into earlier months; for example, day 3 minus 5 becomes the 28th of a 30-day
     * previous month.
     */
    public static Date getDaybefore(Date date, int before) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int day = c.get(Calendar.DATE);
        c.set(Calendar.DATE, day - before);
        Date dayBefore = c.getTime();
        return dayBefore;
    }

    /**
     * Adds hours through the 12-hour HOUR field. The lenient Calendar carries overflow into the
     * next half-day or day; for example, 07:50 plus 5 becomes 12:50.
     */
    public static Date addHours(Date date, int after) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int Hour = c.get(Calendar.HOUR);
        c.set(Calendar.HOUR, Hour + after);
        Date newDate = c.getTime();
        return newDate;
    }

    /**
     * Creates the "fitness" test profile if it is missing. It then builds ten activities, one per
     * day going back from a fixed start, each with five laps an hour apart, and inserts them in
     * one call.
     */
    void insertTest() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user == null) {
            saveDefaultProfile("fitness", "fitness");
            user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        }
        Date date = sdf.parse("2014-12-15 07:50:00");
        List<Active> array = new ArrayList<Active>();

        for (int i = 0; i < 10; i++) {
            Active a = new Active();
            Date start = getDaybefore(date, i);

            List<Lap> Laps = new ArrayList<Lap>();
            for (int j = 0; j < 5; j++) {
                Lap l = new Lap();
                l.setLap(addHours(start, j), 10, 10, 50, (float) 2.5, 100);
                Laps.add(l);
            }
            a.setActive(start, 50, 50, 3000, 2000, (float) 10.8, user.getId(), Laps);
            array.add(a);
        }
        DBAdapter.insertActive(mContext, array);
    }

    /**
     * Removes the test profile's activities between two fixed timestamps ten days apart. It does
     * nothing when the test profile is absent.
     */
    void deleteTest() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user != null) {
            Date start = sdf.parse("2014-12-05 07:50:00");
            Date end = sdf.parse("2014-12-15 07:50:00");
            DBAdapter.deleteActiveData(mContext, start, end, user.getId());
        }
    }

    /**
     * Builds the same ten days of activities as insertTest, but with different values, and passes
     * them to insertActive again.
     */
    void updateTest() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user != null) {
            Date date = sdf.parse("2014-12-15 07:50:00");
            List<Active> array = new ArrayList<Active>();

            for (int i = 0; i < 10; i++) {
                Active a = new Active();
                Date start = getDaybefore(date, i);

                List<Lap> Laps = new ArrayList<Lap>();
                for (int j = 0; j < 5; j++) {
                    Lap l = new Lap();
                    l.setLap(addHours(start, j), 22, 10, 50, (float) 2.5, 100);
                    Laps.add(l);
                }
                a.setActive(start, 77, 88, 99, 111, (float) 22.2, user.getId(), Laps);
                array.add(a);
            }
            DBAdapter.insertActive(mContext, array);
        }
    }


    /**
     * Returns the test profile's activities in a fixed seven-day window, or null when the test
     * profile does not exist.
     */
    List<Active> selectTestWeekOfActives() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user == null) {
            return null;
        }

        Date start = sdf.parse("2014-12-08 07:50:00");
        Date end = sdf.parse("2014-12-15 07:50:00");

        return DBAdapter.selectActiveData(mContext, start, end, user.getId());
    }

    /**
     * Looks up the single test activity that starts at a fixed timestamp, or returns null when the
     * test profile is absent.
     */
    Active selectTestActiveAtStart() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user == null) {
            return null;
        }

        Date start = sdf.parse("2014-12-08 07:50:00");
        return DBAdapter.selectActiveData(mContext, start, user.getId());
    }

    /**
     * Returns the test profile's most recent activity, or null when the test profile is absent.
     */
    Active selectTestLatestActive() throws ParseException {
        Profile user = DBAdapter.selectProfileDataByUserId(mContext, "fitness");
        if (user == null) {
            return null;
        }
        return DBAdapter.selectLatestActiveData(mContext, user.getId());
    }

    /**
     * Gives the touch listener a reference to the activity for AlertDialog.Builder, since inside
     * the anonymous class "this" is the listener.
     */
    private Activity getLoginAct() {
        return this;
    }

}
