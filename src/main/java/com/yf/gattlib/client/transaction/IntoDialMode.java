package com.yf.gattlib.client.transaction;

import com.yf.gattlib.client.YFProtocolUtil;

/*
 * Into Dial Mode
 *
 */
public class IntoDialMode extends NoDataTransaction {


  @Override
  protected byte[] getCommand() {
    // Command 156 with argument 4 selects this mode.
    return YFProtocolUtil.obtainCommand("H2DR", 156, 0,
        4);
  }
}
