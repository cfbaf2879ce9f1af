/*
 * Holds process-wide static state and helpers that the screens share. This covers a key/value
 * store for objects passed between screens, one-shot loader settings for the next background task,
 * the app-mode flags, and UI helpers for dialogs, the sliding section menu, the floating downloads
 * button and a countdown. All state sits in static fields, so every activity in the process sees
 * it until it is set again or the process ends. Loader settings are set before a task and put back
 * to their defaults by resetLoader. openUrl sends links into the app's own server to
 * RecordsActivity and opens any other link outside.
 */
package com.zoho.creator.a;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.agimind.widget.SlideHolder;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCSection;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * What the screens share: objects handed between screens, the loader settings that ZCAsyncTask
 * reads, the app's mode (standalone or in-house), dialogs, the hamburger menu, and small helpers.
 */
public class MobileUtil {

	/**
	 * Nothing clears this map except explicit puts, and a null stored under a key reads back the
	 * same as a missing key.
	 */
	private static final HashMap<String, Object> userObjects = new HashMap<String, Object>();
	private static boolean showLoading = true;
	private static int loaderType = 0;
	private static String loaderText = null;
	private static boolean inHouseApp = false;
	private static boolean editSupportUser = false;
	private static boolean fromSplash = false;
	private static boolean fromReceiver = false;
	private static boolean openURLValueCustomAction = false;
	private static String salesForceAuthtoken = null;
	/**
	 * Built lazily by showDownloadsButton and reused after that.
	 */
	private static FloatingActionButton floatingActionButton = null;

	public static void setUserObject(String key, Object value) {
		// A later put under the same key replaces the earlier object.
		userObjects.put(key, value);
	}

	public static Object getUserObject(String key) {
		return userObjects.get(key);
	}

	/** Whether the next ZCAsyncTask shows its invoker's progress layout; reset after each task. */
	public static void setShowLoading(boolean show) {
		showLoading = show;
	}

	static boolean isShowLoading() {
		return showLoading;
	}

	public static void setLoaderType(int type) {
		loaderType = type;
	}

	static int getLoaderType() {
		return loaderType;
	}

	/** The text the next task's progress layout shows. */
	public static void setLoaderText(String text) {
		loaderText = text;
	}

	static String getLoaderText() {
		return loaderText;
	}

	/**
	 * Restores the starting defaults: loading shown, type 0 and no text.
	 */
	static void resetLoader() {
		showLoading = true;
		loaderType = 0;
		loaderText = null;
	}

	public static boolean isInHouseApp() {
		return inHouseApp;
	}

	public static void setInHouseApp(boolean isInHouseApp) {
		inHouseApp = isInHouseApp;
	}

	/**
	 * Standalone and in-house are exact opposites of the single inHouseApp flag.
	 */
	public static boolean getIsStandAloneApp() {
		return !inHouseApp;
	}

	/** An in-house app opens straight into its application's sections. */
	public static boolean getSlidingDrawerForSections() {
		return inHouseApp;
	}

	public static boolean isEditSupportUser() {
		return editSupportUser;
	}

	public static void setIsFromSplash(boolean isFromSplash) {
		fromSplash = isFromSplash;
	}

	public static void setFromReceiver(boolean isFromReceiver) {
		fromReceiver = isFromReceiver;
	}

	public static void setSalesForceAuthtoken(String authtoken) {
		salesForceAuthtoken = authtoken;
	}

	public static boolean isOpenURLCustomAction() {
		return openURLValueCustomAction;
	}

	public static void setOpenURLValueCustomAction(boolean isOpenURL) {
		openURLValueCustomAction = isOpenURL;
	}

	public static boolean isZohoBoxApp(Context context) {
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If getSystemService gives no manager, the result is false, just as with no active
		// network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Matches exact lower-case type names: "calendar" gives CalenderActivity, and any other type,
	 * including null, opens ViewActivity.
	 */
	public static Class<?> chooseActivity(String componentType) {
		if ("calendar".equals(componentType)) {
			return CalenderActivity.class;
		} else if ("html".equals(componentType)) {
			return HTMLViewActivity.class;
		} else if ("form".equals(componentType)) {
			return FormActivity.class;
		}
		return ViewActivity.class;
	}

	public static Class<?> getNextActivityForStandAlone(Context context) {
		return AppListActivity.class;
	}

	/** The screen that the start opens first; a push notification's target would go here. */
	public static Class<?> setInitialTask(Activity activity, Class<?> nextActivityClass) {
		return nextActivityClass;
	}

	public static void getAppDeviceDetails(Activity activity) {
		// Stores the density as a string; a device at twice the baseline density stores "2.0".
		ZOHOCreator.setUserProperty("SCREEN_DENSITY", String.valueOf(activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Reads the stored session for the splash screen, and for an in-house app loads its
	 * application's sections.
	 */
	public static void doInitialWork(Activity activity) {
		// Framework errors are printed and swallowed, so if getZohoUser throws, the splash screen
		// is never given a user.
		try {
			ZOHOUser user = ZOHOCreator.getZohoUser(isNetworkAvailable(activity));
			if (activity instanceof SplashScreen) {
				((SplashScreen) activity).setZOHOUser(user);
			}
			// Sections load only for a signed-in user in in-house mode, and the result becomes the
			// current section list that getHamburger reads.
			if (user != null && getSlidingDrawerForSections()) {
				ZOHOCreator.setCurrentSectionList(ZOHOCreator.loadSelectedApplication(ZOHOCreator.getCurrentApplication(), true));
			}
		} catch (ZCException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the cached definitions (<name>.xml) in the files dir, unless keepViews and a view's. */
	public static void removeStoredFiles(Object unused, boolean keepViews, Context context) {
		// listFiles gives null when the directory can't be listed, and the loop condition then
		// runs zero times.
		File[] files = context.getFilesDir().listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			String name = files[i].getName();
			// Example: with keepViews true, "zcViewOffline_orders.xml" stays while "forms.xml" is
			// deleted; with keepViews false both are deleted. Files not ending in .xml always
			// stay.
			if (name.endsWith(".xml") && !(keepViews && name.startsWith("zcViewOffline_"))) {
				files[i].delete();
			}
		}
	}

	public static void removeSavedZCView(Activity activity, ZCView view) {
		ZOHOCreator.removeDownloadedZCView(ZOHOCreator.getSavedViewTableName(view));
	}

	public static void dismissProgressBar(RelativeLayout progressBarLayout) {
		if (progressBarLayout != null) {
			progressBarLayout.setVisibility(View.GONE);
		}
	}

	public static int dpToPx(int dp, Context context) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 3 dp at 1.5 gives
		// 4.5, which rounds to 5.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getThemeColor(Activity activity) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, a colour reference is followed through to the final value placed
		// in data.
		activity.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, value, true);
		return value.data;
	}

	public static void setToolbarBackground(Activity activity, ActionBar actionBar) {
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getThemeColor(activity)));
		}
	}

	public static Drawable getEventDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.eventindicat_bg);
	}

	public static void setContainerForAppBox(RelativeLayout container, View view, Context context) {
		// A view that already has a parent is left where it is, since addView throws for a child
		// that has a parent.
		if (view.getParent() == null) {
			container.addView(view);
		}
	}

	/** The overflow text for an offline action mode: 1 save, 2 remove, 3 go offline, 4 go online. */
	public static String getAppSpecificActionStringForZCView(Context context, int actionMode) {
		// Any mode other than 1 to 3, including 0 and 4, gives the go-online text.
		switch (actionMode) {
			case 1:
				return context.getString(R.string.Save_Offline);
			case 2:
				return context.getString(R.string.remove_offline);
			case 3:
				return context.getString(R.string.go_offline);
			default:
				return context.getString(R.string.go_online);
		}
	}

	/** The labels of the search conditions that suit a field type. */
	public static List<String> getsearchConditionList(FieldType type, Context context) {
		// Checkbox fields get only their two state conditions and none of the shared ones.
		if (type == FieldType.DECISION_CHECK_BOX) {
			return Arrays.asList("Checked", "Unchecked");
		}
		// The list keeps a fixed order: Equals and Not Equals, then the type's own conditions,
		// then Is Empty and Is Not Empty. A number field gives 9 entries: 2 shared, 5 comparisons
		// and the 2 empty checks.
		List<String> conditions = new ArrayList<String>(Arrays.asList("Equals", "Not Equals"));
		if (type == FieldType.DATE || type == FieldType.DATE_TIME) {
			conditions.addAll(Arrays.asList("Less Than", "Greater Than", "Between", "Today", "Yesterday", "Tomorrow",
					"Last 7 Days", "Next 7 Days", "This Month", "This Year", "Last N Days", "Next N Days", "Last N Week",
					"Next N Week", "Last N Month", "Next N Month", "Last N Year", "Next N Year"));
		} else if (FieldType.isNumberField(type) || type == FieldType.AUTO_NUMBER) {
			conditions.addAll(Arrays.asList("Less Than", "Less Than Or Equals", "Greater Than", "Greater Than Or Equals", "Between"));
		} else {
			conditions.addAll(Arrays.asList("Contains", "Not Contains", "Starts With", "Ends With"));
		}
		conditions.addAll(Arrays.asList("Is Empty", "Is Not Empty"));
		return conditions;
	}

	public static AlertDialog showAlertDialog(Context context, String message, String title) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_one_button, null);
		((TextView) view.findViewById(R.id.textViewDialogMessageOneBtn)).setText(message);
		// The dialog has no built-in buttons; the container in the layout acts as its single
		// button and only dismisses it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		view.findViewById(R.id.containerOnebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	public static AlertDialog showAlertDialogWithPositiveAndNegativeButtons(Context context, String title, String message,
			String positiveButtonText) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_message_two_buttons, null);
		((TextView) view.findViewById(R.id.textViewDialogMessage)).setText(message);
		((TextView) view.findViewById(R.id.dialogMessagePostiveBtnTxt)).setText(positiveButtonText);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
		// The negative container dismisses the dialog, and the dialog is returned to the caller.
		view.findViewById(R.id.containernegativebtnDialogMessage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		return dialog;
	}

	/** Fades a view between two alphas, back and forth when repeated. */
	public static AnimatorSet getBlinkAnimatorSetForView(View view, boolean isRepeat, int duration, float fromAlpha,
			float toAlpha) {
		// Animates the "alpha" property. When repeated, INFINITE with REVERSE runs from, to, from
		// without end, each leg lasting duration ms; otherwise it runs once.
		ObjectAnimator blink = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
		blink.setDuration(duration);
		if (isRepeat) {
			blink.setRepeatCount(ValueAnimator.INFINITE);
			blink.setRepeatMode(ValueAnimator.REVERSE);
		}
		AnimatorSet set = new AnimatorSet();
		set.play(blink);
		return set;
	}

	/** Long presses on the menu's action views show no hint toast; before the menu exists, nothing. */
	public static void removeToastForMenu(Menu menu, Activity activity) {
		// A long-click listener that returns true consumes the press, so the default hint is not
		// shown. Items without an action view are skipped, and a null menu makes the loop run zero
		// times.
		for (int i = 0; menu != null && i < menu.size(); i++) {
			View actionView = menu.getItem(i).getActionView();
			if (actionView != null) {
				actionView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						return true;
					}
				});
			}
		}
	}

	/**
	 * The sliding menu of a report or calendar: the SlideHolder at drawerLayoutId, opened and
	 * closed by the navigation button of the toolbar at toolbarId.
	 */
	public static SlideHolder getHamburger(final Activity activity, int toolbarId, int drawerLayoutId, final ZOHOUser user,
			int groupPosition) {
		// Without the SlideHolder or a section list, no menu is filled, but the toolbar is still
		// set up and the method may return null.
		final SlideHolder slideHolder = (SlideHolder) activity.findViewById(drawerLayoutId);
		final List<ZCSection> sections = ZOHOCreator.getCurrentSectionList();
		if (slideHolder != null && sections != null) {
			if (user != null) {
				((TextView) slideHolder.findViewById(R.id.hamburger_user)).setText(user.getDisplayName());
			}
			ExpandableListView sectionList = (ExpandableListView) slideHolder.findViewById(R.id.hamburger_sections);
			sectionList.setAdapter(SectionListActivity.sectionsAdapter(activity, sections));
			// An index at or past the end of the section list is not expanded.
			if (groupPosition < sections.size()) {
				sectionList.expandGroup(groupPosition);
			}
			sectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
					// Opens the tapped component in the screen chooseActivity picks, passing the
					// user and the group and child positions as extras, then closes the menu.
					ZCComponent component = sections.get(group).getComponents().get(child);
					ZOHOCreator.setCurrentComponent(component);
					activity.startActivity(new Intent(activity, chooseActivity(component.getType())).putExtra("ZOHOUSER", user)
							.putExtra("GROUPPOSITION", group).putExtra("CHILDPOSITION", child));
					slideHolder.toggle();
					return true;
				}
			});
		}
		Toolbar toolbar = (Toolbar) activity.findViewById(toolbarId);
		if (toolbar != null && activity instanceof AppCompatActivity) {
			// The icon goes first, so that the action bar keeps it as its home-as-up indicator.
			toolbar.setNavigationIcon(R.drawable.ic_menu_icon);
			((AppCompatActivity) activity).setSupportActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// slideHolder may be null, and then the navigation button does nothing.
					if (slideHolder != null) {
						slideHolder.toggle();
					}
				}
			});
		}
		return slideHolder;
	}

	public static FloatingActionButton getFloatingActionButton() {
		return floatingActionButton;
	}

	/**
	 * Shows the floating downloads button over every screen while reports are saved for offline
	 * use; a tap lists the downloads (user object "DOWNLOADING_VIEWS") with their progress.
	 */
	static void showDownloadsButton(final Context context) {
		// The button is built only on the first call; later calls just make it visible again. The
		// system overlay puts it in a system window above every screen, which needs the permission
		// checkDrawOverOtherAppsPermission asks for.
		if (floatingActionButton == null) {
			View content = LayoutInflater.from(context).inflate(R.layout.layout_for_floating_button, null);
			content.findViewById(R.id.imageViewFloatingBtn).setVisibility(View.GONE);
			floatingActionButton = new FloatingActionButton.Builder(context).setContentView(content, null)
					.setSystemOverlay(true).setLayoutParams(FloatingActionButton.Builder.getDefaultSystemWindowParams(context))
					.build();
			floatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				@SuppressWarnings("unchecked")
				public void onClick(View v) {
					HashMap<String, DownloadingView> downloads = (HashMap<String, DownloadingView>) getUserObject("DOWNLOADING_VIEWS");
					// Nothing opens while the download map is missing or empty.
					if (downloads == null || downloads.isEmpty()) {
						return;
					}
					ListView list = new ListView(context);
					List<HashMap<String, DownloadingView>> lists = new ArrayList<HashMap<String, DownloadingView>>();
					lists.add(downloads);
					list.setAdapter(new DownloadsDialogListArrayAdapter(context, lists));
					AlertDialog dialog = new AlertDialog.Builder(context).setView(list).create();
					// The dialog window is given the overlay type so that it can appear above
					// other screens, as the button does.
					dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
					dialog.show();
				}
			});
		}
		floatingActionButton.setVisibility(View.VISIBLE);
	}

	public static void showHideFloatingButton(boolean show) {
		if (floatingActionButton != null) {
			floatingActionButton.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public static boolean checkDrawOverOtherAppsPermission(Activity activity) {
		// The overlay permission exists only from API 23; below that true is returned. On 23 and
		// up without the permission, this package's settings page opens and false is returned.
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
			activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName())));
			return false;
		}
		return true;
	}

	/** Offline form entries that failed to submit are told of once. */
	public static void showCroutonForFailedEntries(Activity activity) {
		Object failed = getUserObject("FAILED_OFFLINE_ENTRIES");
		// Only an Integer above zero is shown; anything else shows nothing. The entry is cleared
		// afterwards, so the same failures are reported once.
		if (failed instanceof Integer && (Integer) failed > 0) {
			Toast.makeText(activity, activity.getString(R.string.failed_offline_entries, failed), Toast.LENGTH_LONG).show();
			setUserObject("FAILED_OFFLINE_ENTRIES", null);
		}
	}

	/**
	 * A URL into the app's own server, {@code <creator URL>/<owner>/<application>/<component>} (or
	 * {@code .../page/<page>}, or {@code .../record-summary/<component>}) with an optional query, opens
	 * inside the app through RecordsActivity's OPENURL state; any other URL opens outside.
	 */
	public static void openUrl(String url, Activity activity, ZOHOUser user, String windowType, int requestCode) {
		// Example: for <creator URL>/owner1/app1/report1?x=1, the path splits into [owner1, app1,
		// report1], giving owner owner1, application app1, component report1 and query x=1. For
		// .../owner1/app1/page/home, path[2] is "page" and the component is home. Only a
		// RecordsActivity handles these URLs; from any other activity, even the app's own URLs
		// open outside.
		String appUrl = ZOHOCreator.getCreatorURL() + "/";
		if (activity instanceof RecordsActivity && url.startsWith(appUrl)) {
			RecordsActivity records = (RecordsActivity) activity;
			String[] path = Uri.parse(url.substring(appUrl.length())).getPath().split("/");
			records.setState("OPENURL");
			records.setAppOwner(path[0]);
			records.setAppLinkName(path[1]);
			records.setOpenUrlContainsPage(path[2].equals("page"));
			records.setOpenUrlIsOpenRecordSummary(path[2].equals("record-summary"));
			records.setComponentLinkName(path[path.length - 1]);
			records.setQueryString(Uri.parse(url).getQuery());
			records.setOpenUrlOtherAppWindowType(windowType);
			records.setOpenUrlOtherAppRequestCode(requestCode);
			// The task runs with RecordsActivity as its invoker, after the OPENURL state and its
			// fields are set.
			new ZCAsyncTask(records).execute();
			return;
		}
		startOpenUrlIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), windowType, requestCode, activity);
	}

	public static void startOpenUrlIntent(Intent intent, String windowType, int requestCode, Activity activity) {
		// Started for a result, so the activity's onActivityResult receives requestCode when the
		// opened screen returns.
		activity.startActivityForResult(intent, requestCode);
	}

	/** "3 min", "45 sec": the time left, rounded up. */
	public static String getTextForEstimationTime(long milliseconds) {
		// Rounds up at both steps: 1 ms gives "1 sec"; 59001 ms gives 60 s, then (60 + 59) / 60 =
		// 1, so "1 min"; 61 s gives "2 min"; 0 gives "0 sec".
		long seconds = (milliseconds + 999) / 1000;
		return seconds >= 60 ? ((seconds + 59) / 60) + " min" : seconds + " sec";
	}

	/** Counts the estimated time left down once a second on a text view. */
	public static class TimeDecreasingTimerTask extends TimerTask {

		/**
		 * Each task owns its own Timer, exposed through getTimer for scheduling this task, and
		 * cancelling the task stops that timer too.
		 */
		private final Timer timer = new Timer();
		private final ProximaNovaTextView textView;
		private final long finishTime;

		public TimeDecreasingTimerTask(long estimationTime, long nextProgressFinishTime, ProximaNovaTextView textView) {
			this.textView = textView;
			// The finish time is fixed here, so each run works the remainder out from the clock
			// and late runs don't drift.
			this.finishTime = System.currentTimeMillis() + estimationTime;
		}

		public Timer getTimer() {
			return timer;
		}

		@Override
		public void run() {
			final long left = Math.max(0, finishTime - System.currentTimeMillis());
			// run() is called on the Timer's background thread, so the text is set through post on
			// the view's UI thread.
			textView.post(new Runnable() {
				@Override
				public void run() {
					textView.setText(getTextForEstimationTime(left));
				}
			});
			// Once the time left reaches zero, "0 sec" is posted a last time, then the task and
			// its timer stop.
			if (left == 0) {
				cancel();
			}
		}

		@Override
		public boolean cancel() {
			// Also cancels the owning Timer, ending its thread, so no other task scheduled on it
			// runs.
			timer.cancel();
			return super.cancel();
		}
	}
}
