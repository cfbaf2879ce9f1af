package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCColumn;

import java.util.List;

/**
 * The columns a search condition can be set on; one is checked at a time. The row's own column is the
 * one with a condition: checking another gives that condition up.
 */
public class MultiSearchFieldSelectAdapter extends ArrayAdapter<ZCColumn> {

	private int checkedPosition = -1;

	public MultiSearchFieldSelectAdapter(Context context, List<ZCColumn> columns) {
		super(context, 0, columns);
	}

	public void toggleChecked(int position) {
		for (int i = 0; i < getCount(); i++) {
			if (i != position) {
				getItem(i).setCondition(null);
			}
		}
		checkedPosition = position;
		notifyDataSetChanged();
	}

	public ZCColumn getCheckedItem() {
		return checkedPosition < 0 ? null : getItem(checkedPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return FilterArrayAdapter.checkableRow(getContext(), getItem(position).getDisplayName(),
				getItem(position).getType().toString(), position == checkedPosition, convertView, parent);
	}
}
