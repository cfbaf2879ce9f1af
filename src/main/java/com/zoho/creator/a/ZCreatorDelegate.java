package com.zoho.creator.a;

import android.content.Intent;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.notification.application.GCMApplication;

/**
 * The app's Application: the push library's GCMApplication, which hands each push registration id
 * to the Creator server and shows each message as a notification that opens the app.
 */
public class ZCreatorDelegate extends GCMApplication {

	static ZCreatorDelegate delegate;

	@Override
	public void onCreate() {
		super.onCreate();
		delegate = this;
	}

	@Override
	public String getSenderId() {
		return getPackageName();
	}

	@Override
	public void registerWithAppServer(String regId) {
		try {
			ZOHOCreator.registerForPushNotifications(regId);
		} catch (ZCException e) {
			e.printStackTrace();
		}
	}

	/** Title, text and ticker: the app's name and the message. */
	@Override
	public String[] parseMessage(Intent intent) {
		String message = intent.getStringExtra("msg");
		return new String[] {getString(R.string.app_name), message, message};
	}

	@Override
	public int getNotificationIcon(Intent intent) {
		return android.R.drawable.stat_notify_chat;
	}

	@Override
	public Intent getOnClickIntent(Intent intent) {
		return getPackageManager().getLaunchIntentForPackage(getPackageName());
	}
}
