/*
 * Sets the application's display name from the text field and moves on to the application list.
 */
package com.zoho.creator.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zoho.creator.jframework.ZOHOCreator;

/**
 * For an edit-support user: names the application whose screens the app shows, then opens the
 * applications list.
 */
public class AppNameChangeActivityForEditSupport extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_name_change);
		final EditText appNameEditText = (EditText) findViewById(R.id.app_name_edit);
		findViewById(R.id.app_name_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed before it is set.
				ZOHOCreator.setAppDisplayName(appNameEditText.getText().toString().trim());
				Intent intent = new Intent(AppNameChangeActivityForEditSupport.this, AppListActivity.class);
				// Copying this activity's extras passes on ZOHOUSER, which AppListActivity reads.
				intent.putExtras(getIntent());
				startActivity(intent);
				// Finishing removes this screen, so Back from the list does not return to it.
				finish();
			}
		});
	}
}
