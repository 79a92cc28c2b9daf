package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface QuanotraDidDisconnectCallback {
    void didDisconnectFromWristBand(QuanotraBleDevice device, Error error);
}
