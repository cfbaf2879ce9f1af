/*
 * Shows a fixed list of labels as checkable rows, each checked when the position-keyed map copied
 * in last holds TRUE for that position.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The calendar's Month and Day choices, checked as the calendar's map says.
 */
public class PopUpWindowCalAdapter extends ArrayAdapter<String> {

	private final HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();

	public PopUpWindowCalAdapter(Context context, List<String> values) {
		super(context, 0, values);
	}

	public void copyHashMap(HashMap<Integer, Boolean> map) {
		// Copies the entries instead of keeping the caller's map, so later changes to that map
		// show only after another copy; this method does not redraw the list itself.
		checked.clear();
		checked.putAll(map);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A position missing from the map, or mapped to false or null, shows unchecked.
		return FilterArrayAdapter.checkableRow(getContext(), getItem(position), "", Boolean.TRUE.equals(checked.get(position)),
				convertView, parent);
	}
}
