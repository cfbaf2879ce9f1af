package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the legacy GCM client library (gcm.jar), which no registry serves and whose service
 * is gone. It keeps one registration id per app and sender in the app's preferences; register
 * makes the id at once instead of waiting for a push service.
 */
public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return preferences(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		String senders = String.join(",", senderIds);
		preferences(context).edit()
				.putString("regId", "stub-" + Integer.toHexString((context.getPackageName() + "/" + senders).hashCode()))
				.commit();
	}

	public static void unregister(Context context) {
		preferences(context).edit().remove("regId").commit();
	}

	public static void onDestroy(Context context) {
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
