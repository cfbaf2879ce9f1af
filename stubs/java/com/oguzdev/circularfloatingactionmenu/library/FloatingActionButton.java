/*
 * The Builder gathers a content view, layout params and an overlay flag, and build adds the button
 * at once, as a system overlay window or to the activity's content view. Unlike the library's
 * button, this stub sets no background of its own.
 */
package com.oguzdev.circularfloatingactionmenu.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Stand-in for the floating action button of CircularFloatingActionMenu: the served 1.0.2 lacks
 * the system-overlay Builder that the app calls. A FrameLayout holding the content view, attached
 * as an overlay window or to the activity's content.
 */
public class FloatingActionButton extends FrameLayout {

	private FloatingActionButton(Context context, View contentView, FrameLayout.LayoutParams contentParams,
			ViewGroup.LayoutParams layoutParams, boolean systemOverlay) {
		super(context);
		if (contentView != null) {
			addView(contentView, contentParams != null ? contentParams
					: new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		if (systemOverlay) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(this, layoutParams != null ? layoutParams : Builder.getDefaultSystemWindowParams(context));
		} else if (context instanceof Activity) {
			ViewGroup root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
			root.addView(this, layoutParams != null ? layoutParams
					: new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
		}
	}

	public static class Builder {

		private final Context context;
		private View contentView;
		private FrameLayout.LayoutParams contentParams;
		private ViewGroup.LayoutParams layoutParams;
		private boolean systemOverlay = false;

		public Builder(Context context) {
			this.context = context;
		}

		public static WindowManager.LayoutParams getDefaultSystemWindowParams(Context context) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			return params;
		}

		public Builder setContentView(View contentView, FrameLayout.LayoutParams contentParams) {
			this.contentView = contentView;
			this.contentParams = contentParams;
			return this;
		}

		public Builder setSystemOverlay(boolean systemOverlay) {
			this.systemOverlay = systemOverlay;
			return this;
		}

		public Builder setLayoutParams(ViewGroup.LayoutParams layoutParams) {
			this.layoutParams = layoutParams;
			return this;
		}

		public FloatingActionButton build() {
			return new FloatingActionButton(context, contentView, contentParams, layoutParams, systemOverlay);
		}
	}
}
