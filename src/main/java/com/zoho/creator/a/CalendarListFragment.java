/*
 * Shows all records of the current view as one list, and loads the records again after one is
 * added.
 */
package com.zoho.creator.a;

import com.zoho.creator.jframework.ZOHOCreator;

/**
 * The calendar's month as a list of its records.
 */
public class CalendarListFragment extends CalendarFragment {

	@Override
	void showRecords() {
		// With no current view yet, an empty list is shown.
		showRecordList(ZOHOCreator.getCurrentView() == null ? new java.util.ArrayList<com.zoho.creator.jframework.ZCRecord>()
				: ZOHOCreator.getCurrentView().getRecords());
	}

	public void notifyChange() {
		showRecords();
	}

	public void notifyForAddRecords() {
		notifyRecordsForAdd();
	}
}
