package com.zoho.notification.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zoho.notification.util.GCMNotification;

/**
 * The push library's message entry: the push service's receive broadcast brings each arriving
 * message here. The application's listener, where one is set, is told of it, and its notification
 * shows unless notifications are disabled.
 */
public class GCMMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMNotification gcmNotification = GCMNotification.INSTANCE;
		if (gcmNotification.getNotificationListner() != null) {
			gcmNotification.getNotificationListner().onMessageReceived(intent);
		}
		if (gcmNotification.getNotificationStatus()) {
			gcmNotification.notify(intent);
		}
	}
}
