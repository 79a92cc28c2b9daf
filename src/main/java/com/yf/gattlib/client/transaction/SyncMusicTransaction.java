package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.db.LastMusic2;
import com.yf.gattlib.text.YFText;
import com.yf.gattlib.utils.MyBuffer;
import com.yf.gattlib.utils.Verifier;

/**
 * Sends the track of the last played music (LastMusic2) as SyncPhoneNameTransaction sends the
 * phone name: 15 bytes of text, then the checksum.
 */
public class SyncMusicTransaction extends SyncDataTransaction {

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPDATE_MUSIC_INFO, 16, 0);
    }

    @Override
    protected byte[] getData() {
        byte[] value = new byte[16];
        byte[] text = MyBuffer.truncateString(LastMusic2.obtainLastMusic().track, value.length - 1, YFText.charset)
                .getBytes(YFText.charset);
        System.arraycopy(text, 0, value, 0, Math.min(text.length, value.length - 1));
        Verifier.addChecksumToEnd(value);
        return value;
    }
}
