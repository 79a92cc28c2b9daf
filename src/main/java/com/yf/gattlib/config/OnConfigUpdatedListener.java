package com.yf.gattlib.config;

public interface OnConfigUpdatedListener {
    void onUpdated(GattConfig config);
}
