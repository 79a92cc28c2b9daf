/*
 * Answers device command 83 by acknowledging it at once and posting a music sync to the main
 * handler with a delay of 500. A DeviceControlException from that sync is only logged.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

public class RequestSyncMusicTransaction extends PassiveTransaction {

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {

    GattAppInstance app = GattAppInstance.instance();
    // Posting only queues the sync, so the acknowledgement below is sent before syncMusic runs.
    app.getMainHandler().postDelayed(new Runnable() {
      @Override
      public void run() {
        try {
          GattAppInstance.instance().getDeviceController().syncMusic();
        } catch (DeviceControlException e) {
            MyLog.tr(e);
        }
      }
    }, 500);

    response(value);
    return false;
  }

  @Override
  public int[] onGetCommandIds() {
    return new int[]{83};
  }
}
