package com.quanotra.callback;

import com.quanotra.ble.QuanotraSleepData;

public interface QuanotraHistorySleepCallback {
    void didReceiveHistorySleep(QuanotraSleepData[] dataList, Error error);
}
