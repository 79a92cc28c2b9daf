package com.quadador.magellanactive.oauth2login;

import android.os.Bundle;

/**
 * Outcome of a sign-in dialog: exactly one of the three is called.
 */
public interface GenericDialogListener {
    /**
     * values holds the access token under "token".
     */
    void onComplete(Bundle values);

    void onError(String error);

    void onCancel();
}
