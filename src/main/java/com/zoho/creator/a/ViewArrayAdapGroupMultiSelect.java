/*
 * Keeps a set of checked records over a grouped list whose rows mix section headers and records.
 * Toggling a position flips that position's record in the set, and each record row is bound
 * through ViewArrayAdapter.bindRecord with its check box in that state.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A grouped report's records with a check box each, for acting on several at once.
 */
public class ViewArrayAdapGroupMultiSelect extends GroupByArrayAdapter {

	/**
	 * Records are matched by equality. A record stays here until it is toggled off or dropped by
	 * updateMap, even after the rows change.
	 */
	private final Set<ZCRecord> checked = new HashSet<ZCRecord>();

	public ViewArrayAdapGroupMultiSelect(Context context, List<ZCGroup> groups) {
		super(context, groups, new ArrayList<String>());
	}

	/** The record at a list position, or null on a header. */
	public ZCRecord getZCRecord(int position) {
		return isSectionHeader(position) ? null : (ZCRecord) rows.get(position);
	}

	public void toggleChecked(int position) {
		ZCRecord record = getZCRecord(position);
		// remove returns false when the record was not checked, so that case adds it. A header
		// position gives null and changes nothing, but the list is still redrawn.
		if (record != null && !checked.remove(record)) {
			checked.add(record);
		}
		notifyDataSetChanged();
	}

	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> result = new ArrayList<ZCRecord>();
		// Walks the rows rather than the set, so the result follows list order. Only records that
		// toggleChecked added can match.
		for (Object row : rows) {
			if (checked.contains(row)) {
				result.add((ZCRecord) row);
			}
		}
		return result;
	}

	public void updateMap() {
		// Drops checks on records that are no longer among the rows, such as after the groups are
		// reloaded.
		checked.retainAll(rows);
		notifyDataSetChanged();
	}

	@Override
	View bindRecord(ZCRecord record, View convertView, ViewGroup parent) {
		return ViewArrayAdapter.bindRecord(context, record, convertView, parent, checked.contains(record));
	}
}
