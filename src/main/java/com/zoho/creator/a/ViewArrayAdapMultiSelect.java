package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A report's records with a check box each, for acting on several at once.
 */
public class ViewArrayAdapMultiSelect extends ArrayAdapter<ZCRecord> {

	private final List<ZCRecord> records;
	private final Set<ZCRecord> checked = new HashSet<ZCRecord>();

	public ViewArrayAdapMultiSelect(Context context, List<ZCRecord> records) {
		super(context, 0, records);
		this.records = records;
	}

	public void toggleChecked(int position) {
		ZCRecord record = getItem(position);
		if (!checked.remove(record)) {
			checked.add(record);
		}
		notifyDataSetChanged();
	}

	/** The checked records, in list order. */
	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> result = new ArrayList<ZCRecord>();
		for (ZCRecord record : records) {
			if (checked.contains(record)) {
				result.add(record);
			}
		}
		return result;
	}

	/** Forgets checks on records that are no longer listed. */
	public void updateMap() {
		checked.retainAll(records);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ZCRecord record = getItem(position);
		return ViewArrayAdapter.bindRecord(getContext(), record, convertView, parent, checked.contains(record));
	}
}
