package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.utils.LocaleUtil;
import com.yf.gattlib.utils.Verifier;

/**
 * Sends a language code (LocaleUtil.LanguageId) to the device.
 */
public class SwitchLanguageTransaction extends SyncDataTransaction {

    private static final int DATA_LEN = 2;

    private final byte mLanguageCode;

    public SwitchLanguageTransaction(OnTransactionCallback cb, byte languageCode) {
        mLanguageCode = languageCode;
        setCallback(cb);
    }

    /**
     * Sends the language of the phone.
     */
    public SwitchLanguageTransaction(OnTransactionCallback cb) {
        this(cb, LocaleUtil.getLanguageId());
    }

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand("H2DR", YFProtocol.HostCmd.SWITCH_LANGUAGE, DATA_LEN, 0);
    }

    @Override
    protected byte[] getData() {
        // The code, then the checksum.
        byte[] data = new byte[DATA_LEN];
        data[0] = mLanguageCode;
        Verifier.addChecksumToEnd(data);
        return data;
    }
}
