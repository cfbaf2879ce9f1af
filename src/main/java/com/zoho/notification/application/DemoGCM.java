/*
 * Concrete application that supplies the hooks GCMNotification calls when a push message arrives:
 * a fixed three-string message, a stock system icon, and a click intent that opens GCMActivity. On
 * start it lets the base class restore saved settings, then sets mode 1001 and installs a listener
 * that only logs.
 */
package com.zoho.notification.application;

import android.content.Intent;
import android.util.Log;

import com.zoho.notification.activities.GCMActivity;
import com.zoho.notification.gcm.NotificationListener;
import com.zoho.notification.util.GCMNotification;

public class DemoGCM extends GCMApplication {

	@Override
	public String getSenderId() {
		return "YOUR SENDER ID";
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		GCMNotification gcmNotification = getGCMNotification();
		// Runs after super.onCreate, so it overrides the mode restored from preferences; it goes
		// straight to GCMNotification, so it is not saved.
		gcmNotification.setNotificatonMode(1001);
		gcmNotification.setNotificationListener(new NotificationListener() {
			
			@Override
			public void onMessageReceived(Intent data) {
				Log.e("TAG:NOTIFICATION","ON Message received");
			}
		});
	}
	
	@Override
	public void registerWithAppServer(String regId) {
		
	}

	
	@Override
	public String[] parseMessage(Intent intent) {
		String notifierEmailId, lastEventMsg;

		String msg[];

		notifierEmailId = intent.getStringExtra("badge");
		lastEventMsg = intent.getStringExtra("msg");
		String combined = notifierEmailId + " " + lastEventMsg;

		// GCMNotification.notify rejects arrays shorter than three and uses the entries as title,
		// expanded text and ticker.
		msg = new String[3];
		msg[0] = "title";
		msg[1] = "sub title";
		msg[2] = "rolling msg";

		return msg;
	}


	@Override
	public int getNotificationIcon(Intent intent) {
		return android.R.drawable.ic_delete;
	}

	@Override
	public Intent getOnClickIntent(Intent intent) {
		Intent onClickIntent = new Intent(getApplicationContext(),
				GCMActivity.class);
		return onClickIntent;
	}

}
