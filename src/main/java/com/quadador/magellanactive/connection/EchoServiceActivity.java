/*
 * Base activity that keeps EchoService bound for its own lifetime: it binds with BIND_AUTO_CREATE
 * in onCreate, passes the instance to the subclass through onServiceAttached, and in onDestroy
 * unbinds and stops the service.
 */
package com.quadador.magellanactive.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

public abstract class EchoServiceActivity extends FragmentActivity {
	
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds because EchoService.onBind returns its ServiceBinder and the bind is
			// to a service in the same process.
			EchoService.ServiceBinder svcBinder = (EchoService.ServiceBinder)service;
			EchoService echoService = svcBinder.getService();
			onServiceAttached(echoService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			onServiceDetached();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		attachService();
	}
	
	@Override
	protected void onDestroy() {
		detachService();
		super.onDestroy();
	}
	
	private void attachService() {
		Intent intent = new Intent(this, EchoService.class);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void detachService() {
		unbindService(mServiceConnection);
		
		Intent intent = new Intent(this, EchoService.class);
		// Also stops the service, so it does not keep running as a started service once this
		// activity is destroyed.
		stopService(intent);
	}
	
	/**
	 * Called with the EchoService instance once the service is bound.
	 */
	protected abstract void onServiceAttached(EchoService echoService);
	
	/**
	 * Called when the connection to the EchoService is lost unexpectedly.
	 */
	protected abstract void onServiceDetached();
}
