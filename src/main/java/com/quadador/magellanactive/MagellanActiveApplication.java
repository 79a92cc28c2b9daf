/*
 * Application subclass that adds nothing to startup beyond the platform's default onCreate.
 */
package com.quadador.magellanactive;

import android.app.Application;

public class MagellanActiveApplication extends Application {
    
    public MagellanActiveApplication () {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
