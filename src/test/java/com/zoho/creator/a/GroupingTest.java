/*
 * Groups the All_Tasks report through its group button. One chosen column must give three groups
 * with disabled header rows, and tapping a record row must open that record. A second pass adds a
 * column on the selected-columns screen. There the sort icon must act on the row it shows, even
 * after a drag. Done must then regroup the report by two columns into twelve groups.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupingTest extends ServerTest {

	/**
	 * The request code passed by hand to the report's onActivityResult for a grouping result.
	 */
	private static final int REQUEST_CODE_GROUP = 14;

	/**
	 * Opens the chooser on the given intent, taps the row at the given position and asserts that
	 * the chooser finished with RESULT_OK. It then returns the same intent.
	 */
	private static Intent chooseColumn(Intent intent, int position) {
		GroupRecordsActivity choose = Robolectric.buildActivity(GroupRecordsActivity.class, intent).setup().get();
		shadowOf((ListView) choose.findViewById(R.id.group_records_list)).performItemClick(position);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		return intent;
	}

	@Test
	public void aChosenColumnGroupsTheReportAndMoreColumnsRegroupIt() throws Exception {
		signInDemo();
		ViewActivity report = ReportTest.openReport("All_Tasks");
		report.findViewById(R.id.btnGroup).performClick();
		Intent intent = shadowOf(report).getNextStartedActivity();
		assertEquals(GroupRecordsActivity.class.getName(), intent.getComponent().getClassName());
		chooseColumn(intent, 1);
		// The chooser and the report are separate controllers, so the grouping result is handed to
		// the report by hand.
		report.onActivityResult(REQUEST_CODE_GROUP, Activity.RESULT_OK, null);
		settle();
		ZCView view = ZOHOCreator.getCurrentView();
		assertEquals(3, view.getGroups().size());
		ListAdapter adapter = ((ListView) report.findViewById(R.id.groupbylistview)).getAdapter();
		// Row 0 is the button bar and row 1 is the first group's header, which is disabled. Row 2
		// is that group's first record.
		assertFalse(adapter.isEnabled(1));
		assertTrue(adapter.isEnabled(2));
		// The first record under the second header: list rows are the button bar, then the groups' rows.
		ListView list = (ListView) report.findViewById(R.id.groupbylistview);
		// If the first group has 4 records, they take rows 2 to 5 and the second header takes row
		// 6. The second group's first record is therefore row 3 + 4 = 7.
		shadowOf(list).performItemClick(3 + view.getGroups().get(0).getGroupRecords().size());
		RecordsDetailActivity record = Robolectric.buildActivity(RecordsDetailActivity.class,
				shadowOf(report).getNextStartedActivity()).setup().get();
		settle();
		assertTrue(texts(record.findViewById(R.id.records_detail_pager)).contains(
				view.getGroups().get(1).getGroupRecords().get(0).getValues().get("Title")));

		report.findViewById(R.id.btnGroup).performClick();
		intent = shadowOf(report).getNextStartedActivity();
		// Once a grouping exists, the group button opens the selected-columns screen instead of
		// the chooser.
		assertEquals(GroupRecordsSelectedActivity.class.getName(), intent.getComponent().getClassName());
		GroupRecordsSelectedActivity selected = Robolectric.buildActivity(GroupRecordsSelectedActivity.class, intent).setup().get();
		selected.findViewById(R.id.btnAddMore).performClick();
		chooseColumn(shadowOf(selected).getNextStartedActivityForResult().intent, 1);
		// Hands the chosen column back to the selected-columns screen, which then holds two
		// columns.
		selected.onActivityResult(99, Activity.RESULT_OK, null);
		// The sort icon flips the column that its row shows, also after a drag.
		DragSortListView columns = (DragSortListView) selected.findViewById(R.id.list_grprecsel);
		GroupRecordsSelectedAdapter grouped = (GroupRecordsSelectedAdapter) columns.getInputAdapter();
		// The column at position 1 is flipped, dragged to position 0 and flipped again there.
		// Ending at its first order proves both clicks acted on the same column.
		boolean ascending = grouped.getItem(1).isSortOrderForGroupByAscending();
		grouped.getView(1, null, columns).findViewById(R.id.sortImg).performClick();
		columns.moveItem(1, 0);
		grouped.getView(0, null, columns).findViewById(R.id.sortImg).performClick();
		assertEquals(ascending, grouped.getItem(0).isSortOrderForGroupByAscending());
		// Moves the column back, so Owner is second when Done is chosen.
		columns.moveItem(0, 1);
		// The options menu is built and its Done item selected by hand.
		MenuBuilder menu = new MenuBuilder(selected);
		selected.onCreateOptionsMenu(menu);
		selected.onOptionsItemSelected(menu.findItem(R.id.menu_done_grp));
		assertEquals(Activity.RESULT_OK, shadowOf(selected).getResultCode());
		report.onActivityResult(REQUEST_CODE_GROUP, Activity.RESULT_OK, null);
		settle();
		assertEquals(2, view.getGroupByColumns().size());
		assertEquals("Owner", view.getGroupByColumns().get(1).getFieldName());
		assertEquals(12, view.getGroups().size());
	}
}
