package com.quanotra.callback;

public interface QuanotraSetInfoCallback {
    void didReceiveSetInfoFeedback(Error error);
}
