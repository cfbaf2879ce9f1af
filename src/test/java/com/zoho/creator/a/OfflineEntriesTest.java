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
import org.robolectric.shadows.ShadowToast;

/** Form entries made without network: kept, listed, submitted once the network is back, failed ones edited. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEntriesTest extends ServerTest {

	private static FormActivity openForm(Intent intent) throws InterruptedException {
		FormActivity form = Robolectric.buildActivity(FormActivity.class, intent).setup().get();
		settle();
		return form;
	}

	private static void submit(FormActivity form, String title) throws InterruptedException {
		((EditText) ((ViewGroup) form.findViewById(R.id.form_fields)).getChildAt(1)).setText(title);
		form.findViewById(R.id.form_submit).performClick();
		settle();
	}

	@Test
	public void entriesMadeOfflineAreListedSubmittedOnceOnlineAndFailedOnesResubmitted() throws Exception {
		signInDemo();
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Task", "Task", 0));
		FormActivity accepted = openForm(new Intent());
		FormActivity refused = openForm(new Intent());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		submit(accepted, "Made offline");
		assertEquals(accepted.getString(R.string.form_saved_offline), ShadowToast.getTextOfLatestToast());
		submit(refused, "");
		assertTrue(refused.isFinishing());

		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		settle();
		ListView entries = (ListView) apps.findViewById(R.id.offline_entries_list);
		assertEquals(4, entries.getAdapter().getCount());
		assertEquals("Made offline", texts(entries.getAdapter().getView(1, null, entries)).get(0));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		apps = Robolectric.buildActivity(AppListActivity.class).setup().get();
		settle();
		assertEquals(apps.getString(R.string.failed_offline_entries, 1), ShadowToast.getTextOfLatestToast());
		entries = (ListView) apps.findViewById(R.id.offline_entries_list);
		assertEquals(3, entries.getAdapter().getCount());
		shadowOf(entries).performItemClick(2);
		ViewActivity unsynced = Robolectric.buildActivity(ViewActivity.class, shadowOf(apps).getNextStartedActivity()).setup().get();
		settle();
		shadowOf((ListView) unsynced.findViewById(R.id.list_view)).performItemClick(0);
		Intent editing = shadowOf(unsynced).getNextStartedActivityForResult().intent;
		FormActivity edit = openForm(editing);
		submit(edit, "Fixed offline entry");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(((RecordsDBHelper) ZOHOCreator.getRecordDBHelper()).getOfflineEntries().get("zc_Task").isEmpty());
		shadowOf(unsynced).receiveResult(editing, Activity.RESULT_OK, null);
		settle();
		assertTrue(unsynced.isFinishing());

		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Tasks", "All_Tasks", 1));
		ZOHOCreator.loadSelectedView(true, false);
		ZCView view = ZOHOCreator.getCurrentView();
		view.getColumns().get(0).setCondition(new ZCCondition("offline", ZCCondition.CONTAINS));
		assertEquals(2, view.getReloadRecords(true, false).size());
	}
}
