/*
 * Starts SplashScreen as a customer-portal build. The PortalBuild shadow replaces
 * SkyDeskUtil.initialization so both URLs name the test server. enterPortal types an address and
 * submits it with the done action. One test covers an address the server does not know: an error
 * shows, the stored portal id is reset and sign-up stays reachable. The other covers a known one:
 * id 1001 is stored, the sign-in page loads, and a cookie plus a page start lead to the section
 * list.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.SkyDeskUtil;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Properties;

/** The customer portal start: a build whose zc.properties say customerportal=true. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PortalTest.PortalBuild.class, instrumentedPackages = "com.SkyDeskUtil")
public class PortalTest extends ServerTest {

	/** The portal build's settings, pointing at the test's server. */
	@Implements(SkyDeskUtil.class)
	public static class PortalBuild {
		/**
		 * Sets the test server both in the returned properties and directly on ZOHOCreator, so
		 * either source the app reads points at it.
		 */
		@Implementation
		public static Properties initialization(Resources resources) {
			Properties props = new Properties();
			props.setProperty("customerportal", "true");
			props.setProperty("CreatorURL", server.url);
			props.setProperty("AccountsURL", server.url);
			ZOHOCreator.setCreatorURL(server.url);
			ZOHOCreator.setAccountsURL(server.url);
			return props;
		}
	}

	private static SplashScreen enterPortal(String address) throws InterruptedException {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.customerportalparentlayout).getVisibility());
		TextView portal = (TextView) splash.findViewById(R.id.appidedittext);
		assertEquals("yourportal.example.com", portal.getHint().toString());
		portal.setText(address);
		// Sending IME_ACTION_DONE to the field starts the portal lookup as the keyboard's done key
		// would.
		portal.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
		return splash;
	}

	@Test
	public void anUnknownPortalShowsItsErrorAndClearsTheStoredPortal() throws Exception {
		SplashScreen splash = enterPortal("nowhere.example.com");
		TextView error = (TextView) splash.findViewById(R.id.customerPortalErrorTextView);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(splash.getString(R.string.invalid_portal_url), error.getText().toString());
		// Read with a default of -1, so a result of 0 shows a stored zero rather than a missing
		// key.
		assertEquals(0, splash.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).getLong("PORTALID", -1));
		splash.findViewById(R.id.portal_sign_up).performClick();
		assertEquals(CustomerPortalSignUpActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aKnownPortalShowsItsSignInPageAndItsCookieOpensTheApplication() throws Exception {
		SplashScreen splash = enterPortal("tasks.portal.example.com");
		// The default of 0 here can't be mistaken for the stored id 1001.
		assertEquals(1001, splash.getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).getLong("PORTALID", 0));
		WebView page = (WebView) splash.findViewById(R.id.splash_login_view);
		assertEquals(ZOHOCreator.getPortalLoginURL(), shadowOf(page).getLastLoadedUrl());

		CookieManager.getInstance().setCookie("https://accounts.localzoho.eu/", "clientauthtoken=a1b2c3d4demo");
		// With the client auth cookie set, telling the WebView client that a server page under
		// /portal/home started loading makes the splash start SectionListActivity flagged
		// IS_CUSTOMER_PORTAL, after fetching the current application and user.
		shadowOf(page).getWebViewClient().onPageStarted(page, server.url + "/portal/home", null);
		settle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SectionListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("IS_CUSTOMER_PORTAL", false));
		assertEquals("tasks", ZOHOCreator.getCurrentApplication().getAppLinkName());
		assertEquals("demo@example.com", ZOHOCreator.getZohoUser(true).getEmailAddress());
	}
}
