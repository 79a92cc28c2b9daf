/*
 * Keeps the set of filtered-out message categories in MessageConfig rows, where a state of 1 marks
 * a category as filtered out.
 */
package com.yf.gattlib.client.message.filter;

import com.yf.gattlib.client.message.MessageIds;
import com.yf.gattlib.db.MessageConfig;

import java.util.List;

public class DbMessageFilterConfig implements MessageFilterConfig {

    public byte[] getFilterOutList() {
        List<MessageConfig> dbList = MessageConfig.getAllMessageConfig();
        // Six fixed slots preset to RESERVED (0), so slots that are never filled still read as
        // RESERVED.
        byte[] list = {
                MessageIds.RESERVED,
                MessageIds.RESERVED,
                MessageIds.RESERVED,
                MessageIds.RESERVED,
                MessageIds.RESERVED,
                MessageIds.RESERVED,
        };
        int index = 0;
        for (MessageConfig messageConfig:dbList){
            if (messageConfig.state == 1) {
                // Enabled rows past the sixth are dropped. For example, enabled ids 3 and 4 give
                // {3, 4, 0, 0, 0, 0}.
                if (index < list.length) {
                    list[index] = messageConfig.msgId;
                    ++index;
                }
            }
        }
        return list;
    }

    public void addFilterOutMessage(byte message) {
        MessageConfig messageConfig = MessageConfig.getMessageConfig(message);
        // Saves only when the state would change, so adding an id that is already present writes
        // nothing.
        if (messageConfig.state != 1) {
            messageConfig.save(1);
        }
    }

    public void removeFilterOutMessage(byte message) {
        MessageConfig messageConfig = MessageConfig.getMessageConfig(message);
        if (messageConfig.state == 1) {
            messageConfig.save(0);
        }
    }
}
