package com.quanotra.callback;

public interface QuanotraUUIDCallback {
    void didReceiveUUID(String uuid, Error error);
}
