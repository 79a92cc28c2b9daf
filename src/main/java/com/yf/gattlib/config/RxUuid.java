package com.yf.gattlib.config;

import java.util.UUID;

/**
 * The RX service with its RX (written by the phone) and TX (notified by the device)
 * characteristics.
 */
public class RxUuid {
    private final UUID mServiceUuid;
    private final UUID mRxCharUuid;
    private final UUID mTxCharUuid;

    public RxUuid(UUID serviceUuid, UUID rxCharUuid, UUID txCharUuid) {
        mServiceUuid = serviceUuid;
        mRxCharUuid = rxCharUuid;
        mTxCharUuid = txCharUuid;
    }

    public UUID getRxServicUuid() {
        return mServiceUuid;
    }

    public UUID getRxCharUuid() {
        return mRxCharUuid;
    }

    public UUID getTxCharUuid() {
        return mTxCharUuid;
    }
}
