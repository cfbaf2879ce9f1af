/*
 * Binds a list of downloads to rows that show app name, view name, a progress bar, percent text
 * and remaining time, or else a completed or cancelling label. Every entry is read from the first
 * map in the supplied list, keyed by name, and keyPostionMap turns a row position into that key.
 * Each rebound row animates its percent text toward the next expected progress with a
 * ProgressIncreaseTimerTask and counts down remaining time with a
 * MobileUtil.TimeDecreasingTimerTask, both kept on the row's ViewHolder and cancelled when the row
 * is bound again. Tapping the bar area can mark a download cancelled, and reaching 100 marks it
 * completed and seen by the user.
 */
package com.zoho.creator.a;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadsDialogListArrayAdapter extends ArrayAdapter<HashMap<String, DownloadingView>> {

	Context context = null;
	LayoutInflater inflator = null;
	/**
	 * Only index 0 of this list is ever read; that single map holds all downloads by key.
	 */
	List<HashMap<String, DownloadingView>> downloadingViewslst = new ArrayList<HashMap<String,DownloadingView>>();
	/**
	 * Row position to map key, numbered from 0 in the key set's iteration order, so row order
	 * follows that order.
	 */
	HashMap<Integer, String> keyPostionMap = new HashMap<Integer, String>();
	AlertDialog alertDialog = null;
	/**
	 * Labels are upper-cased once here rather than on every bind.
	 */
	String completedTextFromRes = "";
	String cancellingTextFromRes = "";
	Timer timer = new Timer();
	public DownloadsDialogListArrayAdapter(Context context,List<HashMap<String,DownloadingView>> downloadingViewslst) {
		super(context, 0, downloadingViewslst);
		this.context = context;
		this.downloadingViewslst = downloadingViewslst;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Precondition: the list must hold at least one map, or get(0) throws.
		Set<String> keys = downloadingViewslst.get(0).keySet();
		Iterator<String> itr = keys.iterator();
		int count = -1;
		while (itr.hasNext()) {
			String key = itr.next();
			keyPostionMap.put(++count, key);
		}
		completedTextFromRes = context.getResources().getString(R.string.Completed).toUpperCase();
		cancellingTextFromRes = context.getResources().getString(R.string.Cancelling).toUpperCase();
	}
	
	@Override
	public int getCount() {
		// Row count is the number of entries in the first map, not the size of the outer list.
		return downloadingViewslst.get(0).size();
	}
	
	/**
	 * Returns null when the position has no key or the list is empty, instead of throwing.
	 */
	public DownloadingView getDownloadingView(int position){
		if(position<keyPostionMap.size()) {
			String key = keyPostionMap.get(position);
			if(key!=null && downloadingViewslst.size()>0) {
				return downloadingViewslst.get(0).get(key);
			}
		}
		return null;
	}
	
	/**
	 * Steps the percent text up by one on each tick of its own Timer until it passes
	 * targetProgress, then cancels itself and that Timer.
	 */
	class ProgressIncreaseTimerTask extends TimerTask {
		Timer timer = new Timer();
		boolean isCancelled = false;
		DownloadingView downloadingView;
		int currentProgress;
		int targetProgress;
		ProximaNovaTextView progressTextView;

		ProgressIncreaseTimerTask(DownloadingView downloadingView, int currentProgress, int targetProgress, ProximaNovaTextView progressTextView) {
			this.downloadingView = downloadingView;
			this.currentProgress = currentProgress;
			this.targetProgress = targetProgress;
			this.progressTextView = progressTextView;
		}

		@Override
		public void run() {
			// Trace: started at 29 with target 39, ticks show 30% through 40%; the next tick sees
			// 40 > 39 and cancels.
			if (progressTextView != null && currentProgress <= targetProgress) {
				currentProgress++;
				// Text is set through post so the change runs on the view's UI thread rather than
				// the timer thread.
				progressTextView.post(new Runnable() {
					public void run() {
						if (!isCancelled) {
							if (downloadingView != null && progressTextView != null) {
								progressTextView.setText(currentProgress + "%");
							}
						}
					}

				});
			} else {
				this.cancel();
			}
		}

		public Timer getTimer() {
			return timer;
		}
		
		@Override
		public boolean cancel() {
			// The flag stops runnables that are already posted from writing text after
			// cancellation.
			isCancelled = true;
			timer.cancel();
			return super.cancel();
		}
	}

	/**
	 * Caches a row's views and its two running tasks, so a recycled row can stop the tasks started
	 * for the item it showed before.
	 */
	class ViewHolder {
		ProximaNovaTextView appNameTextView;
		ProximaNovaTextView reportNameTextView;
		ProximaNovaTextView completedTextView;
		RelativeLayout downloadingInfoLayout;
		CustomProgressBar progressBar;
		RelativeLayout progressBarLayout;
		ProximaNovaTextView percentCompleteTextView;
		ProximaNovaTextView remainingTimeTextView;
		MobileUtil.TimeDecreasingTimerTask timeDecreasingTimerTask;
		ProgressIncreaseTimerTask progressIncreaseTimerTask;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		boolean isIncreaseProgressWithAnimation = false;
		// A freshly inflated row shows progress without animation; a recycled row animates from
		// what it last showed.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflator.inflate(R.layout.downloads_dialog_list_item, null, false);
			ImageView closeImageView = (ImageView) view.findViewById(R.id.downloadsDialogList_DownloadCloseImageView);
			closeImageView.setColorFilter(context.getResources().getColor(R.color.save_offline_progress_color),PorterDuff.Mode.SRC_ATOP);
			holder.appNameTextView = (ProximaNovaTextView) view.findViewById(R.id.downloadsDialogList_AppNameTextView);
			holder.reportNameTextView = (ProximaNovaTextView) view.findViewById(R.id.downloadsDialogList_ReportNameTextView);
			holder.completedTextView = (ProximaNovaTextView) view.findViewById(R.id.downloadsDialogList_CompletedTextView);
			holder.downloadingInfoLayout = (RelativeLayout) view.findViewById(R.id.downloadsDialogList_ProgressInfo);
			holder.progressBar = (CustomProgressBar) view.findViewById(R.id.downloadsDialogList_DownloadProgressBar);
			holder.progressBarLayout = (RelativeLayout) view.findViewById(R.id.downloadsDialogList_ProgressBarParentLayout);
			holder.percentCompleteTextView = (ProximaNovaTextView) view.findViewById(R.id.downloadsDialogList_PercentCompleteTextView);
			holder.remainingTimeTextView = (ProximaNovaTextView) view.findViewById(R.id.downloadsDialogList_RemainingTimeTextView);
			view.setTag(holder);
		} else {
			isIncreaseProgressWithAnimation = true;
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final String key = keyPostionMap.get(position);
		final DownloadingView downloadingView = downloadingViewslst.get(0).get(key);
		holder.appNameTextView.setText(downloadingView.getAppDisplayName());
		holder.reportNameTextView.setText(downloadingView.getViewDisplayName());
		float currentOrigProgress = downloadingView.getCurrentProgress();
		float tempProgress = downloadingView.getTempProgress();
		long tempEstimationTime = downloadingView.getTempEstimationTime();
		// A cancelled download shows the cancelling label unless it already reached exactly 100.
		if (downloadingView.isCancelled() && (currentOrigProgress != 100)) {
			holder.completedTextView.setText(cancellingTextFromRes);
			holder.downloadingInfoLayout.setVisibility(View.GONE);
			holder.completedTextView.setVisibility(View.VISIBLE);
		} else if(downloadingView.isProgressCompleted() || (!isIncreaseProgressWithAnimation && (currentOrigProgress >= 100))) {
			holder.downloadingInfoLayout.setVisibility(View.GONE);
			holder.completedTextView.setVisibility(View.VISIBLE);
			holder.completedTextView.setText(completedTextFromRes);
			if(!downloadingView.isCompletedSeenByUser()) {
				if(ZOHOCreator.getRecordDBHelper()!=null) {
					// The seen flag is written once, guarded by isCompletedSeenByUser.
					ZOHOCreator.getRecordDBHelper().setIsDownloadCompletionViewedByUserInViewTable(key, true);
				}
				downloadingView.setIsCompletedSeenByUser(true);
			}
			downloadingView.setIsProgressCompleted(true);
		} else {
			long estimatedTimeForOneRequest = downloadingView.getEstimatedTimeForOneRequest();
			float nextProgress = downloadingView.getNextProgress();
			long nextProgressFinishTime = downloadingView.getNextProgressFinishTime();
			// The next target is never below the actual progress.
			nextProgress = (currentOrigProgress > nextProgress) ? currentOrigProgress : nextProgress;
			// Temporary progress and estimate are recomputed only when there is a further target,
			// a positive time estimate and progress under 100.
			if (nextProgress > currentOrigProgress && (estimatedTimeForOneRequest > 0 && currentOrigProgress < 100)) {
				downloadingView.calculateChangedProgressAndEstimatedTime();
				tempProgress = (int)downloadingView.getTempProgress();
				tempEstimationTime = downloadingView.getTempEstimationTime();
			}
			// Without cancelling, tasks from the item this row showed before would keep writing
			// into its views.
			if (holder.timeDecreasingTimerTask != null) {
				holder.timeDecreasingTimerTask.cancel();
			}
			if (holder.progressIncreaseTimerTask != null) {
				holder.progressIncreaseTimerTask.cancel();
			}
			// An estimate of -1 hides the remaining time.
			if (tempEstimationTime == -1) {
				holder.remainingTimeTextView.setVisibility(View.GONE);
			} else if(!isIncreaseProgressWithAnimation || holder.remainingTimeTextView.getVisibility()!=View.VISIBLE){
				holder.remainingTimeTextView.setText(MobileUtil.getTextForEstimationTime(tempEstimationTime));
				holder.remainingTimeTextView.setVisibility(View.VISIBLE);
			}
			long delay = -1;
			int nextProgressValue = (int)nextProgress;
			int currentProgressToDisplay = (int)tempProgress;
			// Below 100 the animation target stops one short of the next progress, for example 40
			// becomes 39.
			nextProgressValue = currentOrigProgress<100 ? nextProgressValue-1 : nextProgressValue;
			if (nextProgress > currentOrigProgress && (estimatedTimeForOneRequest > 0)) {
				// Time per percent step. For example, 3000 ms per request from 30 to 40 gives 300
				// ms. The divisor is positive here; a step shorter than 1 ms takes 1 ms, since a
				// timer's period must be positive.
				delay = Math.max(1, (long) (estimatedTimeForOneRequest / (nextProgress - currentOrigProgress)));
				holder.progressIncreaseTimerTask = new ProgressIncreaseTimerTask(downloadingView, currentProgressToDisplay-1,
						nextProgressValue, holder.percentCompleteTextView);
				// Starts at once and repeats every delay ms.
				holder.progressIncreaseTimerTask.getTimer().scheduleAtFixedRate(holder.progressIncreaseTimerTask, 0, delay);
				// subtract the step delay rounded up to whole seconds
				if((delay % 1000) ==0){
					// For example, a 300 ms delay subtracts 1000 ms, and a 2000 ms delay subtracts
					// 2000 ms.
					nextProgressFinishTime = nextProgressFinishTime - (delay/1000) * 1000;
				}else{
					nextProgressFinishTime = nextProgressFinishTime - ((delay/1000)+1) * 1000;
				}
				// Counts down each second, starting after one second, from the current estimate to
				// the adjusted finish time; otherwise the estimate is shown as is.
				if ( nextProgressFinishTime < tempEstimationTime) {
					holder.timeDecreasingTimerTask = new MobileUtil.TimeDecreasingTimerTask(tempEstimationTime, nextProgressFinishTime,holder.remainingTimeTextView);
					holder.timeDecreasingTimerTask.getTimer().scheduleAtFixedRate(holder.timeDecreasingTimerTask, 1000, 1000);
				} else {
					holder.remainingTimeTextView.setText(MobileUtil.getTextForEstimationTime(tempEstimationTime));
					holder.remainingTimeTextView.setVisibility(View.VISIBLE);
				}
			}
			holder.percentCompleteTextView.setText(currentProgressToDisplay + "%");
			holder.progressBar.setProgressByAnimationAndMoveToNextProgress(currentProgressToDisplay,
					isIncreaseProgressWithAnimation, nextProgressValue, delay);
			// Reached with 100 or more only on a recycled row, since a fresh row at that value
			// takes the completed branch above.
			if (currentOrigProgress >= 100) {
				holder.completedTextView.setText(completedTextFromRes);
				if (holder.progressBar.getProgress() < holder.progressBar.getMax()) {
					// Waits for the bar animation to hit its maximum, then marks the download
					// complete and refreshes so the next bind takes the completed branch.
					holder.progressBar.setOnMaxReachedListener(new CustomProgressBar.OnMaxReachedListener() {
						@Override
						public void onMaxReached(View v) {
							// Looked up again by key, since the entry may have changed or gone by
							// the time the bar reaches its maximum.
							DownloadingView downloadingView = downloadingViewslst.get(0).get(key);
							if(downloadingView!=null && downloadingView.getCurrentProgress()>=100){
								downloadingView.setIsProgressCompleted(true);
							}
							notifyDataSetChanged();
						}
					});
				} else {
					holder.downloadingInfoLayout.setVisibility(View.GONE);
					holder.completedTextView.setVisibility(View.VISIBLE);
					if(!downloadingView.isCompletedSeenByUser()) {
						if(ZOHOCreator.getRecordDBHelper()!=null) {
							ZOHOCreator.getRecordDBHelper().setIsDownloadCompletionViewedByUserInViewTable(key, true);
						}
						downloadingView.setIsCompletedSeenByUser(true);
					}
				}
			} else {
				holder.completedTextView.setVisibility(View.GONE);
				holder.downloadingInfoLayout.setVisibility(View.VISIBLE);
				// Tapping the bar asks for confirmation; OK marks the download cancelled unless it
				// is at 100, and the refresh then shows the cancelling label.
				holder.progressBarLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertDialog dialog = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(context, "",context.getResources().getString(R.string.save_offline_cancel_download_message),
								context.getResources().getString(R.string.ui_label_ok));
						dialog.findViewById(R.id.containerpositivebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DownloadingView downloadingView = downloadingViewslst.get(0).get(key);
								if(downloadingView!=null && downloadingView.getCurrentProgress()!=100) {
									downloadingView.setIsCancelled(true);
								}
								dialog.dismiss();
								notifyDataSetChanged();
							}
						});
					}
				});
			}
		}
		return view;
	}
	/**
	 * Rebuilds the position map from the current key set only when the named entry is missing from
	 * the map; otherwise it just refreshes the rows.
	 */
	public void notifyDataSetChangedForDownloadingView(String uniqueName) {
		DownloadingView downloadingView = downloadingViewslst.get(0).get(uniqueName);
		if(downloadingView == null) {
			Set<String> keys = downloadingViewslst.get(0).keySet();
			Iterator<String> itr = keys.iterator();
			int count = -1;
			keyPostionMap.clear();
			while (itr.hasNext()) {
				String key = itr.next();
				keyPostionMap.put(++count, key);
			}
		}
		notifyDataSetChanged();
	}
}
