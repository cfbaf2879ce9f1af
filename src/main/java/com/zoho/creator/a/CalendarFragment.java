package com.zoho.creator.a;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.examples.android.calendar.CalendarAdapter;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The calendar's month grid: the days of the month, with an indicator on the days that records
 * fall on; choosing a day selects it. It loads the current calendar component's records, which
 * the list and day fragments (its subclasses) show their own way.
 */
public class CalendarFragment extends Fragment {

	private AsyncTask<?, ?, ?> currentTask = null;
	String state = null;
	View fragmentView;
	GridView gridView;
	/** The day chosen in the month grid, which the day fragments show. */
	static final Calendar selectedDay = Calendar.getInstance();

	public AsyncTask<?, ?, ?> getCurrentTask() {
		return currentTask;
	}

	public void setState(String state) {
		this.state = state;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragment_calendar, container, false);
		gridView = (GridView) fragmentView.findViewById(R.id.calendar_grid);
		TextView header = (TextView) fragmentView.findViewById(R.id.calendar_header);
		header.setText(DateFormat.format("MMMM yyyy", selectedDay));
		// The header opens the Month/Day popup, which keeps the selected day's Calendar.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((CalenderActivity) getActivity()).updatePopUpMenu(selectedDay, v, true);
			}
		});
		startTask();
		return fragmentView;
	}

	/** Loads all the current component's records, unless the current view already holds them. */
	public void startTask() {
		AsyncTask<Void, Void, ZCException> task = new AsyncTask<Void, Void, ZCException>() {
			@Override
			protected ZCException doInBackground(Void... params) {
				ZCComponent component = ZOHOCreator.getCurrentComponent();
				ZCView view = ZOHOCreator.getCurrentView();
				try {
					if (view == null || !view.getComponentLinkName().equals(component.getComponentLinkName())) {
						ZOHOCreator.loadSelectedView(MobileUtil.isNetworkAvailable(getActivity()), false);
						view = ZOHOCreator.getCurrentView();
						while (!view.isLastReached()) {
							view.loadMore(true, false);
						}
					}
					return null;
				} catch (ZCException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(ZCException exception) {
				if (isAdded()) {
					showRecords();
				}
			}
		};
		currentTask = task;
		task.execute();
	}

	/** The current view's records by the day they fall on (its first date column). */
	HashMap<Date, List<ZCRecord>> getEvents() {
		HashMap<Date, List<ZCRecord>> events = new HashMap<Date, List<ZCRecord>>();
		ZCView view = ZOHOCreator.getCurrentView();
		if (view == null) {
			return events;
		}
		String dateField = null;
		for (ZCColumn column : view.getColumns()) {
			if (dateField == null && (column.getType() == FieldType.DATE || column.getType() == FieldType.DATE_TIME)) {
				dateField = column.getFieldName();
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
		for (ZCRecord record : view.getRecords()) {
			try {
				String value = dateField == null ? null : record.getValues().get(dateField);
				if (value != null && value.length() >= 11) {
					Date day = format.parse(value.substring(0, 11));
					if (!events.containsKey(day)) {
						events.put(day, new ArrayList<ZCRecord>());
					}
					events.get(day).add(record);
				}
			} catch (ParseException e) {
				// a value that is not a date falls on no day
			}
		}
		return events;
	}

	/** The records that fall on the selected day. */
	List<ZCRecord> getRecordsOfSelectedDay() {
		List<ZCRecord> records = new ArrayList<ZCRecord>();
		for (java.util.Map.Entry<Date, List<ZCRecord>> day : getEvents().entrySet()) {
			Calendar at = Calendar.getInstance();
			at.setTime(day.getKey());
			if (at.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR)
					&& at.get(Calendar.DAY_OF_YEAR) == selectedDay.get(Calendar.DAY_OF_YEAR)) {
				records.addAll(day.getValue());
			}
		}
		return records;
	}

	void showRecords() {
		ZCView view = ZOHOCreator.getCurrentView();
		GregorianCalendar month = (GregorianCalendar) GregorianCalendar.getInstance();
		if (view != null && view.getRecordsMonthYear() != null) {
			month.set(Calendar.MONTH, view.getRecordsMonthYear().getOne());
			month.set(Calendar.YEAR, view.getRecordsMonthYear().getTwo());
		}
		month.set(Calendar.DAY_OF_MONTH, 1);
		final CalendarAdapter adapter = new CalendarAdapter(getActivity(), month, getEvents());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View cell, int position, long id) {
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse((String) adapter.getItem(position));
					selectedDay.setTime(date);
					adapter.setSelected(cell, date, position);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void notifyMonthFrag() {
		showRecords();
	}

	/** A record was added: load the records again. */
	public void notifyRecordsForAdd() {
		ZOHOCreator.setCurrentView(null);
		startTask();
	}

	/** Shows records as a list, a row each, in place of the grid. */
	void showRecordList(List<ZCRecord> records) {
		TextView empty = (TextView) fragmentView.findViewById(R.id.calendar_empty);
		android.widget.ListView list = (android.widget.ListView) fragmentView.findViewById(R.id.calendar_list);
		gridView.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		list.setEmptyView(empty);
		list.setAdapter(new ViewArrayAdapter(getActivity(), records));
	}
}
