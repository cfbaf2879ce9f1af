/*
 * Lets the user pick one more column to group the current report by. It lists the current view's
 * columns that are not grouping columns already. A tap appends the chosen column to a copy of the
 * grouping list and stores that copy on the view. The screen then returns RESULT_OK and closes
 * without reloading anything itself.
 */
package com.zoho.creator.a;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a column to group the current report by, added after the columns it is grouped by
 * already.
 */
public class GroupRecordsActivity extends ZCActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_records);
		// An optional title extra replaces the default group-by title.
		String title = getIntent().getStringExtra("TitleForAddMoreGroup");
		setTitle(title != null ? title : getString(R.string.group_by));
		final ZCView view = ZOHOCreator.getCurrentView();
		// columns and names are filled in step, so a list position indexes both: the row at
		// position 2 is columns.get(2).
		final List<ZCColumn> columns = new ArrayList<ZCColumn>();
		List<String> names = new ArrayList<String>();
		for (ZCColumn column : view.getColumns()) {
			if (!view.getGroupByColumns().contains(column)) {
				columns.add(column);
				names.add(column.getDisplayName());
			}
		}
		final AdapterForStringSingleSelection adapter = new AdapterForStringSingleSelection(this, names, -1);
		ListView listView = (ListView) findViewById(R.id.group_records_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
				adapter.toggleChecked(position);
				// A new list is built from the view's grouping and set back through
				// setGroupByColumns, so the view's own list is not added to in place. Example:
				// grouped by [Region], tapping Status gives [Region, Status].
				List<ZCColumn> groupBy = new ArrayList<ZCColumn>(view.getGroupByColumns());
				groupBy.add(columns.get(position));
				view.setGroupByColumns(groupBy);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
