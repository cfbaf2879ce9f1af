package com.zoho.notification.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.zoho.notification.application.GCMApplication;
import com.zoho.notification.gcm.NotificationListener;

import java.util.HashMap;

/**
 * This is the Central place which handle notifications
 */
public enum GCMNotification {
	/**
	 * Enum singleton holding one state per process. GCMApplication.resumeState restores the stored
	 * flags after a restart.
	 */
	INSTANCE;

	NotificationManager notificationManager = null;

	GCMApplication application;

	NotificationListener notificationListener;

	public boolean notificationVibrationStatus = true;

	public boolean notificationSoundStatus = true;

	public boolean isEnabledNotification = true;

	private boolean enableMultipleNotification = true;

	private long lastNotifyTime = 0;

	/**
	 * Used only when multiple notifications are disabled. It lies well above the ids counted from
	 * 101.
	 */
	int serviceId = 10010101;// Some random value as service id which no
 // one uses.

	int randomServiceId = 100;// Some random value as service id which no one
							  //uses.

	int notificationMode = 1003;

	HashMap<String, Integer> visibleNotifications = new HashMap<String, Integer>();

	public void initialize(GCMApplication application) {
		notificationManager = (NotificationManager) application
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.application = application;
	}

	private Notification getDefaultNotification(PendingIntent contentIntent,
			String title, String subMessage, String rollingText, int icon) {

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(
				application);
		builder.setContentIntent(contentIntent).setSmallIcon(icon)
				.setTicker(rollingText);
		// Auto-cancel removes the notification when it is tapped.
		builder.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle(title);
		builder.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(subMessage)).setContentText(subMessage);
		Notification notification = builder.build();
		return notification;
	}

	private PendingIntent getPendingIntent(Intent intent) {
		// A time-based request code gives each notification its own PendingIntent, so an earlier
		// one with the same intent is not reused with stale extras. Two calls within one
		// millisecond share a code.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(application,
				requestID, intent, 0);
		return pendingIntent;
	}

	/**
	 * call this to notify notifications
	 * 
	 * @param notification
	 */
	protected void notify(final Notification notification, int serviceId) {
		notificationManager.notify(serviceId, notification);
	}

	/**
	 * public method to show notification on notification bar
	 * 
	 * @param intent
	 */
	public void notify(Intent intent) {
		// application is set only by initialize(). Until then messages are dropped.
		if (application == null) {
			Log.e("TAG:NOTIFICATION", "Application Killed");
			return;
		}

		String[] message = application.parseMessage(intent);
		// Accepts null or a short array; it is logged and nothing is shown.
		if (message == null || message.length < 3) {
			Log.e("TAG:NOTIFICATION",
					"Notification is received.Error in  parsing.");
		} else {
			int id;
			if (!enableMultipleNotification) {
				// A fixed id, with the previous notification cancelled first, means each new
				// notification replaces the old one.
				id = serviceId;
				cancelNotification(serviceId);
			} else {
				// Each shown notification gets a new id from 101 upward, so they stack. Call
				// addToNotificationStack after this so the key maps to the id just used.
				id = ++randomServiceId;
			}

			Intent onClickIntent = application.getOnClickIntent(intent);
			// An empty Intent still lets a PendingIntent be built.
			if (onClickIntent == null) {
				onClickIntent = new Intent();
			}

			PendingIntent pendingIntent = getPendingIntent(onClickIntent);

			int iconId = application.getNotificationIcon(intent);

			Notification notification = getDefaultNotification(pendingIntent, message[0],
						message[1], message[2], iconId);

			long currTime = System.currentTimeMillis();

			// Sound and vibration are added only when more than 5000 ms have passed since the last
			// notification that alerted. For example, with alerts at 0 s, 3 s and 6 s, the 3 s one
			// is silent and the 6 s one alerts, because the 6 s one is measured against 0 s.
			long diff = currTime - lastNotifyTime;

			if (diff > 5000) {
				if (notificationVibrationStatus) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}

				if (notificationSoundStatus) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

				lastNotifyTime = currTime;
			}
			notify(notification, id);
		}
	}

	/**
	 * method to cancelNotification
	 * 
	 * @param id
	 *            - notification id
	 */
	public void cancelNotification(int id) {
		notificationManager.cancel(id);
	}

	/**
	 * Method to return notification sound status. Default is true.
	 */
	public boolean getNotificationSoundStatus() {
		return notificationSoundStatus;
	}

	/**
	 * Method to return notification vibration status. Default is true.
	 */
	public boolean getNotificationVibrationStatus() {
		return notificationVibrationStatus;
	}

	/**
	 * Method to enable notification sound
	 * 
	 */
	public void enableNotificationSound(boolean enable) {
		notificationSoundStatus = enable;
		application.enableNotificationSound(notificationSoundStatus);
	}

	/**
	 * Method to enable notification vibration
	 * 
	 */
	public void enableNotificationVibration(boolean enable) {
		notificationVibrationStatus = enable;
		application.enableNotificationVibration(notificationVibrationStatus);
	}

	/**
	 * Method to enable notifications.
	 */
	public void enableNotifications(boolean enable) {
		isEnabledNotification = enable;
		application.enableNotification(isEnabledNotification);
	}

	/**
	 * Method to enable multiple notifications. If disabled, each notification
	 * will replace existing notifications.
	 */
	public void enableMultipleNotifications(boolean enable) {
		enableMultipleNotification = enable;
		application.enableMultipleNotifications(enableMultipleNotification);
	}

	/**
	 * Checks whether notifications are enabled or not.
	 */
	public boolean getNotificationStatus() {
		return isEnabledNotification;
	}

	/**
	 * cancelNotification all notifications
	 */
	public void cancelAllNotificaiton() {
		notificationManager.cancelAll();
	}

	public String register() {
		String regId = "";
		if (application == null) {
			Log.e("TAG:NOTIFICATION", "Application killed");
			return regId;
		}
		String senderId = application.getSenderId();
		// Throws instead of returning an empty id, which would otherwise just be retried.
		if (senderId == null || senderId.equals("")) {
			throw new IllegalArgumentException(
					"SENDER_ID is not set.Can not register with out sender id");
		}
		GCMRegistrar.checkDevice(application);
		GCMRegistrar.checkManifest(application);
		regId = GCMRegistrar.getRegistrationId(application);
		// An empty id means not yet registered. The id from register() arrives later, so this
		// second read may still be empty, and registerNotifications then retries.
		if (regId.equals("")) {
			GCMRegistrar.register(application, senderId);
			regId = GCMRegistrar.getRegistrationId(application);
		} else {
			Log.e("gcmTest", "Already registered");
		}

		return regId;
	}

	public void deRegister() {
		GCMRegistrar.unregister(application);
		GCMRegistrar.onDestroy(application);
	}

	public void setNotificationListener(NotificationListener listener) {
		notificationListener = listener;

	}

	public NotificationListener getNotificationListner() {
		return notificationListener;
	}

	public void setNotificatonMode(int mode) {
		notificationMode = mode;
	}

	public int getNotificationMode() {
		return notificationMode;
	}

	/**
	 * Registers with Google GCM asynchronously on a new thread If fails then do
	 * retries for 5 times else simply stops the Thread
	 */
	public void registerNotifications() {
		// Runs off the calling thread because it sleeps between attempts.
		final Thread t = new Thread() {
			@Override
			public void run() {
				int i = 0;
				String devToken = "";
				// Makes up to 5 attempts, 5 s apart. break leaves i below 5, so i == 5 only when
				// every attempt came back empty.
				for (; i < 5; ++i) {
					devToken = register();
					if (!devToken.equalsIgnoreCase("")) {
						application.registerWithAppServer(devToken);
						break;
					} else {
						try {
							Thread.sleep(5 * 1000);
						} catch (Exception e) {

						}
					}
				}
				if (i == 5) {
					Log.e("TAG:NOTIFICATION",
							"Unable to register for notifications");
				}

			}
		};
		t.start();
	}

	/**
	 * This is incremented for each notification that is shown in notification
	 * bar. This is mainly used to identify which notification has been added or
	 * removed to notification stack.
	 */
	public int getCurrentNotificationId() {
		return randomServiceId;
	}

	/**
	 * 
	 * @param key
	 *            notification key
	 */
	public void removeNotification(String key) {
		// Unknown keys are ignored. The entry stays in the map after cancelling.
		if (visibleNotifications.containsKey(key)) {
			int notificationId = visibleNotifications.get(key);
			cancelNotification(notificationId);
		}
	}

	/**
	 * Adds current notification to visible notification stack. Later refer this
	 * stack to cancelNotification notifications.
	 * 
	 * @param key
	 */
	public void addToNotificationStack(String key) {
		// Null keys are skipped, since they could not be looked up by removeNotification.
		if (key != null)
			visibleNotifications.put(key, getCurrentNotificationId());
	}

	public String getSenderId() {
		
		return application!= null? application.getSenderId():null;
	}
}
