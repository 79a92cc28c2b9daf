package com.ralrevio.connector.util.ant;

import android.content.Context;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

/**
 * Whether ANT+ can be used: it needs the ANT+ plugins (version 30000 or later).
 */
public class ANTChecker {

	public enum ANTStatus {
		SUPPORTED,
		NOT_SUPPORTED
	}

	private ANTChecker() {}

	public static ANTStatus checkStatus(Context context) {
		return AntPluginPcc.getInstalledPluginsVersionNumber(context) >= 30000
				? ANTStatus.SUPPORTED : ANTStatus.NOT_SUPPORTED;
	}
}
