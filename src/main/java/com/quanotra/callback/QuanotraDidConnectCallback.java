package com.quanotra.callback;

import com.quanotra.ble.QuanotraBleDevice;

public interface QuanotraDidConnectCallback {
    void didConnectToWristBand(QuanotraBleDevice device, Error error);
}
