/*
 * Sends the phone's Bluetooth adapter name to the device as a host-to-device UPDATE_PHONE_NAME
 * command. getCommand builds the header through YFProtocolUtil, passing 16, the same as the length
 * of the array that getData fills with the name bytes and checksum.
 */
package com.yf.gattlib.client.transaction;

import android.bluetooth.BluetoothAdapter;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.client.transaction.callback.OnTransactionCallback;
import com.yf.gattlib.text.YFText;
import com.yf.gattlib.utils.MyBuffer;
import com.yf.gattlib.utils.Verifier;

public class SyncPhoneNameTransaction extends SyncDataTransaction{

    public SyncPhoneNameTransaction(OnTransactionCallback cb) {
        setCallback(cb);
    }
    @Override
    protected byte[] getCommand() {
        return YFProtocolUtil.obtainCommand(
                YFProtocol.Head.H2DR, YFProtocol.HostCmd.UPDATE_PHONE_NAME,16,0);
    }

    @Override
    protected byte[] getData() {
        byte[] value = new byte[16];
        // last byte is reserved for the checksum
        int phoneNameLength = value.length - 1;
        String phoneName = MyBuffer.truncateString(BluetoothAdapter.getDefaultAdapter().getName(), phoneNameLength, YFText.charset);
        byte[] originPhoneNameBytes = phoneName.getBytes(YFText.charset);
        // The copy length is the smaller of 15 and the encoded name's length. For example, a name
        // that encodes to 5 bytes fills bytes 0-4 and leaves bytes 5-14 as zero.
        if(originPhoneNameBytes.length<phoneNameLength) phoneNameLength = originPhoneNameBytes.length;
        System.arraycopy(originPhoneNameBytes,0,value,0,phoneNameLength);
        Verifier.addChecksumToEnd(value);
        return value;
    }
}
