/*
 * Shows the application's label as the only content of the screen, in a TextView built in code
 * with no layout resource.
 */
package com.zoho.notification.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen that a tapped notification opens.
 */
public class GCMActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getApplicationInfo().loadLabel(getPackageManager()));
		setContentView(textView);
	}
}
