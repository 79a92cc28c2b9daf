package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.db.LastMusic2;
import com.yf.gattlib.text.YFText;
import com.yf.gattlib.utils.MyBuffer;
import com.yf.gattlib.utils.Verifier;

/**
 * Sends the last played music (LastMusic2) to the device as "track - artists" text.
 */
public class SyncMusicTransaction extends SyncDataTransaction {

    private static final int DATA_LEN = 32;

    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand("H2DR", YFProtocol.HostCmd.UPDATE_MUSIC_INFO, DATA_LEN, 0);
    }

    @Override
    protected byte[] getData() {
        LastMusic2 music = LastMusic2.obtainLastMusic();
        // The text fills at most the bytes before the checksum; the rest stays zero.
        byte[] value = new byte[DATA_LEN];
        int textLength = value.length - 1;
        String text = MyBuffer.truncateString(music.track + " - " + music.artists, textLength, YFText.charset);
        byte[] textBytes = text.getBytes(YFText.charset);
        System.arraycopy(textBytes, 0, value, 0, Math.min(textBytes.length, textLength));
        Verifier.addChecksumToEnd(value);
        return value;
    }
}
