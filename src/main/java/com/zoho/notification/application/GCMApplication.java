/*
 * Base application that ties the GCMNotification singleton to the app: onCreate stores this
 * instance, initializes the singleton with it, then restores saved settings from the private
 * "notification_file" preferences. Subclasses supply the parsing, icon, click intent, sender id
 * and server registration hooks the singleton calls back. The enable methods here only write
 * preferences; the singleton's setters update their own fields and then call these to persist, so
 * resumeState can read the same keys back on the next start.
 */
package com.zoho.notification.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zoho.notification.util.GCMNotification;

import java.util.HashMap;

public abstract class GCMApplication extends Application {

	private static GCMApplication appInstance = null;

	GCMNotification gcmNotification = null;

	HashMap<String, Integer> visibleNotifications;

	private int notificationMode;

	public GCMApplication() {
		visibleNotifications = new HashMap<String, Integer>();
		notificationMode = 1003;
	}

	public abstract String[] parseMessage(Intent intent);

	public abstract int getNotificationIcon(Intent intent);

	public abstract Intent getOnClickIntent(Intent intent);

	public abstract void registerWithAppServer(String regId);

	public abstract String getSenderId();

	@Override
	public void onCreate() {
		super.onCreate();
		appInstance = this;
		// initialize must run before resumeState, because restoring the multiple-notification flag
		// calls back through the singleton's application field.
		gcmNotification = GCMNotification.INSTANCE;
		gcmNotification.initialize(this);
		resumeState();
	}

	protected GCMNotification getGCMNotification() {
		return gcmNotification;
	}

	/**
	 * Sets the notification mode and persists it.
	 * 
	 * @param mode
	 *            - GCM notification mode
	 */
	public void setNotificationMode(int mode) {
		notificationMode = mode;
		gcmNotification.setNotificatonMode(mode);
		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("notification_mode", mode);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

	public GCMApplication getApplication() {
		return appInstance;
	}

	public void registerNotification() {
		gcmNotification.registerNotifications();
	}

	public void deRegisterNotification() {
		gcmNotification.deRegister();
	}

	private void resumeState() {
		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);

		// A stored 0, or no stored value, falls back to 1003, the same default the constructor
		// sets.
		int mode = prefs.getInt("notification_mode", 0);
		if (mode == 0) {
			mode = 1003;
		}
		// Each flag defaults to true when absent; these go straight into public fields instead of
		// through the singleton setters, so nothing is written back.
		gcmNotification.isEnabledNotification = prefs.getBoolean(
				"notification_enabled", true);
		gcmNotification.notificationSoundStatus = prefs.getBoolean(
				"notification_sound_enabled", true);
		gcmNotification.notificationVibrationStatus = prefs.getBoolean(
				"notification_vibration_enabled", true);
		gcmNotification.setNotificatonMode(mode);
		// This one goes through the singleton setter, which calls enableMultipleNotifications here
		// and so rewrites the value just read.
		gcmNotification.enableMultipleNotifications(prefs.getBoolean(
				"multiple_notifications_enabled", true));
	}

	/**
	 * sets if multiple notifications are shown in notification bar. Default is
	 * enable
	 * 
	 * @param isEnable
	 */
	public void enableMultipleNotifications(boolean isEnable) {
		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("multiple_notifications_enabled", isEnable);
		editor.commit();
	}

	/**
	 * sets if notifications are shown in notification bar
	 * 
	 * @param isEnable
	 */

	public void enableNotification(boolean isEnable) {

		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("notification_enabled", isEnable);
		editor.commit();
	}

	/**
	 * sets if notification sound is enabled or not, default is true
	 * 
	 * @param isEnable
	 */

	public void enableNotificationSound(boolean isEnable) {
		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("notification_sound_enabled", isEnable);
		editor.commit();
	}

	/**
	 * sets if notification vibration is enabled or not, default is true
	 * 
	 * @param isEnable
	 */

	public void enableNotificationVibration(boolean isEnable) {
		SharedPreferences prefs = getSharedPreferences("notification_file",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("notification_vibration_enabled", isEnable);
		editor.commit();
	}

}
