package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.utils.LocaleUtil;
import com.yf.gattlib.utils.Verifier;

/**
 * Sends a language code (LocaleUtil.LanguageId), then the checksum.
 */
public class SwitchLanguageTransaction extends SyncDataTransaction {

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
        return YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SWITCH_LANGUAGE, 2, 0);
    }

    @Override
    protected byte[] getData() {
        byte[] data = {mLanguageCode, 0};
        Verifier.addChecksumToEnd(data);
        return data;
    }
}
