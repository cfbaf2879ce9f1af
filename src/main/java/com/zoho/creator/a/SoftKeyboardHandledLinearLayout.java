package com.zoho.creator.a;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells a listener when the soft keyboard shows or hides, seen as the window's
 * visible area shrinking or growing by more than a quarter of its height. Its own content changing
 * size tells nothing.
 */
public class SoftKeyboardHandledLinearLayout extends LinearLayout {

	public interface SoftKeyboardVisibilityChangeListener {
		void onSoftKeyboardShow();

		void onSoftKeyboardHide();
	}

	private SoftKeyboardVisibilityChangeListener listener;
	private boolean keyboardShown = false;
	private int visibleHeight = 0;

	public SoftKeyboardHandledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				visibleAreaChanged();
			}
		});
	}

	public void setOnSoftKeyboardVisibilityChangeListener(SoftKeyboardVisibilityChangeListener listener) {
		this.listener = listener;
	}

	private void visibleAreaChanged() {
		Rect visible = new Rect();
		getWindowVisibleDisplayFrame(visible);
		int height = visible.height();
		int oldHeight = visibleHeight;
		visibleHeight = height;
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
