/*
 * Runs RecordsActivity's record actions against the test server after a demo sign-in. reportOf
 * submits Task records through ZOHOCreator and narrows All Tasks with a starts-with condition on
 * its first column, so other tests' records stay out of the counts. choose starts RecordsActivity
 * with a menuItemName, and a customId for custom actions. It checks rows by position and presses
 * the menu option, leaving confirmation dialogs to clickDialog. Results are read by reloading the
 * view from the server. Other tests cover load-more retry without network, bulk edit through
 * GBBulkEditActivity and a form, and removing subform rows.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Delete, duplicate, custom actions and bulk edit on records chosen in RecordsActivity. */
@RunWith(RobolectricTestRunner.class)
public class RecordActionsTest extends ServerTest {

	@Before
	public void signIn() throws Exception {
		signInDemo();
	}

	/** Adds records with the titles, and makes the report of just those the current view. */
	private static ZCView reportOf(String prefix, String... titles) throws Exception {
		// The Task form must be current and loaded before submitForm; afterwards the current
		// component switches to the All Tasks view the actions work on.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Task", "Task", 0));
		ZOHOCreator.loadSelectedForm(true);
		for (String title : titles) {
			Map<String, String> values = new HashMap<String, String>();
			values.put("Title", title);
			values.put("Status", "Open");
			ZOHOCreator.submitForm(ZOHOCreator.getCurrentForm(), values);
		}
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Tasks", "All_Tasks", 1));
		ZOHOCreator.loadSelectedView(true, false);
		ZCView view = ZOHOCreator.getCurrentView();
		view.getColumns().get(0).setCondition(new ZCCondition(prefix, ZCCondition.STARTS_WITH));
		// Loading the filtered records into the view is what RecordsActivity lists, so rows by
		// position are exactly these records.
		view.addRecords(view.getReloadRecords(true, false));
		return view;
	}

	private static RecordsActivity choose(String menuItemName, Long customId, int... positions) throws Exception {
		Intent intent = new Intent().putExtra("menuItemName", menuItemName);
		if (customId != null) {
			// The cast selects putExtra(String, long); a bare Long would match the Serializable
			// overload and not be stored as a long extra.
			intent.putExtra("customId", (long) customId);
		}
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, intent).setup().get();
		settle();
		ListView list = (ListView) records.findViewById(R.id.list_view_recordsaction);
		for (int position : positions) {
			shadowOf(list).performItemClick(position);
		}
		// The options menu is built by hand and its menu_option item selected, as Robolectric
		// shows no action bar to click.
		MenuBuilder menu = new MenuBuilder(records);
		records.onCreateOptionsMenu(menu);
		records.onOptionsItemSelected(menu.findItem(R.id.menu_option));
		settle();
		return records;
	}

	/**
	 * Clicks a container in the latest dialog and settles; OfflineTest uses it as well.
	 */
	static void clickDialog(int containerId) throws InterruptedException {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(containerId).performClick();
		settle();
	}

	private static List<ZCRecord> reload(ZCView view) throws Exception {
		return view.getReloadRecords(true, false);
	}

	@Test
	public void deleteAndDuplicateActOnTheCheckedRecordsAfterConfirmation() throws Exception {
		// Duplicating row 0 of "Dup one" and "Dup two" leaves three records with the prefix; after
		// reloading them into the view, deleting positions 0, 1 and 2 leaves none.
		ZCView view = reportOf("Dup", "Dup one", "Dup two");
		RecordsActivity records = choose(RuntimeEnvironment.getApplication().getString(R.string.recordsummary_label_duplicate), null, 0);
		clickDialog(R.id.containerpositivebtnDialogMessage);
		clickDialog(R.id.containerOnebtnDialogMessage);
		assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
		assertEquals(3, reload(view).size());

		view.addRecords(reload(view));
		records = choose(RuntimeEnvironment.getApplication().getString(R.string.ui_label_delete), null, 0, 1, 2);
		clickDialog(R.id.containerpositivebtnDialogMessage);
		clickDialog(R.id.containerOnebtnDialogMessage);
		assertTrue(records.isFinishing());
		assertTrue(reload(view).isEmpty());
	}

	@Test
	public void aCustomActionTakesOnlyRowsMeetingItsCriteriaAndFollowsItsOpenUrl() throws Exception {
		ZCView view = reportOf("Act", "Act one", "Act two");
		// With the form current, record 0 is duplicated and custom action 21 run on it, so the
		// first reloaded record is already Closed.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Task", "Task", 0));
		List<ZCRecord> shown = view.getRecords();
		view.duplicateRecords(java.util.Arrays.asList(shown.get(0).getRecordId()));
		view.customAction(21L, java.util.Arrays.asList(shown.get(0).getRecordId()));
		view.addRecords(reload(view));
		assertEquals("Closed", view.getRecords().get(0).getValues().get("Status"));

		RecordsActivity records = choose("Close", 21L, 0, 1, 2);
		ListView list = (ListView) records.findViewById(R.id.list_view_recordsaction);
		// Three rows were clicked but only two get checked: the record already Closed doesn't meet
		// action 21's criteria.
		assertEquals(2, ((ViewArrayAdapMultiSelect) list.getAdapter()).getCheckedItems().size());
		clickDialog(R.id.containerOnebtnDialogMessage);
		// The Close action opens nothing and finishes the activity, and every reloaded record ends
		// up Closed.
		assertEquals(null, shadowOf(records).getNextStartedActivity());
		assertTrue(records.isFinishing());
		for (ZCRecord record : reload(view)) {
			assertEquals("Closed", record.getValues().get("Status"));
		}

		view.addRecords(reload(view));
		// Action 22 opens its URL with ACTION_VIEW, while action 23 opens the calendar report and
		// makes it the current component until the activity gets its result.
		records = choose("Open help", 22L, 0);
		clickDialog(R.id.containerOnebtnDialogMessage);
		Intent opened = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/help"), opened.getData());

		records = choose("Open calendar", 23L, 0);
		clickDialog(R.id.containerOnebtnDialogMessage);
		opened = shadowOf(records).getNextStartedActivity();
		assertEquals(CalenderActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Task_Calendar", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertFalse(records.isFinishing());
		shadowOf(records).receiveResult(opened, Activity.RESULT_CANCELED, null);
		// Only the cancelled result finishes the activity, and the Task form is current again.
		assertTrue(records.isFinishing());
		assertEquals("Task", ZOHOCreator.getCurrentComponent().getComponentLinkName());
	}

	@Test
	public void aLoadMoreThatFailedWithoutNetworkRetriesAndScrollsOn() throws Exception {
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Tasks", "All_Tasks", 1));
		ZOHOCreator.loadSelectedView(true, false);
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, new Intent().putExtra("menuItemName", "Close")).setup().get();
		settle();
		ListView list = (ListView) records.findViewById(R.id.list_view_recordsaction);
		ConnectivityManager connectivity = (ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// A scroll whose visible count equals the total count reaches the list's end and asks for
		// more; with no network that removes the scroll listener.
		records.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		settle();
		assertEquals(null, shadowOf(list).getOnScrollListener());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The reload button, pressed once the network is back, sets the activity as scroll
		// listener again, and after settling every record of the view is loaded.
		records.findViewById(R.id.imageViewReloadForNetwork).performClick();
		assertEquals(records, shadowOf(list).getOnScrollListener());
		settle();
		ZCView view = ZOHOCreator.getCurrentView();
		assertEquals(view.getTotalNoOfRecords(), view.getRecords().size());
	}

	@Test
	public void bulkEditSetsTheChosenFieldOnEveryCheckedRecord() throws Exception {
		ZCView view = reportOf("Bulk", "Bulk one", "Bulk two");
		// Edit on rows 0 and 1 starts GBBulkEditActivity; clicking its row 2 picks the field, and
		// Done starts a form with FORM_ENTRY_TYPE 4 holding two children, the value going into
		// child 1.
		RecordsActivity records = choose(RuntimeEnvironment.getApplication().getString(R.string.ui_label_edit), null, 0, 1);
		Intent fields = shadowOf(records).getNextStartedActivity();
		assertEquals(GBBulkEditActivity.class.getName(), fields.getComponent().getClassName());
		GBBulkEditActivity bulkEdit = Robolectric.buildActivity(GBBulkEditActivity.class, fields).setup().get();
		ListView list = (ListView) bulkEdit.findViewById(R.id.bulk_edit_list_view);
		list.getAdapter().getView(2, null, list).performClick();
		bulkEdit.onOptionsItemSelected(new MenuBuilder(bulkEdit).add("Done"));
		Intent form = shadowOf(bulkEdit).getNextStartedActivity();
		assertEquals(4, form.getIntExtra("FORM_ENTRY_TYPE", 0));
		FormActivity formActivity = Robolectric.buildActivity(FormActivity.class, form).setup().get();
		settle();
		ViewGroup inputs = (ViewGroup) formActivity.findViewById(R.id.form_fields);
		assertEquals(2, inputs.getChildCount());
		((EditText) inputs.getChildAt(1)).setText("Olga");
		formActivity.findViewById(R.id.form_submit).performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(formActivity).getResultCode());
		assertFalse(bulkEdit.isFinishing());
		// Results are passed by hand from the form to the bulk edit and from the bulk edit on to
		// RecordsActivity; the bulk edit stays open until its form's result arrives.
		shadowOf(bulkEdit).receiveResult(form, Activity.RESULT_OK, null);
		shadowOf(records).receiveResult(fields, shadowOf(bulkEdit).getResultCode(), null);
		assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
		for (ZCRecord record : reload(view)) {
			assertEquals("Olga", record.getValues().get("Owner"));
		}
	}

	@Test
	public void subformRowsRemovedThroughRecordsActivityLeaveTheRestInTheSubmittedRecord() throws Exception {
		// The Trip form's child 3 lists the stops "Oslo, Bergen, Tromso" and child 4 opens
		// RecordsActivity for a result to remove rows.
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "form", "Plan Trip", "Trip", 0));
		FormActivity form = Robolectric.buildActivity(FormActivity.class, new Intent()).setup().get();
		settle();
		ViewGroup inputs = (ViewGroup) form.findViewById(R.id.form_fields);
		((EditText) inputs.getChildAt(1)).setText("Coast");
		assertEquals("Oslo, Bergen, Tromso", ((TextView) inputs.getChildAt(3)).getText().toString());
		inputs.getChildAt(4).performClick();
		Intent remove = shadowOf(form).getNextStartedActivityForResult().intent;
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, remove).setup().get();
		settle();
		ListView rows = (ListView) records.findViewById(R.id.list_view_recordsaction);
		// Checking rows 0 and 2 removes Oslo and Tromso; the result is set without settling, and
		// once handed back the form shows only Bergen.
		shadowOf(rows).performItemClick(0);
		shadowOf(rows).performItemClick(2);
		MenuBuilder menu = new MenuBuilder(records);
		records.onCreateOptionsMenu(menu);
		records.onOptionsItemSelected(menu.findItem(R.id.menu_option));
		assertEquals(Activity.RESULT_OK, shadowOf(records).getResultCode());
		shadowOf(form).receiveResult(remove, Activity.RESULT_OK, null);
		assertEquals("Bergen", ((TextView) inputs.getChildAt(3)).getText().toString());
		form.findViewById(R.id.form_submit).performClick();
		settle();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		ZOHOCreator.setCurrentComponent(new ZCComponent("demo", "tasks", "view", "All Trips", "All_Trips", 1));
		ZOHOCreator.loadSelectedView(true, false);
		// The submitted record's Stops value is JSON holding only the remaining row.
		assertEquals("[{\"Place\":\"Bergen\"}]", ZOHOCreator.getCurrentView().getRecords().get(0).getValues().get("Stops"));
	}
}
