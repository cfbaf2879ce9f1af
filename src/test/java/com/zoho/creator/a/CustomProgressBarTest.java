/*
 * Drives CustomProgressBar on Robolectric's paused main looper. An animation to 40 must go on to
 * 60 without firing the max listener, while one to 100 fires it once. The last block expects a
 * listener set on a full bar to run at once and reset the progress.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CustomProgressBarTest {

	/**
	 * Counts calls to the first listener, so the test can assert that the maximum was reported
	 * exactly once.
	 */
	private int reached = 0;

	@Test
	public void animatesToTheNextProgressAndTellsOfTheMaximum() {
		final CustomProgressBar bar = new CustomProgressBar(RuntimeEnvironment.getApplication());
		bar.setOnMaxReachedListener(new CustomProgressBar.OnMaxReachedListener() {
			@Override
			public void onMaxReached(View v) {
				reached++;
			}
		});
		bar.setProgressByAnimationAndMoveToNextProgress(40, true, 60, 1000);
		// Advancing the looper two seconds lets the 1000 ms move to the next progress finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(60, bar.getProgress());
		assertEquals(0, reached);

		bar.setProgressByAnimationAndMoveToNextProgress(100, true, 100, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(100, bar.getProgress());
		assertEquals(1, reached);

		// With no listener set, the jump from 0 to 100 notifies nobody.
		bar.setOnMaxReachedListener(null);
		bar.setProgress(0);
		bar.setProgress(100);
		bar.setOnMaxReachedListener(new CustomProgressBar.OnMaxReachedListener() {
			@Override
			public void onMaxReached(View v) {
				bar.setOnMaxReachedListener(null);
				bar.setProgress(0);
			}
		});
		// The bar reads 0 only if the listener ran as soon as it was set.
		assertEquals(0, bar.getProgress());
	}
}
