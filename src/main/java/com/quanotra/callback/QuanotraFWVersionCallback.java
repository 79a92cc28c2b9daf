package com.quanotra.callback;

public interface QuanotraFWVersionCallback {
    void didReceiveFirmwareVersion(String version, Error error);
}
