package com.quanotra.ble;

public class SampleGattAttributes {

    public enum EConnectStatus {
        STATE_DISCONNECTED,
        STATE_CONNECTING,
        STATE_CONNECTED
    }
}
