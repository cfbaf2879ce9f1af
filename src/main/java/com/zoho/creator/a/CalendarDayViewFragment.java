package com.zoho.creator.a;

/**
 * The records of the selected day.
 */
public class CalendarDayViewFragment extends CalendarFragment {

	@Override
	void showRecords() {
		showRecordList(getRecordsOfSelectedDay());
	}

	public void notifyDayFrag() {
		showRecords();
	}
}
