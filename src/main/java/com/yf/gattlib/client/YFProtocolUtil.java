/*
 * Builds, reads and answers 8-byte protocol frames, and computes a 16-bit CRC. obtainCommand fills
 * byte groups through the setters: 0–3 head, 4 command code, 5 length, 6 channel. It calls
 * Verifier.addChecksumToEnd last, so that call sees the finished fields. responseDeviceCmd reuses
 * a received frame, swaps its head and sends it back through the app's client manager.
 */
package com.yf.gattlib.client;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.exception.GattCharNotWrittenException;
import com.yf.gattlib.text.YFText;
import com.yf.gattlib.utils.Verifier;

import java.util.Arrays;

public final class YFProtocolUtil {
    public static int getCommandCode(byte[] value){
        // Returns byte 4 as 0–255, so (byte)0x91 gives 145 rather than −111. A null array or one
        // shorter than 5 bytes gives −1.
        return value == null || value.length < 5 ? -1 : ( value[4] & 0xff );
    }

    public static byte[] obtainCommand(String frameHead, int code, int length, int channel){
        byte[] cmd = new byte[8] ;
        setFrameHead(cmd, frameHead);
        setCommand(cmd, code);
        setLength(cmd, length);
        setChannel(cmd, channel);
        Verifier.addChecksumToEnd(cmd);
        return cmd ;
    }

    public static void setCommand(byte[] value , int code){
        value[4] = (byte)code ;
    }

    public static void setFrameHead(byte[] value , String frameHead){
        // Copies exactly four bytes, so both the encoded head and value must be at least four
        // bytes long.
        System.arraycopy(frameHead.getBytes(YFText.charset), 0 , value , 0 , 4);
    }

    public static void setLength(byte[] value , int length){
        // Only the low 8 bits are kept: a length of 300 is stored as 44.
        value[5] = (byte)(length & 0xff) ;
    }

    public static void setChannel(byte[] value , int channel){
        value[6] = (byte)(channel & 0xff) ;
    }

    public static byte getChannel(byte[] value){
        return value[6];
    }


    /**
     * Starts from the given seed and processes the first datasize bytes. Each round swaps the two
     * bytes of the running value, mixes in one data byte with shift-and-xor steps and masks the
     * result back to 16 bits. A datasize beyond data.length throws.
     */
    public static short crc16(byte[] data, int datasize, short crc) {
        int crc16 = 0xFFFF & crc;
        for (int i = 0; i < datasize; i++) {
            crc16 = (crc16 & 0xFF) << 8 | (crc16 & 0xFF00) >> 8;
            crc16 ^= (data[i] & 0xFF);
            crc16 ^= (crc16 & 0xFF) >> 4;
            crc16 ^= (crc16 << 8) << 4;
            crc16 ^= ((crc16 & 0xFF) << 4) << 1;
            crc16 &= 0xFFFF;
        }
        return (short) crc16;
    }

    public static byte[] responseDeviceCmd(byte[] srcValue) throws DeviceTransactionException {
        // Works on a copy, so srcValue keeps its original head and checksum.
        byte[] repValue = Arrays.copyOf(srcValue, srcValue.length) ;
        setFrameHead(repValue , YFProtocol.Head.D2HP);
        Verifier.addChecksumToEnd(repValue);
        GattClientManager clientManager = GattAppInstance.instance()
                .getGattInstance()
                .getGattClientManager() ;
        try {
            clientManager.writeRx(repValue);
        }catch (GattCharNotWrittenException e){
            throw new DeviceTransactionException(e) ;
        }

        return repValue ;
    }


    public static boolean startWithFrameHead(byte[] value){
        // copyOf pads with zeros, so an input shorter than 4 bytes never matches, and null throws.
        byte[] head = Arrays.copyOf(value, 4);
        return Arrays.equals(YFProtocol.Head.D2HP.getBytes(), head)
                || Arrays.equals(YFProtocol.Head.D2HR.getBytes(), head)
                || Arrays.equals(YFProtocol.Head.H2DP.getBytes(), head)
                || Arrays.equals(YFProtocol.Head.H2DR.getBytes(), head) ;
    }
}
