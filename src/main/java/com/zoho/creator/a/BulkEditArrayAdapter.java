package com.zoho.creator.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zoho.creator.jframework.ZCField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fields of a form to choose for bulk editing; setSelectedFields hands the chosen ones to the
 * form (user object "BULK_EDIT_FIELDS").
 */
public class BulkEditArrayAdapter extends ArrayAdapter<ZCField> {

	private final Set<ZCField> checked = new HashSet<ZCField>();

	public BulkEditArrayAdapter(Context context, List<ZCField> fields) {
		super(context, 0, fields);
	}

	public void toggleChecked(int position) {
		ZCField field = getItem(position);
		if (!checked.remove(field)) {
			checked.add(field);
		}
		notifyDataSetChanged();
	}

	public void setSelectedFields() {
		List<ZCField> selected = new ArrayList<ZCField>();
		for (int i = 0; i < getCount(); i++) {
			if (checked.contains(getItem(i))) {
				selected.add(getItem(i));
			}
		}
		MobileUtil.setUserObject("BULK_EDIT_FIELDS", selected);
	}

	/** Tapping a row checks or unchecks its field. */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = FilterArrayAdapter.checkableRow(getContext(), getItem(position).getDisplayName(), "",
				checked.contains(getItem(position)), convertView, parent);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChecked(position);
			}
		});
		return row;
	}
}
