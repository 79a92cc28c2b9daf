package com.yf.gattlib.client.transaction;

import com.yf.gattlib.exception.FirmwareSourceException;

import java.io.InputStream;

/**
 * Transfer firmware callback
 */

public interface TransferFirmwareCallback {

    /**
     * 开始固件升级
     */
    void onStart();

    /**
     * 升级过程每个片段的返回 已升级/总大小
     * @param current 已升级的字节大小
     * @param total  总字节大小
     */
    void onProgress(int current, int total);

    /**
     * 升级完成
     */
    void onFinished();

    /**
     * 升级出现异常，升级终止
     */
    void onError();

    /**
     * 固件升级过慢
     */
    void onTooSlow();

    /**
     * 获取固件数据流
     */
    InputStream getFirmware() throws FirmwareSourceException;
}
