package com.zoho.creator.a;

import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens: an AppCompatActivity that can cancel the task it is running.
 */
public class ZCActionBarActivity extends AppCompatActivity {

	/** Screens that run a task override this to cancel it. */
	public void cancelCurrentTask() {
	}
}
