/*
 * Single-choice list adapter for dialogs, where a second tap on the ticked string unticks it.
 * Flags are keyed by the string itself, so equal strings in the list share one flag and are ticked
 * together. getCheckedItem returns the first entry whose flag is true, or null when none is, as
 * after construction.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AlertDialogListAdapter extends ArrayAdapter<String> {
	private List<String> values;
	private Context context;
	private HashMap<String, Boolean> checkedChoice = new HashMap<String, Boolean>();
	private LayoutInflater inflater;

	public AlertDialogListAdapter(Context context, List<String> values) {
		super(context, 0, values);
		this.context = context;
		this.values = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < values.size(); i++) {
			checkedChoice.put(values.get(i), false);
		}
	}

	/**
	 * Clears every other distinct value, then flips the tapped one. E.g. with B ticked, tapping A
	 * leaves only A ticked, and tapping A again leaves none.
	 */
	public void toggleChecked(int position) {
		for (int i = 0; i < values.size(); i++) {
			if (!values.get(i).equals(values.get(position))) {
				if (checkedChoice.get(values.get(i))) {
					checkedChoice.put(values.get(i), false);
				}
			}	
		}
		if (checkedChoice.get(values.get(position))) {
			checkedChoice.put(values.get(position), false);
		}else{
			checkedChoice.put(values.get(position), true);
		}
		notifyDataSetChanged();
	}
	
	public String getCheckedItem(){
		for (int i = 0; i < values.size(); i++) {
			if (checkedChoice.get(values.get(i))) {
				return values.get(i);
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			convertview = inflater.inflate(R.layout.choice_single_select, null);
		}
		TextView txtViewItem = (TextView) convertview.findViewById(R.id.recText);
		txtViewItem.setText(values.get(position));
		if (checkedChoice.get(values.get(position))) {
			convertview.findViewById(R.id.tickImg).setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the tick's space, so ticked and unticked rows keep the same layout.
			convertview.findViewById(R.id.tickImg).setVisibility(View.INVISIBLE);
		}
		return convertview;
	}
	}
