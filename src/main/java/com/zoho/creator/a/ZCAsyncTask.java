package com.zoho.creator.a;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCException;

import java.lang.reflect.InvocationTargetException;

/**
 * Runs a screen's doInBackground off the main thread and its onPostExecute on it, with the
 * screen's progress layout shown meanwhile (as MobileUtil's loader settings say). A network or
 * server error shows the screen's reload layout, whose reload runs the work again; an unknown link
 * name puts a screen that has a LINK_NAME_ERROR state (setState) into it and runs the work again.
 */
public class ZCAsyncTask extends AsyncTask<Object, Void, ZCException> {

	private final ZCTaskInvoker invoker;
	private final boolean showLoading;
	private final String loaderText;

	public ZCAsyncTask(ZCTaskInvoker invoker) {
		this.invoker = invoker;
		this.showLoading = MobileUtil.isShowLoading();
		this.loaderText = MobileUtil.getLoaderText();
		MobileUtil.resetLoader();
	}

	private View findView(int id) {
		return id != 0 && invoker.getContext() instanceof Activity ? ((Activity) invoker.getContext()).findViewById(id) : null;
	}

	@Override
	protected void onPreExecute() {
		show(invoker.getReloadPageId(), false);
		View progress = findView(invoker.getProgressBarId());
		if (progress != null && showLoading) {
			progress.setVisibility(View.VISIBLE);
			TextView text = (TextView) progress.findViewById(R.id.progressbar_text);
			if (text != null) {
				text.setText(loaderText);
			}
		}
	}

	@Override
	protected ZCException doInBackground(Object... params) {
		try {
			invoker.doInBackground();
			return null;
		} catch (ZCException e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(ZCException exception) {
		show(invoker.getProgressBarId(), false);
		if (exception == null) {
			invoker.onPostExecute();
		} else if (exception.getType() == ZCException.UNKNOWN_LINK_NAME && setLinkNameErrorState()) {
			new ZCAsyncTask(invoker).execute();
		} else {
			View reload = findView(invoker.getReloadPageId());
			if (reload != null) {
				reload.setVisibility(View.VISIBLE);
				View reloadButton = reload.findViewById(R.id.imageViewReloadForNetwork);
				(reloadButton != null ? reloadButton : reload).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ZCAsyncTask(invoker).execute();
					}
				});
			}
		}
	}

	private void show(int id, boolean visible) {
		View view = findView(id);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Puts the screen into its LINK_NAME_ERROR state through its setState(String), where it has one. */
	private boolean setLinkNameErrorState() {
		try {
			invoker.getClass().getMethod("setState", String.class).invoke(invoker, "LINK_NAME_ERROR");
			return true;
		} catch (NoSuchMethodException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		} catch (InvocationTargetException e) {
			return false;
		}
	}
}
