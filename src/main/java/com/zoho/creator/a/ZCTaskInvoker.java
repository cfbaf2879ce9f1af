package com.zoho.creator.a;

import android.content.Context;

import com.zoho.creator.jframework.ZCException;

/**
 * A screen whose work a ZCAsyncTask runs: doInBackground off the main thread, then onPostExecute
 * on it, with the screen's progress and reload layouts.
 */
public interface ZCTaskInvoker {

	void doInBackground() throws ZCException;

	void onPostExecute();

	Context getContext();

	int getProgressBarId();

	void setProgressBarId(int progressBarId);

	int getReloadPageId();

	void setReloadPageId(int reloadPageId);

	boolean getShowCrouton();

	void setShowCrouton(boolean showCrouton);
}
