package com.zoho.creator.a;

/**
 * A report being saved for offline use: its progress in percent, the progress the next request
 * will reach, how long one request takes, and the estimate of the time left.
 */
public class DownloadingView {

	private final String appDisplayName;
	private final String viewDisplayName;
	private float currentProgress = 0;
	private float nextProgress = 0;
	private float tempProgress = 0;
	private long estimatedTimeForOneRequest = -1;
	private long estimationAtUpdate = -1;
	private long tempEstimationTime = -1;
	private long nextProgressFinishTime = -1;
	private long updateTime = 0;
	private boolean cancelled = false;
	private boolean progressCompleted = false;
	private boolean completedSeenByUser = false;

	public DownloadingView(String appDisplayName, String viewDisplayName) {
		this.appDisplayName = appDisplayName;
		this.viewDisplayName = viewDisplayName;
	}

	/** Records real progress after a request that took timeForOneRequest milliseconds. */
	void setProgress(float progress, float next, long timeForOneRequest) {
		currentProgress = progress;
		tempProgress = progress;
		nextProgress = Math.min(100, next);
		estimatedTimeForOneRequest = timeForOneRequest;
		updateTime = System.currentTimeMillis();
		float step = nextProgress - progress;
		estimationAtUpdate = step > 0 ? (long) ((100 - progress) / step * timeForOneRequest) : 0;
		tempEstimationTime = estimationAtUpdate;
		nextProgressFinishTime = Math.max(0, estimationAtUpdate - timeForOneRequest);
	}

	/** Moves the shown progress and estimate on by the time passed since the last real progress. */
	public void calculateChangedProgressAndEstimatedTime() {
		long elapsed = System.currentTimeMillis() - updateTime;
		float share = estimatedTimeForOneRequest > 0 ? Math.min(1f, (float) elapsed / estimatedTimeForOneRequest) : 0;
		tempProgress = currentProgress + (nextProgress - currentProgress) * share;
		tempEstimationTime = Math.max(0, estimationAtUpdate - elapsed);
	}

	public String getAppDisplayName() {
		return appDisplayName;
	}

	public String getViewDisplayName() {
		return viewDisplayName;
	}

	public float getCurrentProgress() {
		return currentProgress;
	}

	public float getNextProgress() {
		return nextProgress;
	}

	public float getTempProgress() {
		return tempProgress;
	}

	public long getEstimatedTimeForOneRequest() {
		return estimatedTimeForOneRequest;
	}

	public long getTempEstimationTime() {
		return tempEstimationTime;
	}

	public long getNextProgressFinishTime() {
		return nextProgressFinishTime;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void setIsCancelled(boolean isCancelled) {
		cancelled = isCancelled;
	}

	public boolean isProgressCompleted() {
		return progressCompleted;
	}

	public void setIsProgressCompleted(boolean isProgressCompleted) {
		progressCompleted = isProgressCompleted;
	}

	public boolean isCompletedSeenByUser() {
		return completedSeenByUser;
	}

	public void setIsCompletedSeenByUser(boolean isCompletedSeenByUser) {
		completedSeenByUser = isCompletedSeenByUser;
	}
}
