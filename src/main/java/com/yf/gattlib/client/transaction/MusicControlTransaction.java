/*
 * Handles music commands sent by the watch. Each incoming command is mapped to an Android media
 * key code. A mapped key is sent on a background thread as a key-down then key-up
 * ACTION_MEDIA_BUTTON ordered broadcast. The watch command is acknowledged whether or not it
 * mapped. onGetCommandIds lists the three device command codes it answers.
 */
package com.yf.gattlib.client.transaction;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.exception.DeviceTransactionException;
import com.yf.gattlib.utils.MyLog;

/***
 * Music control
 *
 */
public class MusicControlTransaction extends PassiveTransaction {

  @Override
  public boolean onGetValue(byte[] value, Object... extra) throws DeviceTransactionException {

    MyLog.i("MusicControlTransaction value:" + MyLog.byteArrayToHex(value));
    int src = YFProtocolUtil.getCommandCode(value);
    int code = getKeyCode(src);
    MyLog.i("MusicControlTransaction code" + code);
    // getKeyCode returns -1 for any unmapped command, so no broadcast is sent, but the
    // acknowledgement below still goes out.
    if (code > 0) {
      sendMediaEvent(code);
    }
    response(value);
    return false;
  }

  private int getKeyCode(int cmd) {
    int code = -1;
    switch (cmd) {
      case YFProtocol.DeviceCmd.MUSIC_PLAY_STOP:
          code = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        break;
      case YFProtocol.DeviceCmd.MUSIC_NEXT:
          code = KeyEvent.KEYCODE_MEDIA_NEXT;
        break;
      case YFProtocol.DeviceCmd.MUSIC_PREVIOUS:
          code = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        break;
      default:
        break;
    }
    return code;
  }


  private void sendMediaEvent(final int eventCode) {
    // A new thread is started for every key, so the broadcasts run off the calling thread.
    new Thread() {
      @Override
      public void run() {
        GattAppInstance app = GattAppInstance.instance();
        sendMediaEventByBroadcast(app, eventCode);
      }
    }.start();
  }

  private void sendMediaEventByBroadcast(GattAppInstance app, int eventCode) {
    final long eventtime = SystemClock.uptimeMillis();
    // When the setting is unset, pkg is null and setPackage(null) leaves the intent open to any
    // receiving package.
    String pkg = app.getGattSettings().getString("music player package", null);
    MyLog.i("MusicControlTransaction Choice music player pkg = "+pkg+", eventCode = "+eventCode);
    {
      Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
      intent.setPackage(pkg);

      // Down and up share one timestamp and a repeat count of 0, so receivers see a single press
      // of eventCode.
      KeyEvent keyEventDown = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN, eventCode, 0);
      intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEventDown);
      app.getBroadcastProxy().sendOrderedBroadcastGlobal(intent, null);
    }

    {
      Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
      intent.setPackage(pkg);
      KeyEvent keyEventUp = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
          eventCode, 0);
      intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEventUp);
      app.getBroadcastProxy().sendOrderedBroadcastGlobal(intent, null);
    }
  }

  @Override
  public int[] onGetCommandIds() {
    return new int[]{
        YFProtocol.DeviceCmd.MUSIC_PLAY_STOP,
        YFProtocol.DeviceCmd.MUSIC_NEXT,
        YFProtocol.DeviceCmd.MUSIC_PREVIOUS};
  }
}
