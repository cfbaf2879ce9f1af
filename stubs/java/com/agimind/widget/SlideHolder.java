package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlideHolder sliding-menu widget, which no registry serves: a FrameLayout whose
 * first child is the menu and whose last child is the content. toggle opens the menu by showing it
 * over the content, and closes it again.
 */
public class SlideHolder extends FrameLayout {

	private boolean opened = false;
	private boolean allowInterceptTouch = true;

	public SlideHolder(Context context) {
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showMenu(false);
	}

	public boolean isOpened() {
		return opened;
	}

	public void toggle() {
		showMenu(!opened);
	}

	private void showMenu(boolean open) {
		opened = open;
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(open ? VISIBLE : GONE);
			getChildAt(0).bringToFront();
		}
	}

	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return allowInterceptTouch && super.onInterceptTouchEvent(event);
	}
}
