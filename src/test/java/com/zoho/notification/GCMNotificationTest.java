/*
 * Tests the push notification library through the shared GCMNotification.INSTANCE. The test
 * application is a DemoGCM subclass that records the id it would send to the app server. The tests
 * cover how a notification is built and when it alerts, single versus multiple notifications, the
 * receive broadcast, registration and deregistration, and settings kept in preferences and
 * restored by onCreate.
 */
package com.zoho.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import com.google.android.gcm.GCMRegistrar;
import com.zoho.notification.application.DemoGCM;
import com.zoho.notification.util.GCMNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = GCMNotificationTest.RecordingGCM.class)
public class GCMNotificationTest {

	/** DemoGCM, recording what it hands to the app server, with a sender id the test may clear. */
	public static class RecordingGCM extends DemoGCM {
		/**
		 * registered is released once registerWithAppServer gets an id, so a test can wait for
		 * registration that runs in the background. regId keeps that id.
		 */
		static final CountDownLatch registered = new CountDownLatch(1);
		static String regId;
		/**
		 * Starts as DemoGCM's own sender id; a test may overwrite it, as the empty-id test does.
		 */
		String senderId = super.getSenderId();

		@Override
		public String getSenderId() {
			return senderId;
		}

		@Override
		public void registerWithAppServer(String regId) {
			RecordingGCM.regId = regId;
			registered.countDown();
		}
	}

	private final RecordingGCM app = (RecordingGCM) RuntimeEnvironment.getApplication();
	private final GCMNotification gcm = GCMNotification.INSTANCE;

	private List<Notification> shown() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getAllNotifications();
	}

	@Test
	public void notifyShowsParsedMessageAndAlertsAtMostOnceInFiveSeconds() {
		// Moving the clock forward 6 s puts the first notify more than five seconds after any
		// earlier alert, so it gets sound and vibration. The second, sent at once, gets neither.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
		gcm.notify(new Intent().putExtra("msg", "hi"));
		gcm.notify(new Intent().putExtra("msg", "again"));

		List<Notification> notifications = shown();
		assertEquals(2, notifications.size());
		Notification first = notifications.get(0);
		assertEquals("title", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("sub title", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("rolling msg", first.tickerText.toString());
		int alerts = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		assertEquals(alerts, first.defaults & alerts);
		assertEquals(0, notifications.get(1).defaults & alerts);
	}

	@Test
	public void withMultipleOffANewNotificationReplacesTheOld() {
		// With multiple notifications off, the second notify replaces the first, so only one
		// remains.
		gcm.enableMultipleNotifications(false);
		gcm.notify(new Intent());
		gcm.notify(new Intent());
		assertEquals(1, shown().size());
	}

	@Test
	public void anArrivingMessageShowsItsNotificationUnlessNotificationsAreDisabled() {
		// The broadcast with the receive action reaches GCMMessageReceiver, and idling the main
		// looper delivers it before the count.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "hi");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown().size());
		assertEquals("sub title", shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// With notifications disabled, the receiver skips notify, so the same broadcast adds
		// nothing and the count stays at one.
		gcm.enableNotifications(false);
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shown().size());
	}

	@Test
	public void registrationIdGoesToTheAppServer() throws Exception {
		// The latch waits up to 10 s for the background registration. register() must then return
		// the same id, and deregistering leaves an empty stored id.
		app.registerNotification();
		assertTrue(RecordingGCM.registered.await(10, TimeUnit.SECONDS));
		assertFalse(RecordingGCM.regId.isEmpty());
		assertEquals(RecordingGCM.regId, gcm.register());
		app.deRegisterNotification();
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test(expected = IllegalArgumentException.class)
	public void registeringWithoutSenderIdThrows() {
		// With an empty sender id, register throws IllegalArgumentException, as the expected
		// attribute requires.
		app.senderId = "";
		gcm.register();
	}

	@Test
	public void settingsPersistAndAreRestoredOnTheNextStart() {
		app.setNotificationMode(1002);
		gcm.enableNotificationSound(false);
		gcm.enableNotificationVibration(false);
		gcm.enableNotifications(false);
		app.enableMultipleNotifications(false);

		// onCreate runs again as on a new start. The stored mode stays 1002, while DemoGCM's own
		// setting leaves the active mode at 1001.
		app.onCreate();

		assertEquals(1002, app.getSharedPreferences("notification_file", Context.MODE_PRIVATE)
				.getInt("notification_mode", 0));
		// DemoGCM sets its own mode after the stored one is restored.
		assertEquals(1001, gcm.getNotificationMode());
		assertFalse(gcm.getNotificationSoundStatus());
		assertFalse(gcm.getNotificationVibrationStatus());
		assertFalse(gcm.getNotificationStatus());
		// notify is called directly, so the disabled flag, which only the receiver checks, does
		// not stop it. The restored single-notification setting makes the second call replace the
		// first.
		gcm.notify(new Intent());
		gcm.notify(new Intent());
		assertEquals(1, shown().size());
	}
}
