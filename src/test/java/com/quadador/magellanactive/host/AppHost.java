package com.quadador.magellanactive.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.quadador.magellanactive.ui.DashboardActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the Android host does for the app under Robolectric, for the start and the tests: permissions,
 * the app's bound services, launching the manifest's launcher activity, reading the screen.
 */
public final class AppHost {

    private static final Map<String, Service> SERVICES = new HashMap<>();
    private static CloudStandIn cloud;

    private AppHost() {
    }

    /**
     * Grants what the user grants at first run, and points the app's "ServerUrl" setting at a fresh
     * cloud stand-in on this machine.
     */
    public static Application prepare() {
        SERVICES.clear();
        // The app's statics outlive each test's application: a fresh database and data cache, no user.
        resetStatic("com.quadador.magellanactive.data.DBAdapter", "gHelper");
        resetStatic("com.quadador.magellanactive.data.DataLoadingManager", "sDataLoadingManager");
        for (String earliest : new String[] {"earliestCommDate", "earliestSleepDate", "earliestActiveDate"}) {
            resetStatic("com.quadador.magellanactive.history.DateCalculation", earliest);
        }
        com.quadador.magellanactive.ui.settings.CommProfileUIActivity.user = 0;
        DashboardActivity.gNeedUploadUserProfile = false;
        setStatic("com.quadador.magellanactive.ui.DashboardActivity", "gIsFirstSyncing", true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
        if (cloud != null) {
            cloud.stop();
        }
        try {
            cloud = CloudStandIn.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        app.getSharedPreferences("active", Context.MODE_PRIVATE).edit().putString("ServerUrl", cloud.getBaseUrl()).commit();
        return app;
    }

    /** The cloud stand-in that prepare() started. */
    public static CloudStandIn cloud() {
        return cloud;
    }

    private static void resetStatic(String className, String field) {
        setStatic(className, field, null);
    }

    private static void setStatic(String className, String field, Object value) {
        try {
            Field f = Class.forName(className).getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the bound service once and registers the binder its onBind returns for this intent. */
    static void prepareBinding(Intent intent) {
        ComponentName component = intent.getComponent();
        Application app = RuntimeEnvironment.getApplication();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return;
        }
        Service service = SERVICES.get(component.getClassName());
        if (service == null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(component.getClassName());
                service = Robolectric.buildService(cls, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(component.getClassName(), service);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
    }

    /** The running instance of one of the app's services, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        return (T) SERVICES.get(cls.getName());
    }

    /** Launches the activity that the manifest names as launcher, as the home screen does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, launch).setup();
            idleFor(2000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the given one started last, as the system does. */
    public static Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs what is posted to the main looper now. */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Lets the main looper's clock run on, running what falls due. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the main looper's clock run on while the stand-ins and the app's threads work, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            idleFor(100);
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The texts the activity's window shows, one per line. */
    public static String visibleTexts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(text).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws one frame at the current time, as the window's renderer does (it stamps the frame time). */
    private static void drawFrame(View decor, Bitmap bitmap) {
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(decor);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            drawingTime.setLong(info, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        bitmap.eraseColor(0);
        decor.draw(new Canvas(bitmap));
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A first frame starts the window's pending animations; the second shows where they end.
        drawFrame(decor, bitmap);
        idleFor(1500);
        drawFrame(decor, bitmap);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
