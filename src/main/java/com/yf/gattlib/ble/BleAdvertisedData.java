package com.yf.gattlib.ble;

import java.util.List;
import java.util.UUID;

/**
 * The service UUIDs found in an advertisement (see BleUtil.parseAdertisedData).
 */
public class BleAdvertisedData {
    private final List<UUID> mUuids;

    public BleAdvertisedData(List<UUID> uuids) {
        mUuids = uuids;
    }

    public List<UUID> getUuids() {
        return mUuids;
    }
}
