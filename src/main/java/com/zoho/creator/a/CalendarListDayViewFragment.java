package com.zoho.creator.a;

/**
 * The records of the selected day, in the list mode of the calendar.
 */
public class CalendarListDayViewFragment extends CalendarFragment {

	@Override
	void showRecords() {
		showRecordList(getRecordsOfSelectedDay());
	}

	public void notifyListDayFrag() {
		showRecords();
	}
}
