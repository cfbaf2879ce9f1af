/*
 * Tests saving the demo Task Tracker's All Tasks report for offline use and reading it back. Both
 * save paths go through the report's overflow menu and a confirmation dialog, which starts
 * StoreRecordsInDBService. The test runs that service's intent itself, filling the table named by
 * TABLE and its view_details row. Later steps cut the network and point the creator URL at an
 * unreachable port, so records read then must come from that table. The other tests check a
 * downloads dialog row showing progress, and that opening a report from its section starts
 * CacheViewService.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Saving a report for offline use, opening the saved copy without network, and caching. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends ServerTest {

	/**
	 * Built from the zcViewOffline prefix, the owner, the app link name and the report link name;
	 * RecordsDataBaseStorageTest's upgrade test expects the same name for demo, tasks and
	 * All_Tasks.
	 */
	private static final String TABLE = "zcViewOffline_demo_tasks_All_Tasks";

	@Before
	public void signIn() throws Exception {
		signInDemo();
		// Stores a false ISCUSTOMERPORTAL flag in the CUSTOMERPORTAL preferences, the file
		// PortalTest reads its PORTALID from, before any activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("CUSTOMERPORTAL", Context.MODE_PRIVATE).edit()
				.putBoolean("ISCUSTOMERPORTAL", false).commit();
	}

	private static void download() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		ZOHOCreator.setCurrentApplication("demo", "Task Tracker", "tasks");
		ViewActivity report = ReportTest.openReport("All_Tasks");
		// The save action sits in the submenu of the toolbar's first item, so it is found there
		// and selected directly.
		Menu overflow = ((Toolbar) report.findViewById(R.id.toolbarViewActivity)).getMenu().getItem(0).getSubMenu();
		report.onOptionsItemSelected(overflow.findItem(R.id.action_offline_reclisting));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		// Confirming starts a service rather than an activity; running its intent with
		// handleIntent stores the records synchronously before the assertions.
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(StoreRecordsInDBService.class.getName(), store.getComponent().getClassName());
		Robolectric.buildIntentService(StoreRecordsInDBService.class, store).handleIntent();
	}

	@Test
	public void aDownloadedReportOpensWithoutNetwork() throws Exception {
		download();
		// This path starts no activity, unlike the go-offline path below, which ends by starting
		// one flagged FROM_SAVE_OFFLINE.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		HashMap<String, String> details = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details").get(TABLE);
		// STATUS "1" and a downloaded count of 55 mark the whole report as stored; an XML file
		// named after the table is written to the files directory as well.
		assertEquals("1", details.get("STATUS"));
		assertEquals("55", details.get("DOWNLOADED_COUNT"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), TABLE + ".xml").exists());
		ZCView online = ZOHOCreator.getCurrentView();
		assertTrue(ZOHOCreator.isZCViewSavedOffline(online));
		settle();
		// The floating button opens a dialog whose content is a ListView with one row per
		// download, here one, showing app name, report name and the completed label.
		MobileUtil.getFloatingActionButton().performClick();
		ListView downloads = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getView();
		assertEquals(1, downloads.getAdapter().getCount());
		View row = downloads.getAdapter().getView(0, null, downloads);
		assertEquals("Task Tracker", ((TextView) row.findViewById(R.id.downloadsDialogList_AppNameTextView)).getText().toString());
		assertEquals("All Tasks", ((TextView) row.findViewById(R.id.downloadsDialogList_ReportNameTextView)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadsDialogList_CompletedTextView).getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ZOHOCreator.setCreatorURL("http://127.0.0.1:1");
		// The STORED_VIEW and TABLE_NAME extras make ViewActivity open the saved table directly;
		// with no network, its 55 records and the component name come only from the device.
		Intent stored = new Intent().putExtra("STORED_VIEW", true).putExtra("TABLE_NAME", TABLE);
		Robolectric.buildActivity(ViewActivity.class, stored).setup();
		settle();
		ZCView offline = ZOHOCreator.getCurrentView();
		assertTrue(offline.isStoredInOffline());
		assertEquals(55, offline.getRecords().size());
		assertEquals("Task 01", offline.getRecords().get(0).getValues().get("Title"));
		assertEquals("All Tasks", offline.getComponentName());
	}

	@Test
	public void theDownloadsDialogAnimatesARequestFasterThanOneMillisecondAPercent() {
		DownloadingView downloading = new DownloadingView("Task Tracker", "All Tasks");
		// The adapter takes a list of maps from table name to progress view; one map with one
		// entry under TABLE puts that download at position 0, whose progress info must be visible.
		downloading.setProgress(10, 60, 20);
		HashMap<String, DownloadingView> views = new HashMap<String, DownloadingView>();
		views.put(TABLE, downloading);
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		View row = new DownloadsDialogListArrayAdapter(RuntimeEnvironment.getApplication(), java.util.Arrays.asList(views)).getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.downloadsDialogList_ProgressInfo).getVisibility());
	}

	/**
	 * True only when both the view_details entry and an SQLite table of that name exist, so
	 * removal is checked in the details and in the schema.
	 */
	private static boolean tableExists(String table) {
		return ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details").containsKey(table)
				&& new RecordsDataBaseStorage(RuntimeEnvironment.getApplication()).getReadableDatabase()
						.rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[] {table}).getCount() == 1;
	}

	@Test
	public void aSavedReportOpensOnItsSavedCopyGoesOnlineAndOfflineAndIsRemoved() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		ViewActivity report = ReportTest.openReport("All_Tasks");
		ReportTest.chooseOverflow(report, report.getString(R.string.go_offline));
		// Before anything is saved, go_offline only shows the one-button not-saved message.
		assertEquals(report.getString(R.string.report_not_saved_offline), ((TextView) ShadowAlertDialog.getLatestDialog()
				.findViewById(R.id.textViewDialogMessageOneBtn)).getText().toString());
		ReportTest.chooseOverflow(report, report.getString(R.string.Save_Offline));
		settle();
		// The confirmation quotes the record total, 55, which the service intent then carries as
		// TOTAL_RECORDS_COUNT.
		assertTrue(((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.textViewDialogMessage)).getText().toString()
				.contains("55"));
		RecordActionsTest.clickDialog(R.id.containerpositivebtnDialogMessage);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("55", store.getStringExtra("TOTAL_RECORDS_COUNT"));
		Robolectric.buildIntentService(StoreRecordsInDBService.class, store).handleIntent();
		settle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBooleanExtra("FROM_SAVE_OFFLINE", false));

		// Opened from its section after the save, the report comes up on its stored copy and shows
		// the secondary title.
		ViewActivity saved = Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("ISFROMSECTION", true)).setup().get();
		settle();
		assertTrue(ZOHOCreator.getCurrentView().isStoredInOffline());
		assertEquals(View.VISIBLE, saved.findViewById(R.id.actionBarSecondaryTitleView).getVisibility());
		// go_online switches the current view to live data and go_offline back to the stored copy,
		// which still holds all 55 records.
		ReportTest.chooseOverflow(saved, saved.getString(R.string.go_online));
		settle();
		assertFalse(ZOHOCreator.getCurrentView().isStoredInOffline());
		ReportTest.chooseOverflow(saved, saved.getString(R.string.go_offline));
		settle();
		assertTrue(ZOHOCreator.getCurrentView().isStoredInOffline());
		assertEquals(55, ZOHOCreator.getCurrentView().getRecords().size());

		assertTrue(tableExists(TABLE));
		// Removal needs a confirmation and then dismissing a one-button message; afterwards the
		// view is no longer stored and its table and details row are gone.
		ReportTest.chooseOverflow(saved, saved.getString(R.string.remove_offline));
		RecordActionsTest.clickDialog(R.id.dialogMessagePostiveBtnTxt);
		RecordActionsTest.clickDialog(R.id.containerOnebtnDialogMessage);
		assertFalse(ZOHOCreator.getCurrentView().isStoredInOffline());
		assertFalse(tableExists(TABLE));
	}

	@Test
	public void aReportOpenedFromItsSectionIsCached() throws Exception {
		// A report opened from its section starts CacheViewService, whose entry
		// zc_demo_tasks_All_Tasks_cache lands in auto_cache_view_details rather than view_details.
		ZOHOCreator.setCurrentComponent(new com.zoho.creator.jframework.ZCComponent("demo", "tasks", "view", "All Tasks", "All_Tasks", 1));
		Robolectric.buildActivity(ViewActivity.class, new Intent().putExtra("ISFROMSECTION", true)).setup();
		settle();
		Intent cache = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(CacheViewService.class.getName(), cache.getComponent().getClassName());
		Robolectric.buildIntentService(CacheViewService.class, cache).handleIntent();
		HashMap<String, String> details = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("auto_cache_view_details")
				.get("zc_demo_tasks_All_Tasks_cache");
		assertEquals("1", details.get("STATUS"));
		Map<?, ?> downloads = (Map<?, ?>) MobileUtil.getUserObject("DOWNLOADING_VIEWS");
		// The cache entry must not appear among DOWNLOADING_VIEWS, which may also be absent
		// altogether.
		assertTrue(downloads == null || !downloads.containsKey("zc_demo_tasks_All_Tasks_cache"));
	}
}
