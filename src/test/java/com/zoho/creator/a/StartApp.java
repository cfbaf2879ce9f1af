/*
 * Launches the app from SplashScreen and follows each screen it starts until none starts another.
 * In each round, settle runs the main looper for the current activity. If the sign-in screen is
 * idle, the credentials are entered once. If a requested row is visible, one tap is made. The next
 * activity is built from the intent that was started. The last screen's name and visible texts are
 * printed.
 */
package com.zoho.creator.a;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zoho.creator.jframework.TestServer;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: launches the app from SplashScreen through its Application and manifest, against the
 * server stand-in (started here, or the one at -Dserver=URL), signs in with -Demail and -Dpassword
 * when the sign-in screen shows, taps the list rows named in -Dtaps (comma separated), and prints
 * each screen reached with its visible texts. Run: mvn -q test -Dtest=StartApp [-D...]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// A server is started only when -Dserver is absent.
		TestServer server = System.getProperty("server") == null ? new TestServer() : null;
		String url = server != null ? server.url : System.getProperty("server");
		List<String> taps = new ArrayList<String>();
		// Blank entries are dropped, so "A, ,B" gives the taps A and B.
		for (String tap : System.getProperty("taps", "").split(",")) {
			if (!tap.trim().isEmpty()) {
				taps.add(tap.trim());
			}
		}
		Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The URLs are set after the splash screen's setup and before the first settle runs the
		// main looper.
		ZOHOCreator.setCreatorURL(url);
		ZOHOCreator.setAccountsURL(url);
		try {
			while (true) {
				Intent next = settle(activity);
				// Credentials are entered only when the sign-in screen started nothing else and an
				// email was given.
				if (next == null && activity instanceof ZohoCreatorLogin && System.getProperty("email") != null) {
					((EditText) activity.findViewById(R.id.login_email)).setText(System.getProperty("email"));
					((EditText) activity.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
					activity.findViewById(R.id.login_button).performClick();
					System.setProperty("email", "");
					// Clearing the email property keeps the next rounds from signing in again.
					System.clearProperty("email");
					next = settle(activity);
				}
				// Only the first pending tap is tried in each round, and it is removed only when a
				// row was clicked.
				if (next == null && !taps.isEmpty() && tap(activity.getWindow().getDecorView(), taps.get(0))) {
					taps.remove(0);
					next = settle(activity);
				}
				if (next == null) {
					break;
				}
				// The next screen's class is loaded from the intent's component name and built
				// with that intent.
				activity = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
			}
			System.out.println("Screen: " + activity.getClass().getSimpleName());
			for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
				System.out.println("  " + text);
			}
		} finally {
			// A server is stopped only if it was started here.
			if (server != null) {
				server.stop();
			}
		}
	}

	/** Drives the main looper until the screen starts another (returned) or goes quiet for 3 s. */
	private static Intent settle(Activity activity) throws InterruptedException {
		// Runs at most 30 rounds, each with 100 ms of looper time and a 100 ms sleep, so a screen
		// that starts nothing counts as quiet after 3 s of looper time.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Clicks the list row showing the text. */
	private static boolean tap(View view, String text) {
		// Only visible lists are searched, and each on-screen child is matched by any visible text
		// in it.
		if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) {
			AbsListView list = (AbsListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (visibleTexts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
					// A child index is turned into an adapter position. With the first visible
					// position at 4, child 2 is position 6.
					int position = list.getFirstVisiblePosition() + i;
					return list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				}
			}
		}
		// The search is depth first, so the first matching row in view-tree order gets the click.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static List<String> visibleTexts(View view, List<String> texts) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
		return texts;
	}
}
