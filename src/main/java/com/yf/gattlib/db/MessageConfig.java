package com.yf.gattlib.db;

import com.garralia.ormdroid.Entity;
import com.garralia.ormdroid.Query;

import java.util.List;

/**
 * The filter state of one message id (1: filtered out).
 */
public class MessageConfig extends Entity {
	public int id;
	public byte msgId;
	public int state;

	public static List<MessageConfig> getAllMessageConfig() {
		return query(MessageConfig.class).executeMulti();
	}

	/**
	 * Returns the stored config, or an unsaved new one with state 0 if none exists yet.
	 */
	public static MessageConfig getMessageConfig(byte msgId) {
		MessageConfig config = query(MessageConfig.class).where(Query.eql("msgId", msgId)).execute();
		if (config == null) {
			config = new MessageConfig();
			config.msgId = msgId;
		}
		return config;
	}

	public void save(int state) {
		this.state = state;
		save();
	}
}
