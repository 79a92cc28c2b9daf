/*
 * Reads and edits the list of filtered-out message category bytes.
 */
package com.yf.gattlib.client.message.filter;

public interface MessageFilterConfig {
    byte[] getFilterOutList();
    void addFilterOutMessage(byte msg);
    void removeFilterOutMessage(byte msg);
}
