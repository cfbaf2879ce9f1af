/*
 * Hosts a calendar screen for the current Creator component and swaps among four fragment types in
 * one container (R.id.cal_fragment): month grid, day view, month list and day list. The Month/Day
 * tabs, a PopupMenu for all-day views and a custom PopupWindow otherwise all pick the next
 * fragment from the same inputs: the shared Calendar cal, the flagCal mode switch and the current
 * view's records month and year. Two small maps record which popup row (0 = Month, 1 = Day) is
 * checked in calendar mode and in list mode. Activity results, the back key and cancelCurrentTask
 * are passed to whichever fragment is showing by matching its exact class.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for the calendar component; shared state such as cal and flagCal is read and written by
 * the tab listeners, the popups and callers of the public setters, so the fragment shown next
 * depends on the last writer.
 */
@SuppressLint("NewApi")
public class CalenderActivity extends ZCActionBarActivity{

	
	private TextView title;
	private RelativeLayout titleDisp;
	/**
	 * The date every title and fragment choice is based on; before each fragment switch its month
	 * and year are overwritten from the current view's records month and year when those exist.
	 */
	private Calendar cal = null;
	/**
	 * Mode switch: true picks the calendar-style fragments and the chkCal map, false picks the
	 * list-style fragments and the chkLst map.
	 */
	private boolean flagCal = true;
	public static final int REQUEST_CODE = 10;
	public static final int REQUEST_CODE_FILTER = 13;
	public static final int REQUEST_CODE_ACTION = 12;
	public static final int REQUEST_CODE_SEARCH = 11;
	public static final int REQUEST_CODE_ADDRECORD = 15;
	/**
	 * Checked state per popup row in calendar mode, keyed 0 for Month and 1 for Day; handed to the
	 * popup adapter so it can mark the current row.
	 */
	private HashMap<Integer, Boolean> chkCal = new HashMap<Integer, Boolean>();
	/**
	 * Same row keys as chkCal but for list mode; starts with both rows unchecked.
	 */
	private HashMap<Integer, Boolean> chkLst = new HashMap<Integer, Boolean>();

	private int groupPosition = 0;
	private int childPosition = 0;

	private ZCView zcView = null;
	private boolean isAccessedComponent = false;
	private ZOHOUser zohoUser = null;
	private SlideHolder mSlideHolder;
	private boolean isFromCached = false;
	private boolean isCustomerPortal =false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else so later framework file access has the app's private files
		// directory path.
		ZOHOCreator.setUserProperty("FILES_DIR_PATH", getFilesDir()
				.getPath());
		isAccessedComponent = getIntent().getBooleanExtra("isAccessedComponent", false);
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		groupPosition = getIntent().getIntExtra("GROUPPOSITION", 0);
		isFromCached = getIntent().getBooleanExtra("ISFROMSECTION", false);
		// Without a current component there is nothing to title or load, so the activity ends
		// before inflating its layout; this early exit is why monthLayout and dayLayout can still
		// be null later.
		if(ZOHOCreator.getCurrentComponent() == null){
			finish();
			return;
		}
		setContentView(R.layout.activity_calender);
		ProximaNovaTextView actionBarTitle = (ProximaNovaTextView)findViewById(R.id.actionBarTitle);
		actionBarTitle.setText(ZOHOCreator.getCurrentComponent().getComponentName());
		actionBarTitle.setSelected(true);
		actionBarTitle.setMovementMethod(ScrollingMovementMethod.getInstance());
		mSlideHolder = MobileUtil.getHamburger(this , R.id.toolbar, R.id.drawer_layout_calendarActivity, zohoUser, groupPosition);
		// The preference defaults to true when unset, so the navigation icon is removed unless the
		// flag was saved as false.
		isCustomerPortal = getSharedPreferences("CUSTOMERPORTAL", MODE_PRIVATE).getBoolean("ISCUSTOMERPORTAL", true);
		if(isCustomerPortal){
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
			toolbar.setNavigationIcon(null);
		}
		cal = Calendar.getInstance();
		// Month is checked initially in calendar mode to match the month grid fragment added
		// below.
		chkCal.put(0, true);
		chkCal.put(1, false);
		chkLst.put(0, false);
		chkLst.put(1, false);
		titleDisp = (RelativeLayout) findViewById(R.id.titleCalDisp);
		title = (TextView) findViewById(R.id.titleCal);
		titleDisp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		Fragment startFrag = new CalendarFragment();

		// The first fragment uses add, while every later switch uses replace on the same container
		// so only one calendar fragment is attached at a time.
		getSupportFragmentManager().beginTransaction().add(R.id.cal_fragment, startFrag).commit();

		monthLayout = (RelativeLayout) findViewById(R.id.monthlayout);
		dayLayout = (RelativeLayout) findViewById(R.id.daylayout);
		final ProximaNovaTextView tvMonth = (ProximaNovaTextView) findViewById(R.id.monthtext);
		final ProximaNovaTextView tvDay = (ProximaNovaTextView) findViewById(R.id.daytext);
		final View monthbar = findViewById(R.id.monthbar);
		final View dayBar = findViewById(R.id.daybar);

		monthLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				/**
				 * Click on Month Tab
				 */
				dayBar.setVisibility(View.GONE);
				monthbar.setVisibility(View.VISIBLE);
				tvMonth.setTextStyle(ProximaNovaTextStyle.BOLD);
				tvMonth.setTextColor(getResources().getColor(R.color.calenderselectioncolor));
				tvDay.setTextStyle(ProximaNovaTextStyle.NORMAL);
				tvDay.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
				Fragment frag = null;
				ZCView zCview = ZOHOCreator.getCurrentView();
				// getOne is used as the Calendar.MONTH value and getTwo as the year, so the title
				// and new fragment follow the month the view last loaded rather than the stored
				// date.
				if (zCview != null && zCview.getRecordsMonthYear() != null) {
					cal.set(Calendar.MONTH, zCview.getRecordsMonthYear().getOne());
					cal.set(Calendar.YEAR, zCview.getRecordsMonthYear().getTwo());
				}
				// In calendar mode the Month tab always opens the grid; in list mode it opens the
				// grid for all-day views and the month list otherwise.
				if (flagCal) {
					title.setText((String) DateFormat.format("MMMM yyyy", cal));
					frag = new CalendarFragment();
				} else {
					title.setText((String) DateFormat.format("MMMM yyyy", cal));
					if(zCview.getIsAllDay())
						frag = new CalendarFragment();
					else
						frag = new CalendarListFragment();
				}

				getSupportFragmentManager().beginTransaction().replace(R.id.cal_fragment, frag).commit();

			}
		});
		dayLayout.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {

				/**
				 * Click on Day Tab
				 */
				monthbar.setVisibility(View.GONE);
				dayBar.setVisibility(View.VISIBLE);
				tvDay.setTextStyle(ProximaNovaTextStyle.BOLD);
				tvDay.setTextColor(getResources().getColor(R.color.calenderselectioncolor));
				tvMonth.setTextStyle(ProximaNovaTextStyle.NORMAL);
				tvMonth.setTextColor(getResources().getColor(R.color.calenderregularfontcolor));
				Fragment frag = null;
				ZCView zCview = ZOHOCreator.getCurrentView();
				if (zCview != null && zCview.getRecordsMonthYear() != null) {
					cal.set(Calendar.MONTH, zCview.getRecordsMonthYear().getOne());
					cal.set(Calendar.YEAR, zCview.getRecordsMonthYear().getTwo());
				}
				// Calendar mode opens the list day view for all-day views and the timed day view
				// otherwise; list mode always opens the list day view. The title keeps the
				// month-and-year format in calendar mode but shows the full day in list mode.
				if (flagCal) {
					title.setText((String) DateFormat.format("MMMM yyyy", cal));
					if(zCview.getIsAllDay()){
						frag = new CalendarListDayViewFragment();
					}
					else
						frag = new CalendarDayViewFragment();
				} else {
					title.setText(DateFormat.format("EEE d MMMM yyyy", cal));
					frag = new CalendarListDayViewFragment();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.cal_fragment, frag).commit();
			}
		});

	}

	/**
	 * Drawer group index taken from the GROUPPOSITION extra, defaulting to 0.
	 */
	int getGroupPosition() {
		return groupPosition;
		
	}

	/**
	 * childPosition starts at 0 and is returned as stored.
	 */
	int getChildPosition() {
		return childPosition;
	}

	@Override
	public void onBackPressed() {
		// An open drawer takes the back press and is only closed.
		if(mSlideHolder.isOpened())
			mSlideHolder.toggle();
		else{
			// Back leaves the screen only when the visible fragment had a running task to cancel;
			// if no fragment is visible or none has a task, the press is consumed with no effect.
			boolean isBackPerformed = false;
			Fragment fra = getVisibleFragment();
			if (fra != null) {
				// Matching uses exact class equality, so a subclass of one of these fragments
				// would not be recognised.
				if (fra.getClass() == CalendarDayViewFragment.class
						&& ((CalendarDayViewFragment)fra).getCurrentTask()!= null){
					((CalendarDayViewFragment)fra).getCurrentTask().cancel(true);
					isBackPerformed = true;
				}else if (fra.getClass() == CalendarListFragment.class
						 && ((CalendarListFragment)fra).getCurrentTask()!= null){
					((CalendarListFragment)fra).getCurrentTask().cancel(true);
					isBackPerformed = true;
				}else if (fra.getClass() == CalendarListDayViewFragment.class
						 && ((CalendarListDayViewFragment)fra).getCurrentTask()!= null){
					((CalendarListDayViewFragment)fra).getCurrentTask().cancel(true);
					isBackPerformed = true;
				}else if (fra.getClass() == CalendarFragment.class
						 && ((CalendarFragment)fra).getCurrentTask()!= null){
					((CalendarFragment)fra).getCurrentTask().cancel(true);
					isBackPerformed = true;
				}
				if(isBackPerformed)
					super.onBackPressed();
			}		
			
		}
	}
	
	/**
	 * Null checks cover the case where onCreate finished early and the tab layouts were never
	 * assigned.
	 */
	void disableIconsandTabs(){
		if(monthLayout!=null)
			monthLayout.setClickable(false);
		if(dayLayout!=null)
			dayLayout.setClickable(false);
	}
	
	void enableIconsandTabs(){
		if(monthLayout!=null)
		monthLayout.setClickable(true);
		if(dayLayout!=null)
		dayLayout.setClickable(true);
	}

	/**
	 * Returns the first attached fragment that is currently visible, or null when none is.
	 */
	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragments = fragmentManager.getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible())
				return fragment;
		}
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private PopupWindow popupWindow;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fragManager = getSupportFragmentManager();
		// Looks up whichever fragment currently fills the calendar container; the branches below
		// call getCurrentTask on it, which must be non-null here.
		final Fragment frag = fragManager.findFragmentById(R.id.cal_fragment);
		if (frag.getClass().equals(CalendarListFragment.class)) {
			CalendarListFragment fraLst = (CalendarListFragment) fragManager
					.findFragmentById(R.id.cal_fragment);
			if (fraLst.getCurrentTask().getStatus() == AsyncTask.Status.FINISHED) {
				
			}
		} else if (frag.getClass().equals(CalendarDayViewFragment.class)) {
			CalendarDayViewFragment fraLst = (CalendarDayViewFragment) fragManager
					.findFragmentById(R.id.cal_fragment);
			if (fraLst.getCurrentTask().getStatus() == AsyncTask.Status.FINISHED) {
				
			}
		} else if (frag.getClass().equals(CalendarFragment.class)) {
			CalendarFragment fraLst = (CalendarFragment) fragManager.findFragmentById(R.id.cal_fragment);
			if (fraLst.getCurrentTask().getStatus() == AsyncTask.Status.FINISHED) {
				
			}
		} else if (frag.getClass().equals(CalendarListDayViewFragment.class)) {
			CalendarListDayViewFragment fraLst = (CalendarListDayViewFragment) fragManager
					.findFragmentById(R.id.cal_fragment);
			if (fraLst.getCurrentTask().getStatus() == AsyncTask.Status.FINISHED) {
				
			}
		}
		// The toolbar home button is handled the same way as the back key.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FragmentManager fragManager = getSupportFragmentManager();
		Fragment frag = fragManager.findFragmentById(R.id.cal_fragment);
		// A successful result for REQUEST_CODE asks the showing fragment to refresh through its
		// own notify method, chosen by its exact class.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			if (frag.getClass().equals(CalendarListFragment.class)) {
				CalendarListFragment cLst = (CalendarListFragment) frag;
				cLst.notifyChange();
			} else if (frag.getClass().equals(CalendarDayViewFragment.class)) {
				CalendarDayViewFragment cLst = (CalendarDayViewFragment) frag;
				cLst.notifyDayFrag();
			} else if (frag.getClass().equals(CalendarFragment.class)) {
				CalendarFragment cLst = (CalendarFragment) frag;
				cLst.notifyMonthFrag();
			} else if (frag.getClass().equals(CalendarListDayViewFragment.class)) {
				CalendarListDayViewFragment cLst = (CalendarListDayViewFragment) frag;
				cLst.notifyListDayFrag();
			}
		} else if (resultCode == RESULT_CANCELED && (requestCode == REQUEST_CODE_FILTER  
				||requestCode == REQUEST_CODE_SEARCH || requestCode== REQUEST_CODE_ACTION )) {

			// For filter, search and action requests the container fragment is cast straight to
			// CalendarListFragment: a cancelled result calls notifyChange, a successful one
			// restarts its task with startTask.
			CalendarListFragment cLst = (CalendarListFragment) frag;
			cLst.notifyChange();
		} else if (resultCode == RESULT_OK && (requestCode== REQUEST_CODE_FILTER  
				|| requestCode== REQUEST_CODE_SEARCH || requestCode== REQUEST_CODE_ACTION)) {

			CalendarListFragment cLst = (CalendarListFragment) frag;
			cLst.startTask();
		}else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ADDRECORD) {
			
			// After a record is added, each fragment type is told through its own
			// notifyForAddRecords or notifyRecordsForAdd method.
			if (frag.getClass().equals(CalendarListFragment.class)) {
				CalendarListFragment cLst = (CalendarListFragment) frag;
				cLst.notifyForAddRecords();
			} else if (frag.getClass().equals(CalendarDayViewFragment.class)) {
				CalendarDayViewFragment cLst = (CalendarDayViewFragment) frag;
				cLst.notifyRecordsForAdd();
			} else if (frag.getClass().equals(CalendarFragment.class)) {
				CalendarFragment cLst = (CalendarFragment) frag;
				cLst.notifyRecordsForAdd();
			} else if (frag.getClass().equals(CalendarListDayViewFragment.class)) {
				CalendarListDayViewFragment cLst = (CalendarListDayViewFragment) frag;
				cLst.notifyRecordsForAdd();
			}
		}
	}

	/**
	 * Menu item ids compared in the PopupMenu click listener to choose day, month or list.
	 */
	private static final int DAY = 9997;
	private static final int MONTH = 9999;
	private static final int LIST = 9998;
	private RelativeLayout monthLayout;
	private RelativeLayout dayLayout;

	/**
	 * Stores calObj as the shared date, then builds the view switcher: a PopupMenu with Month and
	 * Day for all-day views, or the custom PopupWindow otherwise; it is shown only when isPopUp is
	 * true.
	 */
	public void updatePopUpMenu(Calendar calObj, View v, final boolean isPopUp) {
		cal = calObj;
		android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(this, v);
		Fragment frag;
		FragmentManager fraMan = getSupportFragmentManager();
		frag = fraMan.findFragmentById(R.id.cal_fragment);
		ZCView zcView = ZOHOCreator.getCurrentView();
		if(zcView.getIsAllDay()){
			SpannableStringBuilder monthTitle = new SpannableStringBuilder(getResources().getString(R.string.calendar_label_month));
			StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
			// The Month label is bolded when the month grid is showing, and the Day label below
			// when the timed day view is showing, so the current choice stands out.
			if (frag.getClass().equals(CalendarFragment.class)) {
				monthTitle.setSpan(boldSpan, 0, monthTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				popup.getMenu().add(0, MONTH, 0, monthTitle);
				
			} else {
				popup.getMenu().add(0, MONTH, 0, monthTitle);
			}
			SpannableStringBuilder dayTitle = new SpannableStringBuilder(getResources().getString(R.string.calendar_label_day));
			if (frag.getClass().equals(CalendarDayViewFragment.class)) {
				dayTitle.setSpan(boldSpan, 0, dayTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				popup.getMenu().add(0, DAY, 0, dayTitle);
			} else {
				popup.getMenu().add(0, DAY, 0, dayTitle);
			}
		}else{
			// The PopupWindow is kept in a field so showPopupWindow can display the one just
			// built.
			popupWindow = createPopupWindow(this, v);
			
		}
		if(isPopUp){
			
			if(zcView.getIsAllDay())
				popup.show();
			else
				showPopupWindow(v);
		}

		
		popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

			// The picked item sets the title and the new fragment, after cal's month and year are
			// synced to the view's records.
			public boolean onMenuItemClick(MenuItem item) {
				Fragment frag = null;
				ZCView zcView = ZOHOCreator.getCurrentView();
				if (zcView != null && zcView.getRecordsMonthYear() != null) {
					cal.set(Calendar.MONTH, zcView.getRecordsMonthYear().getOne());
					cal.set(Calendar.YEAR, zcView.getRecordsMonthYear().getTwo());
				}
				if (item.getItemId() == LIST){
					title.setText((String) DateFormat.format("MMMM yyyy", cal));
					frag = new CalendarListFragment();
				}
				else if (item.getItemId() == MONTH){
					title.setText((String) DateFormat.format("MMMM yyyy", cal));
					frag = new CalendarFragment();
				}
				else if (item.getItemId() == DAY){
					title.setText(DateFormat.format("EEE d MMMM yyyy", cal));
					frag = new CalendarDayViewFragment();
				}
				
				getSupportFragmentManager().beginTransaction().replace(R.id.cal_fragment, frag).commit();
				return true;
			}
		});

	}

	/**
	 * Drops the popup directly under the anchor view with no offset.
	 */
	private void showPopupWindow(View v) {

		popupWindow.showAsDropDown(v, 0, 0);

	}

	/**
	 * Returns the shared Calendar object itself, so changes made by a caller also change this
	 * activity's date.
	 */
	public Calendar getCurrentCalObject() {
		return cal;
	}

	public void setCurrentCalObject(Calendar cal) {
		this.cal = cal;
	}

	/**
	 * Builds the Month/Day list popup; the adapter is seeded with chkCal for calendar fragments
	 * and chkLst for list fragments, so the checked row reflects the current mode.
	 */
	private PopupWindow createPopupWindow(final Activity context, View v) {
		LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.popup);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_window_cal, viewGroup);

		List<String> values = new ArrayList<String>();
		values.add(getResources().getString(R.string.calendar_label_month));
		values.add(getResources().getString(R.string.calendar_label_day));
		final PopUpWindowCalAdapter adapPopUp = new PopUpWindowCalAdapter(this, values);
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.cal_fragment);
		if (frag.getClass().equals(CalendarFragment.class)) {
			adapPopUp.copyHashMap(chkCal);
			adapPopUp.notifyDataSetChanged();
		} else if (frag.getClass().equals(CalendarListFragment.class)) {
			adapPopUp.copyHashMap(chkLst);
			adapPopUp.notifyDataSetChanged();
		} else if (frag.getClass().equals(CalendarDayViewFragment.class)) {
			adapPopUp.copyHashMap(chkCal);
			adapPopUp.notifyDataSetChanged();
		} else if (frag.getClass().equals(CalendarListDayViewFragment.class)) {
			adapPopUp.copyHashMap(chkLst);
			adapPopUp.notifyDataSetChanged();
		}

		final PopupWindow popup = new PopupWindow(context);
		popup.setFocusable(true);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// The popup is as wide as the anchor view and as tall as its list content.
		popup.setWidth(v.getWidth());
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgrnd_popupwindow));

		popup.setContentView(layout);
		ListView listviewPopup = (ListView) layout.findViewById(R.id.listViewForPopUpWindow);
		listviewPopup.setAdapter(adapPopUp);

		listviewPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				Fragment frag = null;
				ZCView zcView = ZOHOCreator.getCurrentView();
				if (zcView != null && zcView.getRecordsMonthYear() != null) {
					cal.set(Calendar.MONTH, zcView.getRecordsMonthYear().getOne());
					cal.set(Calendar.YEAR, zcView.getRecordsMonthYear().getTwo());
				}
				// Selecting a row clears the other mode's map and checks the chosen row in this
				// mode's map, then refreshes the adapter. Row 0 opens the month fragment and row 1
				// the day fragment of the current mode.
				if (flagCal) {
					resetChkLst();
					toggleChkCal(position);
					adapPopUp.copyHashMap(chkCal);
					adapPopUp.notifyDataSetChanged();

					if (position == 0) {
						title.setText((String) DateFormat.format("MMMM yyyy", cal));
						frag = new CalendarFragment();
					} else {
						title.setText(DateFormat.format("EEE d MMMM yyyy", cal));
						frag = new CalendarDayViewFragment();
					}
				} else {
					resetChkCal();
					toggleChkLst(position);
					adapPopUp.copyHashMap(chkLst);
					adapPopUp.notifyDataSetChanged();

					if (position == 0) {
						title.setText((String) DateFormat.format("MMMM yyyy", cal));
						frag = new CalendarListFragment();
					} else {
						title.setText(DateFormat.format("EEE d MMMM yyyy", cal));
						frag = new CalendarListDayViewFragment();
					}
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.cal_fragment, frag).commit();

			}

		});

		return popup;
	}

	/**
	 * Marks id as checked and clears the other row: id 0 gives {0:true, 1:false}, id 1 gives
	 * {0:false, 1:true}. Any other id is added as checked and row 0 is cleared.
	 */
	public void toggleChkCal(int id) {
		chkCal.put(id, true);
		if (id == 0){
			chkCal.put(1, false);
		}
			
		else
			chkCal.put(0, false);
	}
	
	/**
	 * Scales by horizontal dpi over the 160 dpi baseline: 10 dp on a screen with xdpi 320 gives
	 * round(10 × 2.0) = 20 px.
	 */
	public int dpToPx(int dp) {
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
	    int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	    return px;
	}

	/**
	 * Same check-one-clear-the-other rule as toggleChkCal, applied to the list-mode map.
	 */
	public void toggleChkLst(int id) {
		chkLst.put(id, true);
		if (id == 0)
			chkLst.put(1, false);
		else
			chkLst.put(0, false);
	}

	/**
	 * Both list-mode rows unchecked; called when a row is picked in calendar mode so only one map
	 * shows a selection.
	 */
	private void resetChkLst() {
		chkLst.put(0, false);
		chkLst.put(1, false);
	}

	private void resetChkCal() {
		chkCal.put(0, false);
		chkCal.put(1, false);
	}

	/**
	 * Switches between calendar and list fragment families for the next tab or popup choice; the
	 * current fragment is not replaced here.
	 */
	public void setFlagCal(boolean cal) {
		flagCal = cal;
	}

	/**
	 * The state string is passed on only when the visible fragment is exactly a CalendarFragment;
	 * otherwise it is ignored.
	 */
	public void setState(String state) {
		Fragment fra = getVisibleFragment();
		if (fra != null) {
			if (fra.getClass() == CalendarFragment.class)
				((CalendarFragment) fra).setState(state);
		}

	}

	/**
	 * Reports the ISFROMSECTION extra read in onCreate, false when absent.
	 */
	boolean isFromCached() {
		return isFromCached;
	}

	@Override
	public void cancelCurrentTask() {
		// Cancels at most one task, the running task of the visible fragment matched by exact
		// class; unlike onBackPressed it never leaves the screen.
		Fragment fra = getVisibleFragment();
		if (fra != null) {
			if (fra.getClass() == CalendarDayViewFragment.class
					&& ((CalendarDayViewFragment)fra).getCurrentTask()!= null)
				((CalendarDayViewFragment)fra).getCurrentTask().cancel(true);
			else if (fra.getClass() == CalendarListFragment.class
					 && ((CalendarListFragment)fra).getCurrentTask()!= null)
				((CalendarListFragment)fra).getCurrentTask().cancel(true);
			else if (fra.getClass() == CalendarListDayViewFragment.class
					 && ((CalendarListDayViewFragment)fra).getCurrentTask()!= null)
				((CalendarListDayViewFragment)fra).getCurrentTask().cancel(true);
			else if (fra.getClass() == CalendarFragment.class
					 && ((CalendarFragment)fra).getCurrentTask()!= null)
				((CalendarFragment)fra).getCurrentTask().cancel(true);
			
		}
	}
}
