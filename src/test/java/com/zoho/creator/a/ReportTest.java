/*
 * Robolectric tests that drive the report screen, ViewActivity, against the local test server that
 * the ServerTest base class starts once for the class. Before each test the demo user is signed
 * in. openReport then puts a component into the static ZOHOCreator state, builds the activity and
 * calls settle so that background loading finishes before any assertion runs. The tests read and
 * change the same static state through ZOHOCreator.getCurrentView and getCurrentComponent. After
 * changing conditions or filters, a test calls onActivityResult by hand to make the screen reload,
 * because screens started from the report are built separately and their results are not routed
 * back. Other test classes reuse openReport.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ServerTest {

	@Before
	public void signIn() throws Exception {
		signInDemo();
		// Clears the current view that an earlier test left in the static ZOHOCreator state, so
		// that each assertion reads the view this test's report loads.
		ZOHOCreator.setCurrentView(null);
	}

	static ViewActivity openReport(String linkName) throws InterruptedException {
		// The display name comes from the link name with underscores turned into spaces, so
		// "All_Tasks" becomes "All Tasks".
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", linkName.replace('_', ' '), linkName, 1));
		// setup() runs create, start and resume, but records load in the background, so settle()
		// must run before the caller inspects the list.
		ViewActivity report = Robolectric.buildActivity(ViewActivity.class, new Intent()).setup().get();
		settle();
		return report;
	}

	@Test
	public void aReportListsItsRecordsAndLoadsPagesToTheLast() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		ListView list = (ListView) report.findViewById(R.id.list_view);
		// One footer row is present while more pages remain to load.
		assertEquals(1, list.getFooterViewsCount());
		// Counts only the record rows by taking header and footer rows off the adapter's total.
		int shown = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		assertEquals(50, shown);
		// Reports the whole adapter as visible, from first position 0 with visible count equal to
		// the total, so the screen sees the end of the list and fetches the next page.
		report.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		// Gives the background fetch time to finish before the main looper runs.
		Thread.sleep(1000);
		// The list that the adapter shows takes the next page on the main thread only.
		assertEquals(50, ZOHOCreator.getCurrentView().getRecords().size());
		// Running the main looper lets the fetched page reach the view's record list.
		settle();
		assertEquals(ZOHOCreator.getCurrentView().getTotalNoOfRecords(), ZOHOCreator.getCurrentView().getRecords().size());
		// The footer is gone once every record is loaded.
		assertEquals(0, list.getFooterViewsCount());
		// Position 1 is read through the list's own adapter, so any header rows are included in
		// the count.
		assertEquals("Task 01", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.record_primary)).getText().toString());
	}

	@Test
	public void badgesCountConditionsAndTappingARowOpensItsRecord() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		ZCView view = ZOHOCreator.getCurrentView();
		// Column 2 gets an equals condition and the first value of the first filter is selected,
		// so both a search and a filter apply.
		view.getColumns().get(2).setCondition(new ZCCondition("Chen", ZCCondition.EQUALS));
		view.getFilters().get(0).getValues().get(0).setSelected(true);
		// Request code 12 is the code this test uses to make the report reload with the changed
		// conditions and filters.
		report.onActivityResult(12, android.app.Activity.RESULT_OK, null);
		settle();
		ListView list = (ListView) report.findViewById(R.id.list_view);
		assertEquals(5, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The search badge shows "1" for the single column condition.
		assertEquals("1", ((TextView) report.findViewById(R.id.search_notification)).getText().toString());
		assertEquals(View.VISIBLE, report.findViewById(R.id.TextViewFltr).getVisibility());

		// List position 2 opens records index 1, one position lower, which shows how list rows map
		// onto the view's records.
		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(report).getNextStartedActivity();
		assertEquals(RecordsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(view.getRecords().get(1).getRecordId(), detail.getLongExtra("RECID", -1));
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class, detail).setup().get();
		settle();
		// texts() gathers the text of every TextView in the pager's view tree.
		assertTrue(texts(record.findViewById(R.id.records_detail_pager)).contains("Task 18"));
		assertTrue(texts(record.findViewById(R.id.records_detail_pager)).contains("Due Date"));
	}

	/** The support PopupMenu that the title's click listener shows. */
	static PopupMenu popupOf(View anchor) throws Exception {
		// The title's listener is an anonymous class, and its captured local popupMenu sits in the
		// field val$popupMenu. Reflection reads it, so renaming that local or turning the listener
		// into a lambda breaks this lookup.
		View.OnClickListener listener = shadowOf(anchor).getOnClickListener();
		Field popup = listener.getClass().getDeclaredField("val$popupMenu");
		popup.setAccessible(true);
		return (PopupMenu) popup.get(listener);
	}

	@Test
	public void aCustomFilterFromTheTitlePopupFiltersAndTheReportNameClearsIt() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		PopupMenu popup = popupOf(report.getSupportActionBar().getCustomView().findViewById(R.id.actionBarLayoutReportListingWithMenu));
		MenuBuilder menu = (MenuBuilder) popup.getMenu();
		// Item 0 is the report's own name and item 1 is a custom filter.
		assertEquals("High priority", menu.getItem(1).getTitle().toString());
		menu.performItemAction(menu.getItem(1), 0);
		settle();
		List<ZCRecord> records = ZOHOCreator.getCurrentView().getRecords();
		// Here the filter leaves 22 records, and every one has a Priority of at least 4.
		assertEquals(22, records.size());
		for (ZCRecord record : records) {
			assertTrue(Integer.parseInt(record.getValues().get("Priority")) >= 4);
		}
		// Choosing the report name removes the custom filter, and the first page of 50 records
		// returns.
		menu.performItemAction(menu.getItem(0), 0);
		settle();
		assertEquals(50, ZOHOCreator.getCurrentView().getRecords().size());
	}

	/** Chooses the overflow item with the title, from the menu of the report's toolbar. */
	static void chooseOverflow(ViewActivity screen, String title) {
		// The overflow entries are the submenu of the first item on the toolbar's menu. The first
		// entry whose title matches is selected, through the activity's own onOptionsItemSelected.
		Menu overflow = ((Toolbar) screen.findViewById(R.id.toolbarViewActivity)).getMenu().getItem(0).getSubMenu();
		for (int i = 0; i < overflow.size(); i++) {
			if (overflow.getItem(i).getTitle().toString().equals(title)) {
				screen.onOptionsItemSelected(overflow.getItem(i));
				return;
			}
		}
		// Failing here gives a clear message when the title is absent, instead of a later null
		// failure.
		throw new AssertionError("no overflow item " + title);
	}

	@Test
	public void addingARecordThroughItsFormShowsItInTheReport() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		chooseOverflow(report, report.getString(R.string.add_record));
		Intent add = shadowOf(report).getNextStartedActivity();
		assertEquals(FormActivity.class.getName(), add.getComponent().getClassName());
		// The form must be started with entry type 2 for this flow.
		assertEquals(2, add.getIntExtra("FORM_ENTRY_TYPE", 0));
		FormActivity form = Robolectric.buildActivity(FormActivity.class, add).setup().get();
		settle();
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.form_fields);
		((EditText) fields.getChildAt(1)).setText("Aardvark task");
		// The test then checks that submitting finishes the form with RESULT_OK.
		form.findViewById(R.id.form_submit).performClick();
		settle();
		assertTrue(form.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// Request code 15 hands the form's result back to the report, as a started-for-result
		// screen would.
		report.onActivityResult(15, Activity.RESULT_OK, null);
		settle();
		ZCView view = ZOHOCreator.getCurrentView();
		// A starts-with condition on the first column narrows the reload to the new record only.
		view.getColumns().get(0).setCondition(new ZCCondition("Aardvark", ZCCondition.STARTS_WITH));
		report.onActivityResult(12, Activity.RESULT_OK, null);
		settle();
		assertEquals(1, view.getRecords().size());
		assertEquals("Aardvark task", view.getRecords().get(0).getValues().get("Title"));
	}

	@Test
	public void exportingTheWholeReportEnqueuesItsDownloadAndTellsWhenItCompletes() throws Exception {
		ViewActivity report = openReport("All_Tasks");
		Menu overflow = ((Toolbar) report.findViewById(R.id.toolbarViewActivity)).getMenu().getItem(0).getSubMenu();
		Menu export = null;
		// The loop does not break, so if several overflow items have submenus, the last one
		// becomes the export menu.
		for (int i = 0; i < overflow.size(); i++) {
			if (overflow.getItem(i).hasSubMenu()) {
				export = overflow.getItem(i).getSubMenu();
			}
		}
		report.onOptionsItemSelected(export.getItem(0));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Format row 2 is the one that leads to the csv export path asserted below.
		shadowOf((ListView) dialog.findViewById(R.id.listViewFileFormatChooser)).performItemClick(2);
		dialog.findViewById(R.id.containerpositivebtnDialogMessage).performClick();

		DownloadManager downloads = (DownloadManager) report.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowDownloads = shadowOf(downloads);
		// Exactly one download is enqueued, and it is found by the reference id the activity keeps
		// in its static field.
		assertEquals(1, shadowDownloads.getRequestCount());
		DownloadManager.Request request = shadowDownloads.getRequest(ViewActivity.downloadReferenceId);
		Uri uri = shadowOf(request).getUri();
		assertTrue(uri.getPath().endsWith("/view/All_Tasks/export/csv"));
		// The enqueued URL is fetched directly from the test server to check the body the download
		// would save.
		HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
		String csv = new String(readAll(connection.getInputStream()), "UTF-8");
		assertTrue(csv.startsWith("Title,Status,Owner,Priority,Due Date,Done,Reminder\n"));
		assertTrue(csv.contains("\nTask 55,"));

		// Marking the request successful before the completion broadcast lets the receiver find a
		// finished download when settle runs it.
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		report.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		settle();
		assertEquals("Download completed!", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Copies the stream into a byte array in chunks of up to 4096 bytes. For example, a 10000 byte
	 * body arrives as 4096, 4096 and 1808 bytes, and then read returns -1.
	 */
	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int read; (read = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	@Test
	public void anUnknownLinkNameIsFoundAgainByDisplayNameElseTheScreenCloses() throws Exception {
		ZOHOCreator.setCurrentApplication(new ZCApplication("demo", "Task Tracker", "tasks"));
		// The display name is valid but the link name is not known to the server.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Tasks", "Old_Link", 1));
		ViewActivity report = Robolectric.buildActivity(ViewActivity.class, new Intent()).setup().get();
		settle();
		// The component's link name has been replaced by the one found through the display name,
		// and the report has loaded.
		assertEquals("All_Tasks", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertEquals(50, ZOHOCreator.getCurrentView().getRecords().size());

		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "Gone", "Gone_Link", 1));
		report = Robolectric.buildActivity(ViewActivity.class, new Intent()).setup().get();
		settle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// When neither name matches, the one-button dialog shows the unable_to_find text followed
		// by a space and the display name, and pressing its button finishes the screen.
		assertEquals(report.getString(R.string.unable_to_find) + " Gone",
				((TextView) dialog.findViewById(R.id.textViewDialogMessageOneBtn)).getText().toString());
		dialog.findViewById(R.id.containerOnebtnDialogMessage).performClick();
		assertTrue(report.isFinishing());
	}

	@Test
	public void theHamburgerOpensTheMenuAndBackClosesIt() throws Exception {
		// commit() writes the preference at once, so the activity built below reads it as not a
		// customer portal.
		RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit()
				.putBoolean("ISCUSTOMERPORTAL", false).commit();
		// The application is loaded first, so that the hamburger menu has sections to list.
		ZOHOCreator.loadSelectedApplication(new ZCApplication("demo", "Task Tracker", "tasks"), true);
		ViewActivity report = openReport("All_Tasks");
		SlideHolder menu = (SlideHolder) report.findViewById(R.id.drawer_layout_view_activity);
		Toolbar toolbar = (Toolbar) report.findViewById(R.id.toolbarViewActivity);
		// Each ImageButton in the toolbar is clicked, and the navigation button that opens the
		// slide menu is among them.
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).performClick();
			}
		}
		assertTrue(menu.isOpened());
		assertEquals(View.VISIBLE, report.findViewById(R.id.hamburger_menu).getVisibility());
		// While the menu is open, back only closes it and the screen stays.
		report.onBackPressed();
		assertFalse(menu.isOpened());
		assertEquals(View.GONE, report.findViewById(R.id.hamburger_menu).getVisibility());
		assertFalse(report.isFinishing());

		ExpandableListView sections = (ExpandableListView) report.findViewById(R.id.hamburger_sections);
		assertEquals(2, sections.getExpandableListAdapter().getGroupCount());
		assertEquals("{name=Task Calendar}", sections.getExpandableListAdapter().getChild(0, 2).toString());
		// With group 0 expanded, flat position 3 comes after group row 0 and children 0 and 1, so
		// it is child 2, the calendar. CHILDPOSITION 2 confirms this.
		sections.performItemClick(null, 3, 0);
		Intent calendar = shadowOf(report).getNextStartedActivity();
		assertEquals(CalenderActivity.class.getName(), calendar.getComponent().getClassName());
		assertEquals(2, calendar.getIntExtra("CHILDPOSITION", -1));
		assertEquals("Task_Calendar", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}
}
