package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlideHolder sliding-menu widget, which no registry serves: a FrameLayout whose
 * first child is the menu and whose last child is the content. toggle opens the menu by showing it
 * over the content, and closes it again.
 */
public class SlideHolder extends FrameLayout {

	private View menu;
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
		menu = getChildAt(0);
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
			menu.setVisibility(open ? VISIBLE : GONE);
			menu.bringToFront();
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
