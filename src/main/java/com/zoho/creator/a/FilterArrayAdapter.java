/*
 * Flattens a report's filters into one row per value, each labelled with its filter's name. The
 * checked state lives in a set seeded from each value's selected flag; toggleChecked changes only
 * that set, and getCheckedItems reads it back in display order. checkableRow is static so
 * BulkEditArrayAdapter builds its rows the same way.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The values of a report's filters, a checkable row each under its filter's name, checked as the
 * values are selected; toggling changes only the adapter until the caller applies it.
 */
public class FilterArrayAdapter extends BaseAdapter {

	private final Context context;
	private final List<ZCFilterValue> values = new ArrayList<ZCFilterValue>();
	/**
	 * Parallel to values: the same index gives that value's filter name.
	 */
	private final List<String> filterNames = new ArrayList<String>();
	private final Set<ZCFilterValue> checked = new HashSet<ZCFilterValue>();

	public FilterArrayAdapter(Context context, List<ZCFilter> filters) {
		this.context = context;
		for (ZCFilter filter : filters) {
			for (ZCFilterValue value : filter.getValues()) {
				values.add(value);
				filterNames.add(filter.getFilterName());
				if (value.isSelected()) {
					checked.add(value);
				}
			}
		}
	}

	public void toggleChecked(int position) {
		ZCFilterValue value = values.get(position);
		// remove returns false when the value was not checked, so one call toggles either way.
		if (!checked.remove(value)) {
			checked.add(value);
		}
		notifyDataSetChanged();
	}

	public List<ZCFilterValue> getCheckedItems() {
		// Walks the list rather than the set, so the result keeps display order instead of hash
		// order.
		List<ZCFilterValue> result = new ArrayList<ZCFilterValue>();
		for (ZCFilterValue value : values) {
			if (checked.contains(value)) {
				result.add(value);
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Object getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return checkableRow(context, values.get(position).getDisplayValue(), filterNames.get(position),
				checked.contains(values.get(position)), convertView, parent);
	}

	/** A row with a text, a smaller text and a check box. */
	static View checkableRow(Context context, String text, String secondText, boolean isChecked, View convertView,
			ViewGroup parent) {
		// A recycled row is reused and all three parts are set again, so no stale text or check
		// state carries over.
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_record, parent, false);
		((TextView) row.findViewById(R.id.record_primary)).setText(text);
		((TextView) row.findViewById(R.id.record_secondary)).setText(secondText);
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.record_check);
		// The check box is made visible on every call, recycled row or new.
		checkBox.setVisibility(View.VISIBLE);
		checkBox.setChecked(isChecked);
		return row;
	}
}
