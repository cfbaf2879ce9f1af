/*
 * Builds a month grid of "yyyy-MM-dd" strings that spans whole weeks, from the trailing days of
 * the previous month to the leading days of the next, and renders each string as a calendar cell.
 * The constructor records the selected date, moves the month calendar to day 1 and calls
 * refreshDays to fill the static dayString list. getView reads that list by position, greys
 * out-of-month cells, highlights today and the selected day, and shows an event dot when a
 * monthEvents key formats to the cell's date. setSelected moves the highlight and tracks it in
 * previousView.
 */
package com.examples.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zoho.creator.a.MobileUtil;
import com.zoho.creator.a.ProximaNovaTextStyle;
import com.zoho.creator.a.ProximaNovaTextView;
import com.zoho.creator.jframework.ZCRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter{

	int maxWeeknumber;
	int mnthlength;
	String itemvalue;
	int leftDays;
	/**
	 * Set by refreshDays to the number of days in the previous month.
	 */
	int maxP;
	/**
	 * Day number of the previous month just before the first grid cell.
	 */
	int calMaxP;
	int lastWeekDay;
	/**
	 * DAY_OF_WEEK of the month's first day, running from 1 for Sunday to 7 for Saturday.
	 */
	int firstDay;

	/**
	 * Static, so every adapter shares one list, and each constructor replaces it with a new list.
	 */
	public static List<String> dayString;
	private Context c = null;
	private Calendar month; 

	private Calendar cal;
	public GregorianCalendar pmonth; // calendar instance for previous month
	/**
	 * Cursor that refreshDays advances one day per grid cell.
	 */
	public GregorianCalendar pmonthmaxset;
	private GregorianCalendar selectedDate;
	DateFormat df;

	private String currentDate;
	private Context mContext;
	/**
	 * A value of -1 means no cell is selected.
	 */
	private int selectedPosition = -1;
	private HashMap<Date, List<ZCRecord>> monthEvents;
	private ArrayList<String> items;
	/**
	 * Date container currently drawn as selected, which setSelected clears before highlighting
	 * another.
	 */
	private View previousView;
	String curentDateString;
	
	public CalendarAdapter(Context c, GregorianCalendar monthCalendar,HashMap<Date, List<ZCRecord>> monthEvents){
		maxWeeknumber = 0;
		this.c = c;
		this.dayString = new ArrayList<String>();
		// This changes the default locale for the whole process, not only for this adapter.
		Locale.setDefault(Locale.US);
		this.month = monthCalendar;

		df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// The clone is taken before the month is moved to day 1, so currentDate keeps the caller's
		// day.
		selectedDate = (GregorianCalendar) monthCalendar.clone();
		mContext = c;
		setCurrentDate(df.format(selectedDate.getTime()));
		// month is the caller's calendar object, so the caller also sees it moved to the first of
		// the month.
		month.set(Calendar.DAY_OF_MONTH, 1);
		this.items = new ArrayList<String>();
		curentDateString = df.format(Calendar.getInstance().getTime());
		this.monthEvents = monthEvents;
		refreshDays();
	}
	/**
	 * Pads one-character entries in place, so "5" becomes "05". The caller's list is changed and
	 * kept as well.
	 */
	public void setItems(ArrayList<String> items) {
		for (int i = 0; i != items.size(); i++) {
			if (items.get(i).length() == 1) {
				items.set(i, "0" + items.get(i));
			}
		}
		this.items = items;
	}
	public int getCount() {
		return dayString.size();
	}

	public Object getItem(int position) {
		return dayString.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public void setSelectedPosition(int position)
	{
		this.selectedPosition = position;
	}
	
	/**
	 * Cells are recycled through convertView, so the background, event dot and text style are
	 * reset on each call before the state for this position is applied.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(com.zoho.creator.a.R.layout.calendar_item, null);

		}

		ProximaNovaTextView dayView = (ProximaNovaTextView) v.findViewById(com.zoho.creator.a.R.id.date);
		RelativeLayout datecontainer = (RelativeLayout) v.findViewById(com.zoho.creator.a.R.id.datecontainer);
		datecontainer.setBackgroundDrawable(null);


		View eventIndicator =  v.findViewById(com.zoho.creator.a.R.id.eventIndicat);
		eventIndicator.setVisibility(View.GONE);

		// separates day
		String[] separatedTime = dayString.get(position).split("-");
		// Example: a day part of "07" becomes "7".
		String gridvalue = separatedTime[2].replaceFirst("^0*","");// taking day part of date ignoring zeros.
		// The leading firstDay-1 cells belong to the previous month, and any day number above 1
		// there marks such a cell. The cell holding the 1st stays in the current-month branch.
		if((Integer.parseInt(gridvalue)>1)&&(position < firstDay)){
			dayView.setTextColor(Color.rgb(150, 150, 150));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(com.zoho.creator.a.R.drawable.cal_othr_mnth_bg);
		}else if((Integer.parseInt(gridvalue)<7)&&(position > 28)){
			dayView.setTextColor(Color.rgb(150, 150, 150));
			dayView.setClickable(false);
			dayView.setFocusable(false);
			v.setBackgroundResource(com.zoho.creator.a.R.drawable.cal_othr_mnth_bg);
		}else{
			// setting current month's days colour.
			v.setBackgroundResource(com.zoho.creator.a.R.drawable.cal_cur_mnth_bg);
			dayView.setTextColor(Color.parseColor("#191c27"));
		}
		
		if(selectedPosition!=-1&&selectedPosition == position)
		{
			if(MobileUtil.isZohoBoxApp(c))
			{
				MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);
				dayView.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else
			{
				datecontainer.setBackgroundResource(com.zoho.creator.a.R.drawable.bg_calender_selected_color_);
			}
			dayView.setTextStyle(ProximaNovaTextStyle.BOLD);
		}
		else
		{
			datecontainer.setBackgroundResource(0);
			dayView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			if(MobileUtil.isZohoBoxApp(c))
			{
				eventIndicator.setBackgroundDrawable(c.getResources().getDrawable(com.zoho.creator.a.R.drawable.eventindicat_bg));
			}
		}
		
		boolean currentDateInt = false;
		// Today's cell takes its own colouring. currentDateInt then keeps the currentDate
		// highlight below from being applied to it.
		if(dayString.get(position).equals(curentDateString))
		{
			if(MobileUtil.isZohoBoxApp(c))
			{
				if(selectedPosition!=-1&&selectedPosition == position)
				{
					dayView.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					int color = MobileUtil.getThemeColor((Activity)c);
					dayView.setTextColor(color);
				}
			}
			else
			{
				dayView.setTextColor(Color.parseColor("#7d8296"));
				datecontainer.setBackgroundResource(com.zoho.creator.a.R.drawable.cal_cur_mnth_bg_selection_color);
			}
			currentDateInt = true;
		}
		
		if(!currentDateInt)
		{
			// Besides highlighting, this records selectedPosition and previousView so a later
			// setSelected can clear this cell.
			if(dayString.get(position).equals(currentDate))
			{
				if(MobileUtil.isZohoBoxApp(c))
				{
					MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);
					dayView.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					datecontainer.setBackgroundResource(com.zoho.creator.a.R.drawable.bg_calender_selected_color_);
				}
				selectedPosition = position;
				dayView.setTextStyle(ProximaNovaTextStyle.BOLD);
				previousView = datecontainer;
			}
		}
		
		
		
		
		// set the day text and show the event indicator for days with events.
		dayView.setText(gridvalue);
		String date = dayString.get(position);
		if (date.length() == 1) {
			date = "0" + date;
		}
		String monthStr = "" + (month.get(Calendar.MONTH) + 1);
		if (monthStr.length() == 1) {
			monthStr = "0" + monthStr;
		}

		if(monthEvents != null){

			// Each key is compared by its formatted day, so the time of day is ignored. Every cell
			// scans all keys.
			for(Date addEventDate : monthEvents.keySet())
			{

				if (df.format(addEventDate).equals(dayString.get(position))) {
					eventIndicator.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		return v;
	}
	
	/**
	 * The view is expected to be the date container, with the ProximaNovaTextView as child 0 and
	 * the event indicator as child 1. The same view is returned.
	 */
	public View setSelected(View view,Date date,int position){

		selectedPosition = position;
		if (previousView != null) {
			previousView.setBackgroundResource(0);
			((ProximaNovaTextView)((RelativeLayout)previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.NORMAL);
		}
		
		if(MobileUtil.isZohoBoxApp(c))
		{
			previousView = view;
			previousView.setBackgroundResource(com.zoho.creator.a.R.drawable.bg_calender_selected_color_);
			((ProximaNovaTextView)((RelativeLayout)previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.BOLD);
			((ProximaNovaTextView)((RelativeLayout)previousView).getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
			
			((RelativeLayout)previousView).getChildAt(1).setBackgroundDrawable(MobileUtil.getEventDrawable(c));
		}
		else
		{
			// Day, month and year are compared with today. When they match, previousView
			// is cleared and today's drawing is left unchanged.
			if((date.getDate() == Calendar.getInstance().getTime().getDate())&&(date.getMonth() == Calendar.getInstance().getTime().getMonth())&&(date.getYear() == Calendar.getInstance().getTime().getYear()))
			{	
				previousView = null;
			}
			else
			{
				previousView = view;
				previousView.setBackgroundResource(com.zoho.creator.a.R.drawable.bg_calender_selected_color_);
				((ProximaNovaTextView)((RelativeLayout)previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.BOLD);
			}
		}

		return view;
	
	}

	public int getMaxWeekNumber(){
		return this.maxWeeknumber;
	}
	public void refreshDays()
	{
		// clear items
		items.clear();
		dayString.clear();
		Locale.setDefault(Locale.US);
		pmonth = (GregorianCalendar) month.clone();
		// month start day. ie; sun, mon, etc
		firstDay = month.get(Calendar.DAY_OF_WEEK);
		
		// finding number of weeks in current month.
		int firstWeekDays = Calendar.SATURDAY - (firstDay-1);
		maxWeeknumber = 1;// one week already started
		while(firstWeekDays<month.getActualMaximum(Calendar.DAY_OF_MONTH))
		{
			firstWeekDays += 7;
			
			maxWeeknumber ++;
		}
		
		mnthlength = maxWeeknumber * 7;
		// getMaxP moves pmonth to the previous month, and this must happen before pmonthmaxset is
		// cloned from pmonth.
		maxP = getMaxP(); // previous month maximum day 31,30....
		// For example, a 30-day previous month with firstDay 4 gives 27, so the grid opens with
		// days 28, 29 and 30. When firstDay is 1, day maxP+1 rolls over to the current month's
		// 1st, so there are no leading cells.
		calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
		/**
		 * Calendar instance for getting a complete gridview including the three month's (previous,current,next) dates.
		 */
		pmonthmaxset = (GregorianCalendar) pmonth.clone();
		/**
		 * setting the start date as previous month's required date.
		 */
		pmonthmaxset.set(Calendar.DAY_OF_MONTH, calMaxP + 1);

		// Adding one day per cell rolls across month and year ends by itself.
		for (int n = 0; n < mnthlength; n++) {

			itemvalue = df.format(pmonthmaxset.getTime());
			pmonthmaxset.add(Calendar.DATE, 1);
			dayString.add(itemvalue);

		}
	}


	private int getMaxP() {
		int maxP;
		// In January, pmonth moves to December of the previous year. Otherwise it moves back one
		// month. pmonth was cloned from month, whose day is 1, so the change cannot overflow into
		// another month.
		if (month.get(Calendar.MONTH) == month
				.getActualMinimum(Calendar.MONTH)) {
			pmonth.set((month.get(Calendar.YEAR) - 1),
					month.getActualMaximum(Calendar.MONTH), 1);
		} else {
			pmonth.set(Calendar.MONTH, month
					.get(Calendar.MONTH) - 1);
		}
		maxP = pmonth.getActualMaximum(Calendar.DAY_OF_MONTH);

		return maxP;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}
	
	
	public void setCalObject(Calendar cal)
	{
		this.cal = cal;
	}
	
	public String getCurrentDate() {
		return currentDate;
	}

	
	
}
