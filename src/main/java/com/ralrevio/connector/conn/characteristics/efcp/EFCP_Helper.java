/*
 * Connects a device control point to app listeners and to phone events. Request methods encode
 * packets and write them through executeWriteCommand. processPacket decodes each response or
 * event, converts response codes into result values and posts listener callbacks onto
 * mCallbackHandler. File-list and file downloads also pass through a state object: each request
 * and each related packet becomes an Event, handed to the current State under the stateHolder
 * lock, and the states report back through the package-private notify methods. Broadcasts handled
 * by intentReceiver are stored as PackageContent records and announced with a set-notification
 * write; the device then asks for single attributes by UID, which handleNotificationRequest
 * answers, and the notifying flag allows one such notification at a time.
 */
package com.ralrevio.connector.conn.characteristics.efcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.EchoFitAlarms;
import com.ralrevio.connector.capabilities.EchoFitFileDownload;
import com.ralrevio.connector.capabilities.EchoFitResult;
import com.ralrevio.connector.capabilities.EchoFitUserSettings;
import com.ralrevio.connector.conn.characteristics.ControlPointHelper;
import com.ralrevio.connector.conn.devices.btle.BTLECharacteristic;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadErrorPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_FileListDownloadPartPacket;
import com.ralrevio.connector.packets.efcp.EFCPE_SetNotification;
import com.ralrevio.connector.packets.efcp.EFCPR_AbortOperationPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_BeginFileListDownloadPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_DeleteFilePacket;
import com.ralrevio.connector.packets.efcp.EFCPR_GetAlarmsPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_GetDistanceMeasurementSystemPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_GetGoalsPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_GetMobileAlertsPreferencePacket;
import com.ralrevio.connector.packets.efcp.EFCPR_GetUserProfilePacket;
import com.ralrevio.connector.packets.efcp.EFCPR_Packet;
import com.ralrevio.connector.packets.efcp.EFCPR_SetAlarmsPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_SetDistanceMeasurementSystemPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_SetGoalsPacket;
import com.ralrevio.connector.packets.efcp.EFCPR_SetMobileAlertsPreferencePacket;
import com.ralrevio.connector.packets.efcp.EFCPR_SetUserProfilePacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class EFCP_Helper extends ControlPointHelper implements EchoFitAlarms, EchoFitFileDownload, EchoFitUserSettings {

	/**
	 * Static, so every helper instance logs through this one Logger; the static
	 * createIncomingFilter can use it only because of that.
	 */
	static final Logger logger = new Logger("EFCP_Helper");

	// Listeners
	private final CopyOnWriteArraySet<EchoFitUserSettings.Listener> userSettingsListeners = new CopyOnWriteArraySet<EchoFitUserSettings.Listener>();

	/**
	 * Copy-on-write sets let the notify runnables iterate on the callback thread while add and
	 * remove run on other threads. Each loop sees a snapshot taken when it starts, and adding the
	 * same listener twice keeps a single entry.
	 */
	private final CopyOnWriteArraySet<EchoFitAlarms.Listener> alarmsListeners = new CopyOnWriteArraySet<EchoFitAlarms.Listener>();

	private final CopyOnWriteArraySet<EchoFitFileDownload.Listener> fileDownloadListeners = new CopyOnWriteArraySet<EchoFitFileDownload.Listener>();

	/**
	 * Serves as both the box for the current State and the lock: setState and dispatchEvent
	 * synchronize on it, so a transition cannot land between reading the state and running its
	 * handler. Java monitors are reentrant, so a State may call setState from inside handleEvent.
	 */
	private final StateHolder stateHolder = new StateHolder();
	
	/**
	 * Kept after construction so onDeviceDisconnected can unregister the receivers from the same
	 * context they were registered with.
	 */
	private Context context;
	private CallStateListener callStateListener = new CallStateListener();
	private SMSReceiver smsReceiver = new SMSReceiver();
	
	/**
	 * Gate for the notification flow: set when a broadcast is announced and cleared either by
	 * clearPendingTask or by the 3-second cleanup after the message body. While it is true, the
	 * posted broadcast runnables do nothing, so those broadcasts are dropped, not queued.
	 */
	private boolean notifying = false;
	/**
	 * Set to true when a notification is announced, and set to false on any attribute request from
	 * the device or when clearPendingTask runs.
	 */
	private boolean notificationActive = false;
	/**
	 * UID of the most recent broadcast, assigned in onReceive. The posted runnables and
	 * clearPendingTask read this field when they run; they do not work on a copy taken at post
	 * time.
	 */
	private int currentUid;
	
	private MessageTransferring messageTransferring;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the helper. clearPendingTask is posted and removed only through this handler, which
	 * is why the 3-second cleanup in handleNotificationRequest can cancel it.
	 */
	private Handler handler;
	
	/**
	 * A plain list with no lock. The broadcast runnables add records, clearPendingTask and the
	 * 3-second cleanup remove them, and findContent reads them when the device asks for an
	 * attribute.
	 */
	private ArrayList<PackageContent> pendingContents = new ArrayList<PackageContent>(); 
	
	/**
	 * Timeout posted 10 seconds after each announcement. If the cleanup in
	 * handleNotificationRequest has not cancelled it by then, it drops the record for currentUid
	 * and reopens the notifying gate for the next broadcast.
	 */
	private Runnable clearPendingTask = new Runnable() {
		@Override
		public void run() {
			removeContent(currentUid);
			notifying = false;
			notificationActive = false;
		}
		
	};
	
	/**
	 * Registers three receivers that stay registered until onDeviceDisconnected unregisters them,
	 * so each helper must see that call. It also installs the starting State before any request
	 * method can dispatch an event.
	 */
	public EFCP_Helper(Context context, ControlPointHelper.Observer observer,
			BTLECharacteristic characteristic) {
		super(observer, characteristic);
		this.context = context;
		
		messageTransferring = new MessageTransferring();
		handler = new Handler();
		
		this.context.registerReceiver(intentReceiver, createIncomingFilter());
		this.context.registerReceiver(callStateListener, createCallStateFilter());
		this.context.registerReceiver(smsReceiver, createSmsFilter());
		
		// Must run before any sendGetFileList or sendGetFile, because dispatchEvent calls
		// handleEvent on stateHolder.state with no null check.
		setState(new FileRequestState(this));
		
		Log.d("EFCP_Helper","EFCP_Helper new");
	}

	@Override
	public void onDeviceDisconnected() {
		// The base class handles the disconnect first; the receiver cleanup follows.
		super.onDeviceDisconnected();
		// The link is down for good, so the receivers registered in the constructor go too.
		context.unregisterReceiver(intentReceiver);
		context.unregisterReceiver(callStateListener);
		context.unregisterReceiver(smsReceiver);
	}
	
	/**
	 * Package-private so the State classes in this package can move the machine. It logs each
	 * transition as old -> new.
	 */
	void setState(State state) {
		synchronized (stateHolder) {
			logger.d(stateHolder.state + " -> " + state);
			stateHolder.state = state;
		}
	}
	
	/**
	 * Hands the event to whichever State is current at that moment. A handler that calls setState
	 * replaces the state for the next event only.
	 */
	private void dispatchEvent(Event event) {
		synchronized (stateHolder) {
			stateHolder.state.handleEvent(event);
		}
	}

	/**
	 * Math.random() lies in [0, 1), so 1 + 1000 * r truncates to an int from 1 to 1000. For
	 * example, r = 0.4567 gives 457. Values can repeat across calls.
	 */
	public int getUID(){
		int uid = 0;
		
		uid = (int)(1+1000*Math.random());
		
		return uid;
	}
	
	/**
	 * Linear scan that stops at the first record whose uid matches and returns that record.
	 */
	public PackageContent findContent(int uid)
	{
		PackageContent content = new PackageContent();
		for(int cnt=0; cnt < pendingContents.size(); cnt++)
		{
			content = pendingContents.get(cnt);
			if(content.uid == uid)
				break;
		}
		return content;
	}
	
	/**
	 * After the loop, cnt equals the list size only when no record matched. The check therefore
	 * removes just the first matching record and leaves the list untouched otherwise.
	 */
	public void removeContent(int uid)
	{
		int cnt = 0;
		PackageContent content = new PackageContent();
		for(cnt=0; cnt < pendingContents.size(); cnt++)
		{
			content = pendingContents.get(cnt);
			if(content.uid == uid)
				break;
		}
		
		if(cnt < pendingContents.size())
			pendingContents.remove(cnt);
	}

	/**
	 * Reads the first four bytes as a big-endian int, the same byte order the send methods use to
	 * write a UID: {0x00, 0x00, 0x01, 0x2C} gives 300. An array shorter than four bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int convertUIDToInt(byte[] data)
	{
		int value = ((data[3] & 0xff)) | ((data[2] & 0xff) << 8) | ((data[1] & 0xff) << 16) | ((data[0] & 0xff) << 24);
		return value;
	}
	
	/**
	 * Writes an empty EFCPE_SetNotification payload and discards the success() result.
	 */
	public void sendDelNotification(int cateID, int UID){
		executeWriteCommand(new byte[] {}, Packet.Type.EFCPE_SetNotification).success();	
	}
	
	/**
	 * Announces a notification with an empty EFCPE_SetNotification write. The device's attribute
	 * requests for it come back as EFCPE_SetNotification packets in processPacket.
	 */
	public void sendSetNotification(int cateID, int UID){
		executeWriteCommand(new byte[] {}, Packet.Type.EFCPE_SetNotification).success();
	}

	/**
	 * Answers one attribute request. The header holds three fixed bytes, the UID, the attribute ID
	 * and a two-byte length, followed by the content in the platform default charset. Content of
	 * up to 10 bytes goes out in one write; longer content is split into a first write plus
	 * delayed follow-up writes.
	 */
	public void sendDataNotification(int uid, int attID, String content)
	{
		byte[] firstPacket = new byte[]{};
		ByteArrayOutputStream bs = new ByteArrayOutputStream();
    	
    	// Most significant byte first: uid 300 becomes 00 00 01 2C.
    	byte[] uidBytes = new byte[]{(byte) (uid >> 24),(byte) (uid >> 16),(byte) (uid >> 8),(byte) uid};

    	int length = 0;

		try {
			bs.write(0xc8);
			bs.write(0x01);
			bs.write(0x00);
			bs.write(uidBytes);//UID
			// OutputStream.write(int) keeps only the low 8 bits, so an attID above 255 wraps.
			bs.write(attID);
		
			// A null attribute is sent as zero-length content instead of throwing.
			byte[] contentBytes = content != null ? content.getBytes() : new byte[0];
			length = contentBytes.length;
			// The length goes low byte first, unlike the UID: 300 bytes gives byLen {0x2C, 0x01}.
			// A length above 65535 loses its high bits.
			byte[] byLen = new byte[2];  
			byLen[1] = (byte) (length >> 8);  
			byLen[0] = (byte) (length); 	
			bs.write(byLen);
			
			// The header is 3 + 4 + 1 + 2 = 10 bytes, so the first write is never longer than 20
			// bytes. Each follow-up write is at most 2 + 18 = 20 bytes.
			if(length > 10)
			{
				// first packet carries the header and the first 10 bytes, the rest follows in 18-byte chunks
				byte[] firstChunk = new byte[10];
		
				System.arraycopy(contentBytes, 0, firstChunk, 0, 10);
				bs.write(firstChunk);
				
				firstPacket = bs.toByteArray();
			    // Logs each byte of the first write in hex, one log line per byte.
			    for (int i = 0; i < firstPacket.length; i++) {  
			        Log.d("EFCP_Helper","firstPacket=" + Integer.toHexString(firstPacket[i] & 0xFF));
			    }
				executeWriteCommand(firstPacket, Packet.Type.EFCPE_SetNotification).success();	    
				
				int i = 0;
				
				// i counts the full 18-byte chunks after the first 10 bytes, and the loop runs i +
				// 1 passes to pick up any remainder. For length 50: i = 40 / 18 = 2, and passes 0,
				// 1 and 2 send 18, 18 and 4 bytes. For length 46: i = 2, passes 0 and 1 send 18
				// each, and pass 2 finds 0 bytes left and sends nothing.
				i = (length - 10) / 18;
				Log.d("EFCP_Helper", "" + length + "" + i);
				for(int cnt=0; cnt <= i; cnt++)
				{
					byte[] chunk = new byte[]{};
					// The stream is reused for every pass, so it must be reset and the two-byte
					// prefix written again each time.
					bs.reset();
					bs.write(0xc8);
					bs.write(0x01);
					
					// Offset cnt * 18 + 10 skips the 10 content bytes already sent in the first
					// write.
					if(length-10-cnt*18 >= 18)
					{
						chunk = new byte[18];
						System.arraycopy(contentBytes, cnt*18+10, chunk, 0, 18);
						bs.write(chunk);
						// toByteArray returns a new array, so the runnable keeps this chunk even
						// though bs is reset on the next pass.
						final byte[] packet = bs.toByteArray();
						// new Handler() binds to the calling thread's looper and throws if that
						// thread has none. Every chunk is due 300 ms after posting, so the
						// follow-up writes run after this method returns, and the looper runs them
						// in the order they were posted.
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
								executeWriteCommand(packet, Packet.Type.EFCPE_SetNotification).success();	
						}}, 300);  
					}
					else if(length-10-cnt*18 != 0)
					{
						// Remainder branch: length - 10 - cnt * 18 is between 1 and 17 bytes here.
						chunk = new byte[length-10-cnt*18];
						System.arraycopy(contentBytes, cnt*18+10, chunk, 0, length-10-cnt*18);
						bs.write(chunk);
						final byte[] packet = bs.toByteArray();
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
								executeWriteCommand(packet, Packet.Type.EFCPE_SetNotification).success();	
						}}, 300); 
					}
				}
			}
			else 
			{
				bs.write(contentBytes);
				firstPacket = bs.toByteArray();
				executeWriteCommand(firstPacket, Packet.Type.EFCPE_SetNotification).success();	   
			}
		} catch (IOException e) {
			Log.e("EFCP_Helper",e.toString());
			 
		}  
	
	}

	/**
	 * Uses the same header as sendDataNotification, but the payload is len written as decimal
	 * ASCII: len 1234 sends length 4 and the bytes '1', '2', '3', '4'. This is always a single
	 * write, because an int has at most 11 decimal characters.
	 */
	public void sendDataSizeNotification(int uid, int attID, int len)
	{
		byte[] data3 = new byte[]{};

		ByteArrayOutputStream bs = new ByteArrayOutputStream();
    	
    	byte[] byuid = new byte[]{(byte) (uid >> 24),(byte) (uid >> 16),(byte) (uid >> 8),(byte) uid};

    	int length = 0;

		try {
			bs.write(0xc8);
			bs.write(0x01);
			bs.write(0x00);
			bs.write(byuid);//UID
			bs.write(attID);

			byte[] data2 = Integer.toString(len).getBytes();
			length = data2.length;
			
			byte[] byLen = new byte[2];  
			byLen[1] = (byte) (length >> 8);  
			byLen[0] = (byte) (length); 	
			bs.write(byLen);
			bs.write(data2);

			data3 = bs.toByteArray();
			
			executeWriteCommand(data3, Packet.Type.EFCPE_SetNotification).success();
		} catch (IOException e) {
			Log.e("EFCP_Helper",e.toString());
		}
	}
	
	/**
	 * Standard platform action for phone-state changes.
	 */
	private static IntentFilter createCallStateFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		return intentFilter;
	}
	
	/**
	 * Standard platform action for incoming SMS.
	 */
	private static IntentFilter createSmsFilter()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		return intentFilter;
	}
	
	/**
	 * Lists the six action strings that intentReceiver compares against exactly. An action added
	 * here needs its own branch there, or its broadcasts are received and ignored.
	 */
	private static IntentFilter createIncomingFilter()
	{
		logger.d("");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("INCOMING_CALL");
		intentFilter.addAction("MISS_CALL");
		intentFilter.addAction("SMS");
		intentFilter.addAction("com.wahoo.calendar");
		intentFilter.addAction("com.wahoo.email");
		intentFilter.addAction("com.wahoo.message");
		return intentFilter;
	}
	
	
	/**
	 * One record per announced notification, holding the values handleNotificationRequest serves
	 * by attribute ID: appId for 0, title for 1, messageBody for 3 and the body's byte length for
	 * 4. It is a non-static inner class, so each instance holds a reference to this helper.
	 */
	public class PackageContent
	{
		int uid;
		String appId;
		int category;
		String title;
		String messageBody;
	}
	
	/**
	 * Every branch below reads the CateID extra (default 0) and the APPID, Title and MessageBody
	 * extras, assigns a new currentUid, then posts a runnable. If no notification is pending, that
	 * runnable stores a PackageContent, announces it, raises both flags and arms the 10-second
	 * timeout.
	 */
	private final BroadcastReceiver intentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();        
            
            // Receive Broadcast and then send notification.
            if (action.equals("INCOMING_CALL"))
            {
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");

            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	// A zero delay still defers the work to a later turn of the looper that called
            	// onReceive, after onReceive has returned.
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
            	        // While a notification is pending, this broadcast's extras are discarded.
            	        if(notifying == false)
                    	{
                    		PackageContent pp = new PackageContent();
                    		pp.uid = currentUid;
                    		pp.appId = APPID;
                    		pp.category = finalCateID;
                    		pp.title = Title;
                    		pp.messageBody = MessageBody;
                    		pendingContents.add(pp);	
                    		sendSetNotification(finalCateID, currentUid);
                    		notifying = true;
                    		notificationActive = true;
                    		// Posted on the shared handler, not on the local one, so the cleanup
                    		// in handleNotificationRequest can cancel it with removeCallbacks.
                    		handler.postDelayed(clearPendingTask, 10000);
                    	}         
            	}}, 0); 
            }
            // The remaining branches repeat the INCOMING_CALL steps unchanged, so a change to the
            // flow has to be made in all six. They are separate ifs, but an action can equal only
            // one string, so only one branch runs.
            if (action.equals("MISS_CALL"))
            {
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");
            	
            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
            	        if(notifying == false)
                    	{
                    		PackageContent pp = new PackageContent();
                    		pp.uid = currentUid;
                    		pp.appId = APPID;
                    		pp.category = finalCateID;
                    		pp.title = Title;
                    		pp.messageBody = MessageBody;
                    		pendingContents.add(pp);  		
                    		sendSetNotification(finalCateID, currentUid);
                    		notifying = true;
                    		notificationActive = true;
                    		handler.postDelayed(clearPendingTask, 10000);
                    	}
            	}}, 0); 
            }
            if (action.equals("SMS"))
            {
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");
            	
            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
	            	if(notifying == false)
	            	{
	            		PackageContent pp = new PackageContent();
	            		pp.uid = currentUid;
	            		pp.appId = APPID;
	            		pp.category = finalCateID;
	            		pp.title = Title;
	            		pp.messageBody = MessageBody;
	            		pendingContents.add(pp);
	      		
	            		sendSetNotification(finalCateID, currentUid);
	            		notifying = true;
	            		notificationActive = true;
	            		handler.postDelayed(clearPendingTask, 10000);
	            	}
            	}}, 0);
            }
            if (action.equals("com.wahoo.calendar"))
            {
            	// The last three branches differ from the first three only by this debug log.
            	Log.d("EFCP_Helper", "here comes");
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");
            	
            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
	            	if(notifying == false)
	            	{
	            		PackageContent pp = new PackageContent();
	            		pp.uid = currentUid;
	            		pp.appId = APPID;
	            		pp.category = finalCateID;
	            		pp.title = Title;
	            		pp.messageBody = MessageBody;
	            		pendingContents.add(pp);
	      		
	            		sendSetNotification(finalCateID, currentUid);
	            		notifying = true;
	            		notificationActive = true;
	            		
	            		handler.postDelayed(clearPendingTask, 10000);
	            	}
            	}}, 0);            	
            }
            if (action.equals("com.wahoo.email"))
            {
            	Log.d("EFCP_Helper", "here comes");
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");
            	
            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
	            	if(notifying == false)
	            	{
	            		PackageContent pp = new PackageContent();
	            		pp.uid = currentUid;
	            		pp.appId = APPID;
	            		pp.category = finalCateID;
	            		pp.title = Title;
	            		pp.messageBody = MessageBody;
	            		pendingContents.add(pp);
	      		
	            		sendSetNotification(finalCateID, currentUid);
	            		notifying = true;
	            		notificationActive = true;
	            		
	            		handler.postDelayed(clearPendingTask, 10000);
	            	}
            	}}, 0);             	
            }
            if (action.equals("com.wahoo.message"))
            {
            	Log.d("EFCP_Helper", "here comes");
            	int cateID = intent.getIntExtra("CateID", 0);
            	final String APPID = intent.getStringExtra("APPID");
            	final String Title = intent.getStringExtra("Title");
            	final String MessageBody = intent.getStringExtra("MessageBody");
            	
            	currentUid = getUID();
            	final int finalCateID = cateID;
            	
            	new Handler().postDelayed(new Runnable() {
            	    @Override
            	    public void run() {
            	    if(notifying == false)
            	    {
	            		PackageContent pp = new PackageContent();
	            		pp.uid = currentUid;
	            		pp.appId = APPID;
	            		pp.category = finalCateID;
	            		pp.title = Title;
	            		pp.messageBody = MessageBody;
	            		pendingContents.add(pp);
	      		
	            		sendSetNotification(finalCateID, currentUid);
	            		notifying = true;
	            		notificationActive = true;
	            		handler.postDelayed(clearPendingTask, 10000);
            	}}}, 0);              	
            }      
        }
    };	
	
	// EchoFitUserSettings

	@Override
	public void addListener(EchoFitUserSettings.Listener listener) {
		// addListener and removeListener are overloaded per Listener type, and the compiler picks
		// the overload from the argument's declared type. An object implementing several Listener
		// interfaces needs a cast to choose which set it joins.
		userSettingsListeners.add(listener);
	}

	@Override
	public void removeListener(EchoFitUserSettings.Listener listener) {
		userSettingsListeners.remove(listener);
	}

	/**
	 * Each send method returns only whether the write was issued successfully. The device's answer
	 * arrives later through processPacket and reaches listeners as a callback on mCallbackHandler.
	 */
	@Override
	public boolean sendGetUserProfile() {
		logger.i("sendGetUserProfile");
		return executeWriteCommand(EFCPR_GetUserProfilePacket.encodeRequest(), Packet.Type.EFCPR_GetUserProfilePacket).success();
	}

	@Override
	public boolean sendSetUserProfile(EchoFitUserSettings.UserProfile userProfile) {
		logger.i("sendSetUserProfile");
		return executeWriteCommand(EFCPR_SetUserProfilePacket.encodeRequest(userProfile), Packet.Type.EFCPR_SetUserProfilePacket).success();
	}

	@Override
	public boolean sendGetGoals() {
		logger.i("sendGetGoals");
		return executeWriteCommand(EFCPR_GetGoalsPacket.encodeRequest(), Packet.Type.EFCPR_GetGoalsPacket).success();
	}

	@Override
	public boolean sendSetGoals(EchoFitUserSettings.Goals goals) {
		logger.i("sendSetGoals");
		return executeWriteCommand(EFCPR_SetGoalsPacket.encodeRequest(goals), Packet.Type.EFCPR_SetGoalsPacket).success();
	}

	@Override
	public boolean sendGetMobileAlertsPreference() {
		logger.i("sendGetMobileAlertsPreference");
		return executeWriteCommand(EFCPR_GetMobileAlertsPreferencePacket.encodeRequest(), Packet.Type.EFCPR_GetMobileAlertsPreferencePacket).success();
	}

	@Override
	public boolean sendSetMobileAlertsPreference(EchoFitUserSettings.MobileAlertsPreference pref) {
		logger.i("sendSetMobileAlertsPreference");
		return executeWriteCommand(EFCPR_SetMobileAlertsPreferencePacket.encodeRequest(pref), Packet.Type.EFCPR_SetMobileAlertsPreferencePacket).success();
	}

	@Override
	public boolean sendGetDistanceMeasurementSystem() {
		logger.i("sendGetDistanceMeasurementSystem");
		return executeWriteCommand(EFCPR_GetDistanceMeasurementSystemPacket.encodeRequest(), Packet.Type.EFCPR_GetDistanceMeasurementSystemPacket).success();
	}

	@Override
	public boolean sendSetDistanceMeasurementSystem(EchoFitUserSettings.DistanceMeasurementSystem system) {
		logger.i("sendSetDistanceMeasurementSystem");
		return executeWriteCommand(EFCPR_SetDistanceMeasurementSystemPacket.encodeRequest(system), Packet.Type.EFCPR_SetDistanceMeasurementSystemPacket).success();
	}

	// EchoFitAlarms

	@Override
	public void addListener(EchoFitAlarms.Listener listener) {
		alarmsListeners.add(listener);
	}

	@Override
	public void removeListener(EchoFitAlarms.Listener listener) {
		alarmsListeners.remove(listener);
	}

	@Override
	public boolean sendGetAlarms() {
		logger.i("sendGetAlarms");
		return executeWriteCommand(EFCPR_GetAlarmsPacket.encodeRequest(), Packet.Type.EFCPR_GetAlarmsPacket).success();
	}

	@Override
	public boolean sendSetAlarms(List<EchoFitAlarms.Alarm> alarms) {
		logger.i("sendSetAlarms");
		return executeWriteCommand(EFCPR_SetAlarmsPacket.encodeRequest(alarms), Packet.Type.EFCPR_SetAlarmsPacket).success();
	}

	/**
	 * Goes through writeAbortCommand, which same-package code can also call. The response is
	 * reported to file-download listeners and passed to the state machine.
	 */
	@Override
	public boolean sendAbort() {
		logger.i("sendAbort");
		return writeAbortCommand();
	}

	// FileDownload

	@Override
	public void addListener(EchoFitFileDownload.Listener listener) {
		fileDownloadListeners.add(listener);
	}

	@Override
	public void removeListener(EchoFitFileDownload.Listener listener) {
		fileDownloadListeners.remove(listener);
	}

	@Override
	public boolean sendGetFileList() {
		logger.i("sendGetFileList");

		// The event is dispatched before the write, so the State has taken in the request before
		// the device's reply can reach processPacket. The state changes even if the write then
		// fails.
		dispatchEvent(new Event.Event_UsrGetFileList());
		return executeWriteCommand(EFCPR_BeginFileListDownloadPacket.encodeRequest(),
				Packet.Type.EFCPR_BeginFileListDownloadPacket).success();			
	}

	@Override
	public boolean sendGetFile(EchoFitFileDownload.FileInfo fileInfo, OutputStream outputStream) {
		logger.i("sendGetFile");

		// The output stream goes to the state machine, which receives the file parts. fileInfo
		// must be non-null, because its name and type are read to build the request.
		dispatchEvent(new Event.Event_UsrGetFile(fileInfo, outputStream));
		return executeWriteCommand(EFCPR_BeginFileDownloadPacket.encodeRequest(fileInfo.getFileName(),
				fileInfo.getFileType()), Packet.Type.EFCPR_BeginFileDownloadPacket).success();
	}

	@Override
	public boolean sendDeleteFile(EchoFitFileDownload.FileInfo fileInfo) {
		// Deletion bypasses the state machine; only listeners hear the result, through
		// notifyDeleteFile.
		logger.i("sendDeleteFile");
		return executeWriteCommand(EFCPR_DeleteFilePacket.encodeRequest(fileInfo.getFileName(),
				fileInfo.getFileType()), Packet.Type.EFCPR_DeleteFilePacket).success();			
	}

	// BTLE

	@Override
	public void onDeviceConnected() {
		// The capabilities are registered after the base class has handled the connection.
		super.onDeviceConnected();
		registerCapability(Capability.CapabilityType.EchoFitUserSettings);

		registerCapability(Capability.CapabilityType.EchoFitAlarms);

		registerCapability(Capability.CapabilityType.EchoFitFileDownload);
	}

	@Override
	public void processPacket(Packet packet) {
		// Responses that carry data or a response code become listener callbacks. File-part and
		// file-error packets go only to the current State, and the abort and begin-download
		// responses go to both. Types not listed reach default and are ignored.
		switch (packet.getType()) {
		case EFCPR_GetUserProfilePacket: {
			EchoFitUserSettings.UserProfile userProfile = ((EFCPR_GetUserProfilePacket) packet).getUserProfile();
			notifyGetUserProfile(userProfile);
			break;
		}
		case EFCPR_SetUserProfilePacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_SetUserProfilePacket) packet).getRspCode());
			notifySetUserProfile(result);
			break;
		}
		case EFCPR_GetGoalsPacket: {
			EchoFitUserSettings.Goals goals = ((EFCPR_GetGoalsPacket) packet).getGoals();
			notifyGetGoals(goals);
			break;
		}
		case EFCPR_SetGoalsPacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_SetGoalsPacket) packet).getRspCode());
			notifySetGoals(result);
			break;
		}
		case EFCPR_GetMobileAlertsPreferencePacket: {
			EFCPR_GetMobileAlertsPreferencePacket pkt = (EFCPR_GetMobileAlertsPreferencePacket) packet;
			EnumSet<EchoFitUserSettings.MobileAlertsPreference> prefs = pkt.getSupportedMobileAlertsPreferences();
			EchoFitUserSettings.MobileAlertsPreference pref = pkt.getMobileAlertsPreference();
			notifyGetMobileAlertsPreference(prefs, pref);
			break;
		}
		case EFCPR_SetMobileAlertsPreferencePacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_SetMobileAlertsPreferencePacket) packet).getRspCode());
			notifySetMobileAlertsPreference(result);
			break;
		}
		case EFCPR_GetAlarmsPacket: {
			EFCPR_GetAlarmsPacket pkt = (EFCPR_GetAlarmsPacket) packet;
			List<EchoFitAlarms.Alarm> alarms = pkt.getAlarms();
			int maxAlarmCount = pkt.getMaxAlarmCount();
			notifyGetAlarms(alarms, maxAlarmCount);
			break;
		}
		case EFCPR_SetAlarmsPacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_SetAlarmsPacket) packet).getRspCode());
			notifySetAlarms(result);
			break;
		}
		case EFCPR_AbortOperationPacket: {
			EFCPR_AbortOperationPacket pkt = (EFCPR_AbortOperationPacket) packet;
			EchoFitFileDownload.AsynchronousOperationType operationType = pkt.getOperationType();
			EchoFitResult result = toEchoFitResult(pkt.getRspCode());
			notifyAbortOperation(operationType, result);

			// Listeners are notified first; then the current State receives the same packet as an
			// event.
			dispatchEvent(new Event.Event_RspAbortOperation(pkt));
			break;
		}
		case EFCPR_BeginFileListDownloadPacket: {
			EFCPR_BeginFileListDownloadPacket pkt = (EFCPR_BeginFileListDownloadPacket) packet;
			int fileCount = pkt.getFileCount();
			EchoFitFileDownload.DownloadResult result = toDownloadResult(pkt.getRspCode());
			notifyBeginFileListDownload(fileCount, result);

			// Listener callbacks are only posted here, while the State handles the event at once
			// on this thread. The State may therefore act before listeners see
			// onGetFileListStarted.
			dispatchEvent(new Event.Event_RspBeginFileListDownload(pkt));
			break;
		}
		case EFCPR_BeginFileDownloadPacket: {
			EFCPR_BeginFileDownloadPacket pkt = (EFCPR_BeginFileDownloadPacket) packet;
			long fileSize = pkt.getFileSize();
			EchoFitFileDownload.DownloadResult result = toDownloadResult(pkt.getRspCode());
			notifyBeginFileDownload(fileSize, result);

			dispatchEvent(new Event.Event_RspBeginFileDownload(pkt));
			break;
		}
		case EFCPR_DeleteFilePacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_DeleteFilePacket) packet).getRspCode());
			notifyDeleteFile(result);
			break;
		}
		// Part packets never reach listeners directly. The current State decides what progress,
		// completion or failure to report through the package-private notify methods.
		case EFCPE_FileListDownloadPartPacket: {
			EFCPE_FileListDownloadPartPacket pkt = (EFCPE_FileListDownloadPartPacket) packet;

			dispatchEvent(new Event.Event_EvtFileListPart(pkt));
			break;
		}
		case EFCPE_FileDownloadPartPacket: {
			EFCPE_FileDownloadPartPacket pkt = (EFCPE_FileDownloadPartPacket) packet;

			dispatchEvent(new Event.Event_EvtFilePart(pkt));
			break;
		}
		case EFCPE_FileDownloadErrorPacket: {
			EFCPE_FileDownloadErrorPacket pkt = (EFCPE_FileDownloadErrorPacket) packet;

			dispatchEvent(new Event.Event_EvtFileError(pkt));
			break;
		}
		case EFCPR_GetDistanceMeasurementSystemPacket: {
			EchoFitUserSettings.DistanceMeasurementSystem result = ((EFCPR_GetDistanceMeasurementSystemPacket) packet).getDistanceMeasurementSystem();
			notifyGetDistanceMeasurementSystem(result);
			break;
		}
		case EFCPR_SetDistanceMeasurementSystemPacket: {
			EchoFitResult result = toEchoFitResult(((EFCPR_SetDistanceMeasurementSystemPacket) packet).getRspCode());
			notifySetDistanceMeasurementSystem(result);
			break;
		}
		// The device asks for one attribute of a pending notification by UID and attribute ID. The
		// reply writes are issued or scheduled before notificationActive is cleared.
		case EFCPE_SetNotification: {
			EFCPE_SetNotification pkt = (EFCPE_SetNotification) packet;
			handleNotificationRequest(pkt.getUID(), pkt.getAttID());
			
			notificationActive = false;
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Empties all three sets. Callbacks already posted iterate the sets only when they run, so
	 * they will then find no listeners.
	 */
	@Override
	protected void clearListeners() {
		userSettingsListeners.clear();
		alarmsListeners.clear();
		fileDownloadListeners.clear();
	}

	// notify

	private EchoFitResult toEchoFitResult(EFCPR_Packet.EFCP_RspCode rspCode) {
		// OpCodeNotSupported and any unlisted code map to FAILED, the same as OperationFailed;
		// only InvalidParameter keeps its own result. A null rspCode throws NullPointerException
		// in the switch.
		switch (rspCode) {
		case Success:
			return EchoFitResult.SUCCESS;
		case InvalidParameter:
			return EchoFitResult.INVALID_PARAMETER;
		case OperationFailed:
			return EchoFitResult.FAILED;
		case OpCodeNotSupported:
		default:
			return EchoFitResult.FAILED;
		}
	}

	private EchoFitFileDownload.DownloadResult toDownloadResult(EFCPR_Packet.EFCP_RspCode rspCode) {
		// Coarser than toEchoFitResult: every code except Success becomes FAILURE, and a non-null
		// code never yields null.
		switch (rspCode) {
		case Success:
			return EchoFitFileDownload.DownloadResult.SUCCESS;
		case InvalidParameter:
			return EchoFitFileDownload.DownloadResult.FAILURE;
		case OperationFailed:
			return EchoFitFileDownload.DownloadResult.FAILURE;
		case OpCodeNotSupported:
		default:
			return EchoFitFileDownload.DownloadResult.FAILURE;
		}
	}

	/**
	 * The notify methods share one pattern: skip posting when no listener is registered, otherwise
	 * post a runnable that loops over the set on mCallbackHandler's thread. A null userProfile is
	 * reported to each listener as onGetUserProfileFailed.
	 */
	private void notifyGetUserProfile(final EchoFitUserSettings.UserProfile userProfile) {
		logger.d("notifyGetUserProfile", userProfile);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						if (userProfile != null)
							listener.onGetUserProfile(userProfile);
						else
							listener.onGetUserProfileFailed();
					}
				}
			});
		}
	}

	private void notifySetUserProfile(final EchoFitResult result) {
		logger.d("notifySetUserProfile", result);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						listener.onSetUserProfile(result);
					}
				}
			});
		}
	}

	private void notifyGetGoals(final EchoFitUserSettings.Goals goals) {
		logger.d("notifyGetGoals", goals);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						// Null goals mean the packet had no decodable goals, and each listener
						// gets onGetGoalsFailed instead.
						if (goals != null)
							listener.onGetGoals(goals);
						else
							listener.onGetGoalsFailed();
					}
				}
			});
		}
	}

	private void notifySetGoals(final EchoFitResult result) {
		logger.d("notifySetGoals", result);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						listener.onSetGoals(result);
					}
				}
			});
		}
	}

	private void notifyGetMobileAlertsPreference(
			final EnumSet<EchoFitUserSettings.MobileAlertsPreference> supportedPreferences,
			final EchoFitUserSettings.MobileAlertsPreference preference) {
		logger.d("notifyGetMobileAlertsPreference", preference);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						// The supported set is handed on only alongside a non-null preference; on
						// failure it is dropped.
						if (preference != null)
							listener.onGetMobileAlertsPreference(preference, supportedPreferences);
						else
							listener.onGetMobileAlertsPreferenceFailed();
					}
				}
			});
		}
	}

	private void notifySetMobileAlertsPreference(final EchoFitResult result) {
		logger.d("notifySetMobileAlertsPreference", result);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						listener.onSetMobileAlertsPreference(result);
					}
				}
			});
		}
	}

	private void notifyGetAlarms(final List<EchoFitAlarms.Alarm> alarms, final int maxAlarmCount) {
		logger.d("notifyGetAlarms", alarms);

		if (!alarmsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitAlarms.Listener listener : alarmsListeners) {
						// maxAlarmCount is passed only with a non-null list.
						if (alarms != null)
							listener.onGetAlarms(alarms, maxAlarmCount);
						else
							listener.onGetAlarmsFailed();
					}
				}
			});
		}
	}

	private void notifySetAlarms(final EchoFitResult result) {
		logger.d("notifySetAlarms", result);

		if (!alarmsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitAlarms.Listener listener : alarmsListeners) {
						listener.onSetAlarms(result);
					}
				}
			});
		}
	}

	private void notifyAbortOperation(
			final EchoFitFileDownload.AsynchronousOperationType operationType,
			final EchoFitResult result) {
		logger.d("notifyAbortOperation", operationType, result);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						// A null operation type in the abort response is reported through
						// onAbortFailed with the converted result; otherwise the result is not
						// passed on.
						if (operationType != null)
							listener.onAbort(operationType);
						else
							listener.onAbortFailed(result);
					}
				}
			});
		}
	}

	private void notifyBeginFileListDownload(final int fileCount,
			final EchoFitFileDownload.DownloadResult result) {
		logger.d("notifyBeginFileListDownload", fileCount, result);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						if (result.success())
							listener.onGetFileListStarted(fileCount);
						else
							listener.onGetFileListFailed(result);
					}
				}
			});
		}
	}

	private void notifyBeginFileDownload(final long fileSize, final EchoFitFileDownload.DownloadResult result) {
		logger.d("notifyBeginFileDownload", fileSize, result);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						if (result.success())
							listener.onGetFileStarted(fileSize);
						else
							listener.onGetFileFailed(result);
					}
				}
			});
		}
	}

	private void notifyDeleteFile(final EchoFitResult result) {
		logger.d("notifyDelete", result);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onDeleteFile(result);
					}
				}
			});
		}
	}

	private void notifyGetDistanceMeasurementSystem(final EchoFitUserSettings.DistanceMeasurementSystem system) {
		logger.d("notifyGetDistanceMeasurementSystem", system);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						if (system != null)
							listener.onGetDistanceMeasurementSystem(system);
						else
							listener.onGetDistanceMeasurementSystemFailed();
					}
				}
			});
		}
	}

	private void notifySetDistanceMeasurementSystem(final EchoFitResult result) {
		logger.d("notifySetDistanceMeasurementSystem", result);

		if (!userSettingsListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitUserSettings.Listener listener : userSettingsListeners) {
						listener.onSetDistanceMeasurementSystem(result);
					}
				}
			});
		}
	}
	
	/**
	 * The notify methods from here on are package-private so the State classes can report list and
	 * file progress, completion and failure.
	 */
	void notifyFileListDownloadProgress(final int progress) {
		logger.d("notifyFileListDownloadProgress", progress);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileListProgress(progress);
					}
				}
			});
		}
	}

	/**
	 * The same collection instance is handed to every listener.
	 */
	void notifyFileListDownloadComplete(final Collection<EchoFitFileDownload.FileInfo> fileInfos) {
		logger.d("notifyFileListDownloadComplete", fileInfos);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileList(fileInfos);
					}
				}
			});
		}
	}

	void notifyFileDownloadProgress(final int progress) {
		logger.d("notifyFileDownloadProgress", progress);

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileProgress(progress);
					}
				}
			});
		}
	}

	void notifyFileDownloadComplete() {
		logger.d("notifyFileDownloadComplete");

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileComplete();
					}
				}
			});
		}
	}

	void notifyFileListDownloadFailed(final EchoFitFileDownload.DownloadResult result) {
		logger.d("notifyFileListDownloadFailed");

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileListFailed(result);
					}
				}
			});
		}
	}

	void notifyFileDownloadFailed(final EchoFitFileDownload.DownloadResult result) {
		logger.d("notifyFileDownloadFailed");

		if (!fileDownloadListeners.isEmpty()) {
			mCallbackHandler.post(new Runnable() {
				@Override
				public void run() {
					for (EchoFitFileDownload.Listener listener : fileDownloadListeners) {
						listener.onGetFileFailed(result);
					}
				}
			});
		}
	}
	
	/**
	 * Serves one attribute of the record with this uid: 0 sends appId, 1 title, 3 messageBody and
	 * 4 the body's byte length as decimal text. Any other ID, including 2, sends nothing.
	 */
	void handleNotificationRequest(final int uid, final int commandID)
	{
		final PackageContent pp = findContent(uid);
		
		if(commandID == 0)
		{
			sendDataNotification(uid, commandID, pp.appId);
		}
		else if(commandID == 1)
		{
			sendDataNotification(uid, commandID, pp.title);
		}
		else if(commandID == 3)
		{	
			sendDataNotification(uid, commandID, pp.messageBody);

        	// The 3000 ms delay is longer than the 300 ms used for the body chunks, so this
        	// cleanup runs after they are written. It tells the device to remove the notification,
        	// drops the record, reopens the gate and cancels the 10-second timeout.
        	new Handler().postDelayed(new Runnable() {
        	    @Override
        	    public void run() {
        	    	sendDelNotification(pp.category, uid);
				
    				removeContent(uid);
    				
    				notifying = false;
    				handler.removeCallbacks(clearPendingTask);
        }}, 3000); 
		}
		else if(commandID == 4)
		{
			// Counts bytes in the platform default charset, matching how sendDataNotification
			// encodes the body: "Hello" gives 5, sent as the text "5".
			sendDataSizeNotification(uid, commandID, pp.messageBody != null ? pp.messageBody.getBytes().length : 0);
		}
	}
	
	/**
	 * Shared by sendAbort and the same-package State code; it returns whether the abort write
	 * succeeded.
	 */
	boolean writeAbortCommand() {
		return executeWriteCommand(EFCPR_AbortOperationPacket.encodeRequest(), 
				Packet.Type.EFCPR_AbortOperationPacket).success();
			
	}
	
	/**
	 * A mutable box whose instance is the monitor, so the state can be swapped without changing
	 * the lock object that setState and dispatchEvent synchronize on.
	 */
	private static class StateHolder {
		public State state;
	}

}
