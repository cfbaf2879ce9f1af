/*
 * Runs the splash screen as an in-house build whose zcapp.properties names the tasks application
 * owned by demo. Each test sets up the companion app's content provider differently, or leaves it
 * out. The tests then check where the splash goes: to the install message, to the companion app's
 * sign-in, to the application list, or to the first component once the provider's token signs in.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.mcreator.AuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** The in-house start: a build whose zcapp.properties name its application. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InHouseTest.InHouseBuild.class)
public class InHouseTest extends ServerTest {

	/** The in-house build's zcapp.properties; every other raw resource as shipped. */
	@Implements(Resources.class)
	public static class InHouseBuild extends ShadowResources {
		/**
		 * The Resources object being shadowed, used to pass other raw resources to the real
		 * method.
		 */
		@RealObject
		Resources real;
		/**
		 * Static, so a test can swap in another application and restore it in a finally block.
		 */
		static String zcapp = "ApplicationName=tasks\nApplicationOwner=demo\nApplicationDisplayName=Task Tracker\nLayout=1\n";

		@Implementation
		protected InputStream openRawResource(int id) {
			// Only the zcapp resource is replaced. Every other id goes to the real Resources
			// method through directlyOn, which skips the shadow and so does not recurse.
			if (id == R.raw.zcapp) {
				return new ByteArrayInputStream(zcapp.getBytes());
			}
			return Shadow.directlyOn(real, Resources.class, "openRawResource", ClassParameter.from(int.class, id));
		}
	}

	/**
	 * The server URLs are set once the splash exists and before settle, so the work that settle
	 * lets run talks to the test server.
	 */
	private static SplashScreen launch() throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ZOHOCreator.setCreatorURL(server.url);
		ZOHOCreator.setAccountsURL(server.url);
		settle();
		return splash;
	}

	@Test
	public void withoutTheCompanionAppTheInstallMessageShows() throws Exception {
		SplashScreen splash = launch();
		// No provider is registered for com.zoho.mcreator here, so the splash falls back to its
		// install message.
		assertEquals(View.VISIBLE, splash.findViewById(R.id.installapplinlayout).getVisibility());
		assertEquals(splash.getString(R.string.install_companion_app), ((TextView) splash.findViewById(R.id.installapptextview)).getText().toString());
	}

	/** A companion app whose provider gives no answer. */
	public static class NoAnswer extends AuthProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}
	}

	@Test
	public void noTokenFromTheCompanionAppOpensItsSignIn() throws Exception {
		// A provider whose query returns null stands for a companion app that has no token to
		// give.
		Robolectric.setupContentProvider(NoAnswer.class, "com.zoho.mcreator");
		SplashScreen splash = launch();
		assertEquals("com.zoho.mcreator.MCreatorLogin", shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void anApplicationWithoutComponentsOpensTheApplicationList() throws Exception {
		Robolectric.setupContentProvider(AuthProvider.class, "com.zoho.mcreator");
		AuthProvider.setAuthToken("a1b2c3d4demo");
		String tasks = InHouseBuild.zcapp;
		// Names the plans application owned by second, for which the splash must open the
		// application list.
		InHouseBuild.zcapp = "ApplicationName=plans\nApplicationOwner=second\nApplicationDisplayName=Plans\nLayout=1\n";
		try {
			SplashScreen splash = launch();
			assertEquals(AppListActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// The static text is restored even on failure, so later tests see the tasks
			// application again.
			InHouseBuild.zcapp = tasks;
		}
	}

	@Test
	public void theCompanionAppsTokenSignsInAndOpensTheFirstComponent() throws Exception {
		Robolectric.setupContentProvider(AuthProvider.class, "com.zoho.mcreator");
		AuthProvider.setAuthToken("a1b2c3d4demo");
		SplashScreen splash = launch();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Task", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertEquals("demo@example.com", ZOHOCreator.getZohoUser(true).getEmailAddress());
	}
}
