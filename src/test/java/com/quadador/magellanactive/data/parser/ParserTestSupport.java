package com.quadador.magellanactive.data.parser;

import android.content.Context;

import com.quadador.magellanactive.data.DBAdapter;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the parser tests share: a fresh database with one signed-in user, and a parse run to its end.
 */
final class ParserTestSupport {

    private ParserTestSupport() {
    }

    /**
     * Drops DBAdapter's helper, which outlives the test's application (it is kept for the process),
     * then stores a profile with a goal and makes it the current user, as LoginActivity does.
     */
    static int signIn(Context context) throws ReflectiveOperationException {
        Field helper = DBAdapter.class.getDeclaredField("gHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Profile profile = new Profile();
        profile.setProfile(0, "user-1", "Test User", "", new Date(0), 175, 1, 165f, 0, null, new Date(), 0);
        DBAdapter.insertProfile(context, profile);
        int id = DBAdapter.selectProfileDataByUserId(context, "user-1").getId();
        DBAdapter.insertGoal(context, new Goal(10000, 10f, 1, 2000, 8f, new Date(), id));
        CommProfileUIActivity.user = id;
        return id;
    }

    /**
     * Parses one file on the parser's worker and returns true for onFinishParse, false for onFailParse.
     */
    static boolean parse(DataParser parser, String path) throws InterruptedException {
        final boolean[] finished = new boolean[1];
        final CountDownLatch done = new CountDownLatch(1);
        parser.setListener(new DataParser.DataParserListener() {
            @Override
            public void onStartParse() {
            }

            @Override
            public void onProcessParsing(float percentage) {
            }

            @Override
            public void onFinishParse() {
                finished[0] = true;
                done.countDown();
            }

            @Override
            public void onFailParse() {
                done.countDown();
            }
        });
        parser.parseFile(path);
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("the parser did not finish " + path);
        }
        parser.stopParse();
        return finished[0];
    }
}
