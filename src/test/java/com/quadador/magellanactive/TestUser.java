package com.quadador.magellanactive;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.util.Date;

/** What the screen tests share: a signed-in user in the DB, and finding a view by its text. */
final class TestUser {

    private TestUser() {
    }

    /** Stores a user's profile and goals and makes it the current user, as LoginActivity does for a new user. */
    static int signIn(Context context) {
        Profile profile = new Profile();
        profile.setProfile(0, "user-1", "Test User", "", new Date(0), 175, 1, 165f, 0, null, new Date(), 0);
        DBAdapter.insertProfile(context, profile);
        int id = DBAdapter.selectProfileDataByUserId(context, "user-1").getId();
        DBAdapter.insertGoal(context, new Goal(10000, 10f, 1, 2000, 8f, new Date(), id));
        CommProfileUIActivity.user = id;
        return id;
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
