/*
 * Byte codes that name message categories. OTHER through MOMO are sequential values, not single
 * bits, while ALL sets the low five bits.
 */
package com.yf.gattlib.client.message;

public final class MessageIds {
    public static byte RESERVED = 0x0; //0000 0000
    public static byte OTHER = 0x1;    //0000 0001
    public static byte NEWS = 0X2;     //0000 0010
    public static byte MAIL = 0x3;     //0000 0011
    public static byte WECHAT = 0x4;   //0000 0100
    public static byte QQ = 0x5;       //0000 0101
    public static byte MOMO = 0x6;     //0000 0110

    public static byte ALL = 0x1f;    //0001 1111

}
