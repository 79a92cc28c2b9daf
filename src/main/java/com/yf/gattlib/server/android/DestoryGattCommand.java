/*
 * excute sends the "destroy" code through CommandUtil, while this class's own getCode returns null
 * and onExcute only returns false.
 */
package com.yf.gattlib.server.android;

import android.content.Intent;

public class DestoryGattCommand implements Command {

	@Override
	public String getCode() {
		return null;
	}

	@Override
	public boolean onExcute(Intent i) {
		return false;
	}
	
	public static void excute(){
		CommandUtil.excute("destroy");
	}

}
