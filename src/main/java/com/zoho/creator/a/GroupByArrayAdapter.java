/*
 * Flattens a list of groups into one row list, each group object followed by its records, so one
 * ListView can show the grouping. Each position is classified by the row's runtime type: a ZCGroup
 * is a header row, with view type 0, disabled and id -1. Any other row is cast to ZCRecord and
 * drawn through ViewArrayAdapter.bindRecord, with view type 1. The row list is filled once in the
 * constructor and is not changed afterwards.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * A grouped report: a header row for each group, with its values, followed by its records.
 * Headers are not clickable.
 */
public class GroupByArrayAdapter extends BaseAdapter {

	final Context context;
	/** Each row: a ZCGroup for a header, or a ZCRecord. */
	final List<Object> rows = new ArrayList<Object>();
	final List<String> groupedLinkNames;

	/**
	 * Example: group A with two records and group B with one give rows [A, a1, a2, B, b1], a count
	 * of 5, with headers at positions 0 and 3.
	 */
	public GroupByArrayAdapter(Context context, List<ZCGroup> groups, List<String> groupedLinkNames) {
		this.context = context;
		this.groupedLinkNames = groupedLinkNames;
		for (ZCGroup group : groups) {
			rows.add(group);
			rows.addAll(group.getGroupRecords());
		}
	}

	public boolean isSectionHeader(int position) {
		return rows.get(position) instanceof ZCGroup;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Headers report -1, while record rows report the record's own id.
		return isSectionHeader(position) ? -1 : ((ZCRecord) rows.get(position)).getRecordId();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so the ListView keeps a separate
		// recycling pool for each and hands a header position only a header view.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? 0 : 1;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused without checking its layout, which works only because the view
		// types keep header and record views apart.
		if (isSectionHeader(position)) {
			// The header shows the group's values joined by " / ", so ["North", "Retail"] shows
			// "North / Retail".
			View header = convertView != null ? convertView
					: LayoutInflater.from(context).inflate(R.layout.list_item_group_header, parent, false);
			((TextView) header.findViewById(R.id.group_header_text)).setText(
					TextUtils.join(" / ", ((ZCGroup) rows.get(position)).getGroupHeaderValues()));
			return header;
		}
		return bindRecord((ZCRecord) rows.get(position), convertView, parent);
	}

	View bindRecord(ZCRecord record, View convertView, ViewGroup parent) {
		return ViewArrayAdapter.bindRecord(context, record, convertView, parent, null);
	}
}
