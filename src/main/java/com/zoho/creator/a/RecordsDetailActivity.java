package com.zoho.creator.a;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A record of the current view, with its fields; swiping moves between the view's records. With
 * no network, EmptyFragment stands in (except for a stored view or offline entries), and its reload loads again once the network is back.
 */
public class RecordsDetailActivity extends ZCActionBarActivity {

	private ViewPager pager;
	/** The records in the order that the report's list shows them. */
	private List<ZCRecord> records;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records_detail);
		pager = (ViewPager) findViewById(R.id.records_detail_pager);
		loadMoreTaskRestart();
	}

	public boolean isNetworkAvailable() {
		return MobileUtil.isNetworkAvailable(this);
	}

	/**
	 * Shows the records, from the one asked for (RECID, or POSITION: in a grouped report the row
	 * of the grouped list, which counts the group headers).
	 */
	public void loadMoreTaskRestart() {
		final ZCView view = ZOHOCreator.getCurrentView();
		records = view == null ? null : view.getRecords();
		int row = getIntent().getIntExtra("POSITION", 0);
		int position = row;
		if (view != null && view.isGrouped()) {
			records = new ArrayList<ZCRecord>();
			int headerRow = 0;
			for (ZCGroup group : view.getGroups()) {
				position -= headerRow < row ? 1 : 0;
				headerRow += 1 + group.getGroupRecords().size();
				records.addAll(group.getGroupRecords());
			}
		}
		final boolean networkAvailable = isNetworkAvailable();
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return networkAvailable || view.isStoredInOffline() || getIntent().getBooleanExtra("OFFLINE_ENTRIES", false)
						? RecordFragment.of(position) : new EmptyFragment(false);
			}

			@Override
			public int getCount() {
				return records == null ? 0 : records.size();
			}
		});
		long recordId = getIntent().getLongExtra("RECID", -1);
		for (int i = 0; records != null && i < records.size(); i++) {
			if (records.get(i).getRecordId() == recordId) {
				position = i;
			}
		}
		pager.setCurrentItem(position);
	}

	/** One record's fields, a label and a value each. */
	public static class RecordFragment extends Fragment {

		static RecordFragment of(int position) {
			RecordFragment fragment = new RecordFragment();
			Bundle arguments = new Bundle();
			arguments.putInt("POSITION", position);
			fragment.setArguments(arguments);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			LinearLayout fields = new LinearLayout(getActivity());
			fields.setOrientation(LinearLayout.VERTICAL);
			fields.setPadding(32, 32, 32, 32);
			ZCView view = ZOHOCreator.getCurrentView();
			ZCRecord record = ((RecordsDetailActivity) getActivity()).records.get(getArguments().getInt("POSITION"));
			for (Map.Entry<String, String> value : record.getValues().entrySet()) {
				View row = inflater.inflate(R.layout.list_item_record, fields, false);
				((TextView) row.findViewById(R.id.record_primary)).setText(value.getValue());
				String label = value.getKey();
				for (ZCColumn column : view.getColumns()) {
					if (column.getFieldName().equals(value.getKey())) {
						label = column.getDisplayName();
					}
				}
				((TextView) row.findViewById(R.id.record_secondary)).setText(label);
				row.findViewById(R.id.record_check).setVisibility(View.GONE);
				fields.addView(row);
			}
			return fields;
		}
	}
}
