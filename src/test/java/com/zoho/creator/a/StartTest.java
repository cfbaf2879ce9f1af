/*
 * Drives the app's screens under Robolectric against the test server: the splash screen leads to
 * sign-in or to the app list, a good sign-in opens the app list, a wrong password shows its error,
 * an unreachable server offers reload, and choosing an application and then a report opens the
 * report screen. The waiting helpers idle the main looper in 100 ms steps and sleep 20 ms between
 * steps so work on real background threads can finish. They stop after a fixed count without
 * failing, so the asserts that follow report a timeout. The server is static in ServerTest,
 * started once for the class and shared by every test.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	/** A new process: no signed-in user in memory. */
	@Before
	public void forgetUser() throws Exception {
		// setAccessible lets the test write the field whatever its access, and setting null on a
		// static field clears it for every caller, so launch() in one test does not find a user
		// signed in by another.
		Field user = ZOHOCreator.class.getDeclaredField("zohoUser");
		user.setAccessible(true);
		user.set(null, null);
	}

	/** Runs the main looper, and lets background work finish, until the activity starts another. */
	static Intent nextStarted(Activity activity) throws InterruptedException {
		// 200 rounds of 100 ms give at most 20 s of looper time. The method returns null if
		// nothing started in that time.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// seen once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** Runs the main looper, and lets background work finish, until the view shows. */
	static void waitUntilShown(View view) throws InterruptedException {
		// The loop stops as soon as the view is visible or after 200 rounds; it never fails by
		// itself, so callers check the visibility afterwards.
		for (int i = 0; i < 200 && view.getVisibility() != View.VISIBLE; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/**
	 * Returns the intent the splash screen starts next. That is the sign-in screen when no user is
	 * in memory, or the app list after an earlier sign-in, as the first test checks.
	 */
	static Intent launch() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ZOHOCreator.setCreatorURL(server.url);
		ZOHOCreator.setAccountsURL(server.url);
		return nextStarted(splash);
	}

	/**
	 * Fills in the demo address and the given password and taps sign in. Only "demo123" counts as
	 * correct, and then the next started activity is returned. For any other password it waits for
	 * the error line, checks that it shows the invalid-password text and that no activity started,
	 * and returns null.
	 */
	static Intent signIn(Intent loginIntent, String password) throws InterruptedException {
		ZohoCreatorLogin login = Robolectric.buildActivity(ZohoCreatorLogin.class, loginIntent).setup().get();
		((ProximaNovaEditText) login.findViewById(R.id.login_email)).setText("demo@example.com");
		((ProximaNovaEditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		if (password.equals("demo123")) {
			return nextStarted(login);
		}
		View error = login.findViewById(R.id.login_error);
		waitUntilShown(error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.getString(R.string.login_error_invalid_password),
				((ProximaNovaTextView) error).getText().toString());
		assertEquals(null, shadowOf(login).getNextStartedActivity());
		return null;
	}

	@Test
	public void firstLaunchSignsInAndARelaunchSkipsSignIn() throws Exception {
		Intent next = launch();
		assertEquals(ZohoCreatorLogin.class.getName(), next.getComponent().getClassName());
		next = signIn(next, "demo123");
		assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
		// Push registration finishes in the background after sign-in, so this polls up to 100 × 50
		// ms = 5 s for a stored registration id before asserting that there is one.
		for (int i = 0; i < 100 && GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertFalse(GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).isEmpty());

		// Acts as a new process: the user is cleared from memory and a report row is written
		// straight into view_details. The relaunch must then rely on what the earlier sign-in
		// stored, and must restart the store service for that row's table.
		forgetUser();
		new RecordsDBHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = new RecordsDataBaseStorage(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO view_details (TABLE_NAME, APP_OWNER, APP_LINK_NAME, COMP_LINK_NAME, STATUS) "
				+ "VALUES ('zcViewOffline_demo_tasks_All_Tasks', 'demo', 'tasks', 'All_Tasks', '2')");
		next = launch();
		assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
		Intent restarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StoreRecordsInDBService.class.getName(), restarted.getComponent().getClassName());
		assertEquals("zcViewOffline_demo_tasks_All_Tasks", restarted.getStringExtra("TABLE_NAME"));
	}

	@Test
	public void aServerThatCannotBeReachedShowsReloadWhichLoadsAgain() throws Exception {
		// After a real sign-in the creator URL is moved to port 1 on loopback, which the test
		// relies on refusing connections, so the app list's load fails and the network error
		// layout shows.
		server.signIn();
		ZOHOCreator.setCreatorURL("http://127.0.0.1:1");
		AppListActivity appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
		View reload = appList.findViewById(R.id.networkerrorlayout);
		waitUntilShown(reload);
		assertEquals(View.VISIBLE, reload.getVisibility());
		// The server URL is restored before reload is tapped, so the second load succeeds. The
		// loop waits up to 100 rounds for the adapter to fill.
		ZOHOCreator.setCreatorURL(server.url);
		reload.findViewById(R.id.imageViewReloadForNetwork).performClick();
		ListView apps = (ListView) appList.findViewById(R.id.app_list);
		for (int i = 0; i < 100 && (apps.getAdapter() == null || apps.getAdapter().getCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(View.GONE, reload.getVisibility());
		assertEquals("Task Tracker", apps.getAdapter().getItem(0));
	}

	@Test
	public void aWrongPasswordKeepsTheSignInScreenWithItsError() throws Exception {
		// launch() gives the sign-in intent, and signIn makes all the checks for a wrong password.
		signIn(launch(), "wrong");
	}

	@Test
	public void anApplicationThenAReportOpensTheReportScreen() throws Exception {
		server.signIn();
		AppListActivity appList = Robolectric.buildActivity(AppListActivity.class).setup().get();
		ListView apps = (ListView) appList.findViewById(R.id.app_list);
		waitUntilShown(apps);
		for (int i = 0; i < 100 && apps.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertEquals(1, apps.getAdapter().getCount());
		assertEquals("Task Tracker", apps.getAdapter().getItem(0));
		ListView drawer = (ListView) appList.findViewById(R.id.app_list_drawer);
		// The drawer's second entry lists Help Desk first. The first entry is chosen again before
		// the list's item 0 is opened.
		drawer.performItemClick(null, 1, 1);
		assertEquals("Help Desk", apps.getAdapter().getItem(0));
		drawer.performItemClick(null, 0, 0);

		shadowOf(apps).performItemClick(0);
		Intent next = shadowOf(appList).getNextStartedActivity();
		assertEquals(SectionListActivity.class.getName(), next.getComponent().getClassName());

		SectionListActivity sections = Robolectric.buildActivity(SectionListActivity.class, next).setup().get();
		ExpandableListView list = (ExpandableListView) sections.findViewById(R.id.section_list);
		for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		assertNotNull(list.getExpandableListAdapter());
		// With group 0 expanded, flat position 0 is its header, 1 its first child and 2 its
		// second, which is why the extras read GROUPPOSITION 0 and CHILDPOSITION 1.
		list.performItemClick(null, 2, 0);
		next = shadowOf(sections).getNextStartedActivity();
		assertEquals(ViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("All_Tasks", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertEquals(0, next.getIntExtra("GROUPPOSITION", -1));
		assertEquals(1, next.getIntExtra("CHILDPOSITION", -1));
		assertTrue(next.hasExtra("ZOHOUSER"));
	}
}
