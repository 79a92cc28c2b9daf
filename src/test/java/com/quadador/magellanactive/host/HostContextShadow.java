package com.quadador.magellanactive.host;

import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part of bindService: Robolectric does not create bound services, so each bind to one of
 * the app's services goes through AppHost, which creates the service once and answers with the binder
 * that the service's own onBind returns for this very intent (ActiveWebService reads its token there).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class HostContextShadow extends ShadowContextImpl {

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
        AppHost.prepareBinding(intent);
        return super.bindService(intent, conn, flags);
    }
}
