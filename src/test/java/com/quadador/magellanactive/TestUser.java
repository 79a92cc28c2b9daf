package com.quadador.magellanactive;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadador.magellanactive.connection.EchoDevice;
import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.CloudStandIn;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.robolectric.Robolectric;

/**
 * What the tests share: a signed-in user in the DB (goals 10000 steps, 10 km, 2000 kcal, 8 h), a paired
 * band, days, opening a screen, and finding a view by its text.
 */
public final class TestUser {

    public static final String EMAIL = "ann@example.org";
    public static final String PASSWORD = "secret";

    private TestUser() {
    }

    /** Stores a local user (175 cm, set now) and makes it the current user, as LoginActivity does for a new user. */
    public static int signIn(Context context) {
        return store(context, "user-1", 175, new Date());
    }

    /** A cloud account with its token saved, and its local profile (set at setTime) as the current user. */
    public static int cloudUser(Context app, int heightCm, Date setTime) throws JSONException {
        CloudStandIn cloud = AppHost.cloud();
        app.getSharedPreferences("active", Context.MODE_PRIVATE).edit()
                .putString("token", cloud.register(EMAIL, PASSWORD, "Ann")).commit();
        return store(app, cloud.userRecord(EMAIL).getString("user_id"), heightCm, setTime);
    }

    private static int store(Context context, String userId, int heightCm, Date setTime) {
        Profile profile = new Profile();
        // born 1 Jan 1970, 72.5 kg, male
        profile.setProfile(0, userId, "Ann", EMAIL, new Date(0), heightCm, 1, 72.5f, 1, null, setTime, 0);
        DBAdapter.insertProfile(context, profile);
        int id = DBAdapter.selectProfileDataByUserId(context, userId).getId();
        DBAdapter.insertGoal(context, new Goal(10000, 10f, 1, 2000, 8f, setTime, id));
        CommProfileUIActivity.user = id;
        return id;
    }

    /** The band the app paired with, as the wizard saves it. */
    static void paired(Context app, BluetoothDevice device) {
        EchoDevice band = new EchoDevice();
        band.mName = "Echo";
        band.mBluetoothDevice = device;
        band.saveToFile(app);
    }

    /** Today plus days, at hour:00 local time. */
    static Date day(int days, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Starts the screen as the app's intents do, and lets it settle. */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppHost.idle();
        return activity;
    }

    /** The visible view of the activity's window that shows this text, or null. */
    static View withText(Activity activity, String text) {
        return withText(activity.getWindow().getDecorView(), text);
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
