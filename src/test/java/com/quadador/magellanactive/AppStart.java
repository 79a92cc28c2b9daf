package com.quadador.magellanactive;

import android.app.Activity;

import com.quadador.magellanactive.host.AppHost;
import com.quadador.magellanactive.host.EchoBandStandIn;
import com.quadador.magellanactive.host.HostContextShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app under Robolectric as the Android host, with the cloud stand-in
 * and the band stand-in, launches the manifest's launcher activity, prints the screen's visible texts
 * and writes target/screen.png. Not a test: surefire runs it only when named (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostContextShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        EchoBandStandIn.inRange();
        Activity screen = AppHost.launch();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        System.out.print(AppHost.visibleTexts(screen));
        AppHost.screenshot(screen, System.getProperty("screen.png", "target/screen.png"));
    }
}
