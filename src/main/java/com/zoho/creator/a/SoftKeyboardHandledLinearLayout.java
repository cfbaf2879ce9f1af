package com.zoho.creator.a;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when the soft keyboard shows or hides, seen as the layout
 * shrinking or growing by more than a quarter of its height.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	private SoftKeyboardVisibilityChangeListener listener;
	private boolean keyboardShown = false;

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (listener == null || oldHeight == 0) {
			return;
		}
		if (!keyboardShown && height < oldHeight * 3 / 4) {
			keyboardShown = true;
			listener.onSoftKeyboardShow();
		} else if (keyboardShown && height > oldHeight * 4 / 3) {
			keyboardShown = false;
			listener.onSoftKeyboardHide();
		}
	}
}
