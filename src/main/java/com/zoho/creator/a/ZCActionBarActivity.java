package com.zoho.creator.a;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's screens: an AppCompatActivity that can cancel the task it is running, and that keeps
 * what a ZCAsyncTask reads of a screen (ZCTaskInvoker): its progress and reload layouts.
 */
public class ZCActionBarActivity extends AppCompatActivity {

	private int progressBarId = R.id.relativelayout_progressbar;
	private int reloadPageId = R.id.networkerrorlayout;
	private boolean showCrouton = false;

	/** Screens that run a task override this to cancel it. */
	public void cancelCurrentTask() {
	}

	public Context getContext() {
		return this;
	}

	public int getProgressBarId() {
		return progressBarId;
	}

	public void setProgressBarId(int progressBarId) {
		this.progressBarId = progressBarId;
	}

	public int getReloadPageId() {
		return reloadPageId;
	}

	public void setReloadPageId(int reloadPageId) {
		this.reloadPageId = reloadPageId;
	}

	public boolean getShowCrouton() {
		return showCrouton;
	}

	public void setShowCrouton(boolean showCrouton) {
		this.showCrouton = showCrouton;
	}
}
