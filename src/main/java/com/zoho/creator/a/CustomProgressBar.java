package com.zoho.creator.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that can move to its progress by animation and tells a listener when it
 * reaches its maximum.
 */
public class CustomProgressBar extends ProgressBar {

	public interface OnMaxReachedListener {
		void onMaxReached(View v);
	}

	private OnMaxReachedListener onMaxReachedListener = null;
	private Animator animator = null;

	public CustomProgressBar(Context context) {
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	/** The listener hears of the maximum at once when the bar is already there. */
	public void setOnMaxReachedListener(OnMaxReachedListener listener) {
		onMaxReachedListener = listener;
		notifyIfMaxReached();
	}

	@Override
	public synchronized void setProgress(int progress) {
		boolean wasBelowMax = getProgress() < getMax();
		super.setProgress(progress);
		if (wasBelowMax) {
			notifyIfMaxReached();
		}
	}

	private void notifyIfMaxReached() {
		if (onMaxReachedListener != null && getProgress() >= getMax()) {
			onMaxReachedListener.onMaxReached(this);
		}
	}

	/**
	 * Shows progress, animated or at once, then moves on slowly towards nextProgress over
	 * durationToNextProgress milliseconds.
	 */
	public void setProgressByAnimationAndMoveToNextProgress(int progress, boolean isAnimate, int nextProgress,
			long durationToNextProgress) {
		if (animator != null) {
			animator.cancel();
		}
		ObjectAnimator toProgress = ObjectAnimator.ofInt(this, "progress", getProgress(), progress);
		toProgress.setDuration(isAnimate ? 500 : 0);
		ObjectAnimator toNext = ObjectAnimator.ofInt(this, "progress", progress, Math.max(progress, nextProgress));
		toNext.setDuration(Math.max(0, durationToNextProgress));
		AnimatorSet set = new AnimatorSet();
		set.playSequentially(toProgress, toNext);
		animator = set;
		set.start();
	}
}
