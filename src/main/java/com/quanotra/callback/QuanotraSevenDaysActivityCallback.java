package com.quanotra.callback;

import com.quanotra.ble.QuanotraActivityData;

public interface QuanotraSevenDaysActivityCallback {
    void didReceiveSevenDaysActivityData(QuanotraActivityData[] dataList, Error error);
}
