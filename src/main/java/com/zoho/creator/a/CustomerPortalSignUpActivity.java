/*
 * Loads the portal sign-up address from the library into a full-screen web view.
 */
package com.zoho.creator.a;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zoho.creator.jframework.ZOHOCreator;

/**
 * The customer portal's sign-up page, shown in a WebView.
 */
public class CustomerPortalSignUpActivity extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_html_view);
		WebView webView = (WebView) findViewById(R.id.html_web_view);
		// With a WebViewClient set, links and redirects load inside this web view instead of going
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(ZOHOCreator.getPortalSignUpURL());
	}
}
