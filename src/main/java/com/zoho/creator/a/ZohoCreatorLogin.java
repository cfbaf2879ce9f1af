/*
 * Signs a user in through a ZCAsyncTask. The click reads the fields; doInBackground signs in and
 * registers for push notifications; onPostExecute either shows the refusal or opens the next
 * screen with the user. The email, password, error and user fields carry state across threads, so
 * they are set before execute and read after.
 */
package com.zoho.creator.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

/**
 * Sign-in with email address and password. A signed-in session is kept for the next start, and
 * the next screen opens; a refused sign-in shows its error and stays.
 */
public class ZohoCreatorLogin extends ZCActionBarActivity implements ZCTaskInvoker {

	private ProximaNovaEditText emailEditText;
	private ProximaNovaEditText passwordEditText;
	private ProximaNovaTextView errorTextView;
	private String email, password, error;
	private ZOHOUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		emailEditText = (ProximaNovaEditText) findViewById(R.id.login_email);
		passwordEditText = (ProximaNovaEditText) findViewById(R.id.login_password);
		errorTextView = (ProximaNovaTextView) findViewById(R.id.login_error);
		findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the email is trimmed; the password is sent exactly as typed.
				email = emailEditText.getText().toString().trim();
				password = passwordEditText.getText().toString();
				errorTextView.setVisibility(View.GONE);
				new ZCAsyncTask(ZohoCreatorLogin.this).execute();
			}
		});
	}

	@Override
	public void doInBackground() throws ZCException {
		// Cleared on each run so that an earlier refusal does not carry into a later successful
		// attempt.
		error = null;
		try {
			user = ZOHOCreator.signIn(email, password);
			ZCreatorDelegate.delegate.registerNotification();
		} catch (ZCException e) {
			// Only a server error counts as a refused sign-in. Network and link name errors go
			// back to ZCAsyncTask, which shows the reload layout because this screen has no
			// setState.
			if (e.getType() != ZCException.ERROR_OCCURED) {
				throw e;
			}
			error = e.getMessage();
		}
	}

	@Override
	public void onPostExecute() {
		if (error != null) {
			// Any message other than no_such_user is shown as an invalid password.
			errorTextView.setText("no_such_user".equals(error) ? getString(R.string.login_error_no_such_user)
					: getString(R.string.login_error_invalid_password));
			errorTextView.setVisibility(View.VISIBLE);
			return;
		}
		// A Creator user, not a customer portal's: the reports show their menus and downloads.
		getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE).edit().putBoolean("ISCUSTOMERPORTAL", false).commit();
		Intent intent = new Intent(this, MobileUtil.getNextActivityForStandAlone(this));
		Bundle bundle = new Bundle();
		bundle.putParcelable("ZOHOUSER", user);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes the login screen, so Back does not return to it.
		finish();
	}
}
