/*
 * Lists condition labels as single-choice rows, with the checked one tracked by its text, not its
 * position; each row is drawn by FilterArrayAdapter.checkableRow with an empty second line.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The search conditions that suit a column, with the current one checked.
 */
public class MultiSearchConditionSelectAdapter extends ArrayAdapter<String> {

	private String checkedItem;

	public MultiSearchConditionSelectAdapter(Context context, List<String> conditions, String checkedItem) {
		super(context, 0, conditions);
		this.checkedItem = checkedItem;
	}

	public void toggleChecked(int position) {
		// Stores the label and redraws; if two positions hold the same label, both show as
		// checked.
		checkedItem = getItem(position);
		notifyDataSetChanged();
	}

	public String getCheckedItem() {
		return checkedItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null checkedItem leaves every row unchecked.
		return FilterArrayAdapter.checkableRow(getContext(), getItem(position), "", getItem(position).equals(checkedItem),
				convertView, parent);
	}
}
