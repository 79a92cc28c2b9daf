/*
 * Asks the watch to restart with RESTART_WATCH and a one-byte payload. The zeroed byte is passed
 * to Verifier.addChecksumToEnd before being sent.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;
import com.yf.gattlib.utils.Verifier;

/**
 * Restart watch
 *
 */
public class RestartWatch extends SyncDataTransaction {

  @Override
  protected byte[] getCommand() {
    return YFProtocolUtil
        .obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.RESTART_WATCH, 1, 0);
  }

  @Override
  protected byte[] getData() {
    byte[] valuetmp = new byte[1];
    Verifier.addChecksumToEnd(valuetmp);
    return valuetmp;
  }
}
