/*
 * Passive transaction for command id 89 that, on each incoming value, echoes the value back
 * through response and then calls the subclass's onTakePicture hook.
 */
package com.yf.gattlib.client.transaction;

import com.yf.gattlib.exception.DeviceTransactionException;

/**<p>相机</p>
 * 拍照控制事务
 */
public abstract class CameraControlTransaction extends PassiveTransaction{
	private static final String TAG = CameraControlTransaction.class.getSimpleName();
	
	private final int STATE_STARTED = 1; 
	private final int STATE_TAKED = 2; 
	private final int STATE_STOPPED = 3; 
	
    private int mState = STATE_STOPPED;

	@Override
	public boolean onGetValue(byte[] value,Object... objects)
			throws DeviceTransactionException {
		// The reply is sent before the hook runs, so an exception in onTakePicture comes after the
		// device is answered.
		response(value);
		onTakePicture();
		return false;
	}

	@Override
	public int[] onGetCommandIds() {
		
		return new int[]{89};
	}

    protected abstract void onTakePicture();
}
