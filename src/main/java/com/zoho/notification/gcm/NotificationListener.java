package com.zoho.notification.gcm;

import android.content.Intent;

/**
 * Told of each push message that arrives.
 */
public interface NotificationListener {

	public void onMessageReceived(Intent data);
}
