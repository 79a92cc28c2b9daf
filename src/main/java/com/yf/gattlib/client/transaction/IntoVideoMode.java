/*
 * Switches the watch to the video view by sending a data-less SWITCH_THEME request with the VIDEO
 * view id.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocol;
import com.yf.gattlib.client.YFProtocolUtil;

/**
 * Into Video Mode
 *
 */
public class IntoVideoMode extends NoDataTransaction {
  @Override
  protected byte[] getCommand() {
    return YFProtocolUtil
        .obtainCommand(YFProtocol.Head.H2DR, YFProtocol.HostCmd.SWITCH_THEME, 0, YFProtocol.ViewId.VIDEO);
  }
}
