/*
 * Robolectric tests for the search, filter and history screens reached from a report. A report is
 * opened with ReportTest.openReport. The screen its button starts is built from the started
 * intent, driven through its views, and then its result goes back to the report through
 * onActivityResult with the matching request code. Search criteria are written to the records
 * database helper's history table. A history entry, once chosen, is applied through the search
 * screen's own result. Each step calls settle so that background loads and posted UI work finish
 * before the next one.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** Search, filter, clearing them, and the search and filter history, from a report's buttons. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest extends ServerTest {

	/**
	 * These codes are passed to the report's onActivityResult by hand, because the screens built
	 * here are separate activities and their results are not routed back.
	 */
	private static final int REQUEST_CODE_SEARCH = 11;
	private static final int REQUEST_CODE_FILTER = 13;

	@Before
	public void signIn() throws Exception {
		signInDemo();
	}

	private static SearchFilterActivity openSearch(ViewActivity report) throws InterruptedException {
		// The report's search button starts the screen, and the same intent builds it.
		report.findViewById(R.id.btnSearch).performClick();
		SearchFilterActivity search = Robolectric.buildActivity(SearchFilterActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		settle();
		return search;
	}

	/** Title contains the text, and a second row whose field is chosen from its popup: Owner is the owner. */
	private static void searchTitlesAndOwner(ViewActivity report, String text, String ownerName) throws InterruptedException {
		SearchFilterActivity search = openSearch(report);
		ViewGroup rows = (ViewGroup) search.findViewById(R.id.multi_search_record);
		// Condition rows start at child index 2 of multi_search_record. The initial add button
		// creates row 2, and row 2's own add button creates row 3.
		search.findViewById(R.id.search_initial_layout).findViewById(R.id.add_search).performClick();
		settle();
		((EditText) rows.getChildAt(2).findViewById(R.id.search_string)).setText(text);
		rows.getChildAt(2).findViewById(R.id.add_search).performClick();
		settle();
		View second = rows.getChildAt(3);
		// The second row's field popup is opened and Owner chosen two times in a row, so choosing
		// the field it already has must leave the row on Owner.
		for (int twice = 0; twice < 2; twice++) {
			second.findViewById(R.id.search_field_name).performClick();
			settle();
			chooseField("Owner");
		}
		((EditText) second.findViewById(R.id.search_string)).setText(ownerName);
		settle();
		search.findViewById(R.id.actionBarDoneButton).performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		// Request code 11 makes the report reload with the new conditions.
		report.onActivityResult(REQUEST_CODE_SEARCH, Activity.RESULT_OK, null);
		settle();
	}

	private static void chooseField(String fieldName) throws InterruptedException {
		// The field list is the content of the most recent popup window, and its items are the
		// report's columns.
		ListView fields = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.spinnerlistView);
		int field = 0;
		// Items are scanned from position 0 until a column's field name matches, and that position
		// is clicked.
		while (!((ZCColumn) fields.getAdapter().getItem(field)).getFieldName().equals(fieldName)) {
			field++;
		}
		shadowOf(fields).performItemClick(field);
		settle();
	}

	@Test
	public void aRowsFieldPopupOpensAgainAtOnceItsDateTimeHasNoSecondsAndTheScreenLeavesNoOverlay() throws Exception {
		ViewActivity report = ReportTest.openReport("All_Tasks");
		// The controller is kept so the screen can be paused, stopped and destroyed at the end.
		ActivityController<SearchFilterActivity> screen = Robolectric.buildActivity(SearchFilterActivity.class,
				new Intent(report, SearchFilterActivity.class)).setup();
		settle();
		SearchFilterActivity search = screen.get();
		search.findViewById(R.id.search_initial_layout).findViewById(R.id.add_search).performClick();
		settle();
		View row = ((ViewGroup) search.findViewById(R.id.multi_search_record)).getChildAt(2);
		row.findViewById(R.id.search_field_name).performClick();
		settle();
		// Dismissing the popup and clicking the field name again at once checks that the popup
		// reopens.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		row.findViewById(R.id.search_field_name).performClick();
		settle();
		chooseField("Reminder");
		row.findViewById(R.id.search_by_date_edittext).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker1)).updateDate(2028, 1, 29);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setHour(9);
		((TimePicker) picker.findViewById(R.id.timePicker1)).setMinute(30);
		// The time picker sets only hours and minutes, so the text's seconds part reads 00.
		picker.findViewById(R.id.set).performClick();
		assertEquals("29-Feb-2028 09:30:00", ((EditText) row.findViewById(R.id.search_by_date_edittext)).getText().toString());

		// Closing the screen takes its history button off the window.
		screen.pause().stop().destroy();
		// Every view still attached to the window manager is checked, and none may be the history
		// floating button.
		for (View overlay : ((ShadowWindowManagerImpl) Shadow.extract(search.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			assertFalse(overlay instanceof FloatingActionButton);
		}
	}

	@Test
	public void aSearchConditionNarrowsTheReportIsCountedAndGoesToTheHistory() throws Exception {
		ViewActivity report = ReportTest.openReport("All_Tasks");
		searchTitlesAndOwner(report, "Task 1", "Chen");
		ZCView view = ZOHOCreator.getCurrentView();
		// Three titles start with "Task 1" and have the chosen owner, and the badge shows "2" for
		// the two condition rows.
		assertEquals(3, view.getRecords().size());
		for (ZCRecord record : view.getRecords()) {
			assertTrue(record.getValues().get("Title").startsWith("Task 1"));
			assertEquals("Chen", record.getValues().get("Owner"));
		}
		assertEquals("2", ((TextView) report.findViewById(R.id.search_notification)).getText().toString());
		HashMap<Integer, HashMap<String, String>> history = ZOHOCreator.getRecordDBHelper()
				.getSearchFilterHistoryInTable("tasks", "demo", "All_Tasks");
		// Each history criterion is the field name, a tab, then the operator and the quoted value,
		// and rows are joined by newlines.
		assertEquals("Title\tContains \"Task 1\"\nOwner\tContains \"Chen\"", history.get(0).get("SEARCH_CRITERIA"));

		SearchFilterActivity search = openSearch(report);
		// With conditions applied, the done button reads as remove and asks for confirmation
		// first.
		assertEquals(search.getString(R.string.ui_label_remove), ((TextView) search.findViewById(R.id.actionBarDoneButton)).getText().toString());
		search.findViewById(R.id.actionBarDoneButton).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		report.onActivityResult(REQUEST_CODE_SEARCH, Activity.RESULT_OK, null);
		settle();
		// Removing the conditions brings back the first page of 50 and clears the column's
		// condition.
		assertEquals(50, view.getRecords().size());
		assertEquals(null, view.getColumns().get(0).getCondition());
	}

	@Test
	public void aFilterValueNarrowsTheReport() throws Exception {
		ViewActivity report = ReportTest.openReport("All_Tasks");
		report.findViewById(R.id.btnFilter).performClick();
		Intent intent = shadowOf(report).getNextStartedActivity();
		assertEquals(FilterRecordsActivity.class.getName(), intent.getComponent().getClassName());
		FilterRecordsActivity filter = Robolectric.buildActivity(FilterRecordsActivity.class, intent).setup().get();
		// Filter rows 0 and 2 are selected, and the badge below counts them as "2".
		shadowOf((ListView) filter.findViewById(R.id.filterlistview)).performItemClick(0);
		shadowOf((ListView) filter.findViewById(R.id.filterlistview)).performItemClick(2);
		// The options menu is built by hand so that its menu_option item can be selected as the
		// toolbar would do.
		MenuBuilder menu = new MenuBuilder(filter);
		filter.onCreateOptionsMenu(menu);
		filter.onOptionsItemSelected(menu.findItem(R.id.menu_option));
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		report.onActivityResult(REQUEST_CODE_FILTER, Activity.RESULT_OK, null);
		settle();
		ZCView view = ZOHOCreator.getCurrentView();
		// 36 records remain, each with one of the two chosen statuses.
		assertEquals(36, view.getRecords().size());
		for (ZCRecord record : view.getRecords()) {
			assertTrue(record.getValues().get("Status").matches("Open|Closed"));
		}
		assertEquals("2", ((TextView) report.findViewById(R.id.TextViewFltr)).getText().toString());
	}

	@Test
	public void choosingAHistoryEntryAppliesItsCriteria() throws Exception {
		ViewActivity report = ReportTest.openReport("All_Tasks");
		// The entry stores search criteria in the format shown above, a filter criterion and a
		// time string.
		ZOHOCreator.getRecordDBHelper().insertSearchFilterHistoryInTable("tasks", "demo", "All_Tasks",
				"Owner\tEquals \"Dana\"\nTitle\tContains \"Task 1\"", "Status is \"Open\"", "01 Dec 2026 10:00:00");
		SearchFilterActivity search = openSearch(report);
		search.findViewById(R.id.historyTextLinearLayout).performClick();
		// The history screen is started for a result, and that intent builds it.
		Intent intent = shadowOf(search).getNextStartedActivityForResult().intent;
		SearchFilterHistoryActivity history = Robolectric.buildActivity(SearchFilterHistoryActivity.class, intent).setup().get();
		settle();
		shadowOf((ListView) history.findViewById(R.id.search_filter_history_list)).performItemClick(0);
		history.getSupportActionBar().getCustomView().findViewById(R.id.actionBarDoneButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(history).getResultCode());
		// Handing the history screen's result to the search screen makes it finish, and then the
		// report reloads with request code 11.
		shadowOf(search).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(search.isFinishing());
		report.onActivityResult(REQUEST_CODE_SEARCH, Activity.RESULT_OK, null);
		settle();
		ZCView view = ZOHOCreator.getCurrentView();
		// Exactly one record meets the owner, title and status criteria together.
		assertEquals(1, view.getRecords().size());
		for (ZCRecord record : view.getRecords()) {
			assertEquals("Dana", record.getValues().get("Owner"));
			assertTrue(record.getValues().get("Title").contains("Task 1"));
			assertEquals("Open", record.getValues().get("Status"));
		}
	}
}
