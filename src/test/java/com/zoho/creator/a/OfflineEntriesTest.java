/*
 * Drives the app through Robolectric against the ServerTest server to follow form entries made
 * without network. The Task form is first opened online through the app list and its sections.
 * Then the network is removed and the creator URL points at an unreachable port, and two entries
 * are submitted: one kept, one with an empty title. Restarting the app list lists the kept
 * entries. Restoring network and URL and restarting again sends them, reports one failure, and the
 * failed entry is edited until none are pending. Every helper calls the inherited settle() after
 * starting an activity or clicking, before anything is read.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Form entries made without network: kept, listed, submitted once the network is back, failed ones edited. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEntriesTest extends ServerTest {

	/**
	 * Builds a FormActivity through the full setup lifecycle from an intent captured from the
	 * activity that asked for the form, and settles before returning it.
	 */
	private static FormActivity openForm(Intent intent) throws InterruptedException {
		FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
		settle();
		return form;
	}

	/**
	 * Writes the title into the child at index 1 of form_fields, then presses submit; passing an
	 * empty string is how the test gets the entry that is not kept.
	 */
	private static void submit(FormActivity form, String title) throws InterruptedException {
		((EditText) ((ViewGroup) form.findViewById(R.id.form_fields)).getChildAt(1)).setText(title);
		form.findViewById(R.id.form_submit).performClick();
		settle();
	}

	/** The form Task opened through the application list and its sections. */
	private static FormActivity openTaskForm(ActivityController<AppListActivity> apps) throws InterruptedException {
		// Position 0 is the only application shown; the started intent is replayed into a
		// SectionListActivity, and flat position 1 of its expandable list is the Task form's row.
		shadowOf((ListView) apps.get().findViewById(R.id.app_list)).performItemClick(0);
		SectionListActivity sections = Robolectric.buildActivity(SectionListActivity.class,
				shadowOf(apps.get()).getNextStartedActivity()).setup().get();
		settle();
		((ExpandableListView) sections.findViewById(R.id.section_list)).performItemClick(null, 1, 0);
		return openForm(shadowOf(sections).getNextStartedActivity());
	}

	@Test
	public void entriesMadeOfflineAreListedSubmittedOnceOnlineAndFailedOnesResubmitted() throws Exception {
		signInDemo();
		ActivityController<AppListActivity> apps = Robolectric.buildActivity(AppListActivity.class).setup();
		settle();
		// This online open of the form is what the offline start below relies on to list one
		// application and open the form without the server.
		openTaskForm(apps);
		// A start with no network and the server out of reach: what was kept on the device.
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same network can be restored once the offline part is done.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ZOHOCreator.setCreatorURL("http://localhost:1");
		apps = Robolectric.buildActivity(AppListActivity.class).setup();
		settle();
		assertEquals(1, ((ListView) apps.get().findViewById(R.id.app_list)).getAdapter().getCount());
		FormActivity accepted = openTaskForm(apps);
		submit(accepted, "Made offline");
		// The toast confirms the entry was stored on the device instead of sent.
		assertEquals(accepted.getString(R.string.form_saved_offline), ShadowToast.getTextOfLatestToast());
		FormActivity refused = openTaskForm(apps);
		submit(refused, "");
		// Even the empty-title submission finishes the form activity; only the accepted entry
		// shows up in the list that follows.
		assertTrue(refused.isFinishing());

		// Cycling the app list through pause, stop, restart and resume makes it re-read the kept
		// entries, here four rows with the accepted title first in the row at position 1.
		apps.pause().stop().restart().resume();
		settle();
		ListView entries = (ListView) apps.get().findViewById(R.id.offline_entries_list);
		assertEquals(4, entries.getAdapter().getCount());
		assertEquals("Made offline", texts(entries.getAdapter().getView(1, null, entries)).get(0));
		shadowOf(entries).performItemClick(1);
		// The entry row opens a ViewActivity of pending entries, and its first record opens the
		// detail pager that must show the title.
		ViewActivity pending = Robolectric.buildActivity(ViewActivity.class, shadowOf(apps.get()).getNextStartedActivity()).setup().get();
		settle();
		shadowOf((ListView) pending.findViewById(R.id.list_view)).performItemClick(0);
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class,
				shadowOf(pending).getNextStartedActivity()).setup().get();
		settle();
		assertTrue(texts(record.findViewById(R.id.records_detail_pager)).contains("Made offline"));

		// With network and the real server URL back, the next resume sends the kept entries; the
		// toast is failed_offline_entries formatted with a count of 1.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		ZOHOCreator.setCreatorURL(server.url);
		apps.pause().stop().restart().resume();
		settle();
		assertEquals(apps.get().getString(R.string.failed_offline_entries, 1), ShadowToast.getTextOfLatestToast());
		entries = (ListView) apps.get().findViewById(R.id.offline_entries_list);
		assertEquals(3, entries.getAdapter().getCount());
		// Of the three remaining rows, position 2 opens the view of entries that could not be
		// sent.
		shadowOf(entries).performItemClick(2);
		ViewActivity unsynced = Robolectric.buildActivity(ViewActivity.class, shadowOf(apps.get()).getNextStartedActivity()).setup().get();
		settle();
		shadowOf((ListView) unsynced.findViewById(R.id.list_view)).performItemClick(0);
		// The edit form is started for a result, so its intent is captured to hand the same intent
		// back through receiveResult once it finishes.
		Intent editing = shadowOf(unsynced).getNextStartedActivityForResult().intent;
		FormActivity edit = openForm(editing);
		submit(edit, "Fixed offline entry");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// After the edited entry is accepted, nothing is left under the zc_Task key of the
		// device's offline entries.
		assertTrue(((RecordsDBHelper) ZOHOCreator.getRecordDBHelper()).getOfflineEntries().get("zc_Task").isEmpty());
		shadowOf(unsynced).receiveResult(editing, Activity.RESULT_OK, null);
		settle();
		assertTrue(unsynced.isFinishing());

		// Reads the server's All Tasks report filtered to first-column values containing
		// "offline": two records, matching the titles "Made offline" and "Fixed offline entry"
		// given above.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Tasks", "All_Tasks", 1));
		ZOHOCreator.loadSelectedView(true, false);
		ZCView view = ZOHOCreator.getCurrentView();
		view.getColumns().get(0).setCondition(new ZCCondition("offline", ZCCondition.CONTAINS));
		assertEquals(2, view.getReloadRecords(true, false).size());
	}
}
