/*
 * Single-choice list adapter over strings that shows a tick on the checked position. The
 * constructor and toggleChecked reset the position-keyed checked map to all false and then set the
 * chosen position true. getCheckedItem and getCheckedItemPosition scan it for the first true
 * entry.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AdapterForStringSingleSelection extends ArrayAdapter<String> {
	private List<String> actions;
	private Context context;
	private LayoutInflater inflater;
	private HashMap<Integer, Boolean> checked = new HashMap<Integer, Boolean>();

	public AdapterForStringSingleSelection(Context context, List<String> actions, int selPosition) {
		super(context, 0, actions);
		this.context = context;
		this.actions = actions;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < this.actions.size(); i++) {
			checked.put(i, false);
		}
		// A selPosition outside the list, such as -1, adds an extra key, so no in-range position
		// is ticked and both getters return null. E.g. with 3 items and -1, indices 0 to 3 are
		// scanned and none is true.
		checked.put(selPosition, true);
	}
	
	public void toggleChecked(int selPosition){
		for (int i = 0; i < this.actions.size(); i++) {
			checked.put(i, false);
		}
		checked.put(selPosition, true);
		notifyDataSetChanged();
	}
	
	public String getCheckedItem(){
		for (int i = 0; i < checked.size(); i++) {
			if (Boolean.TRUE.equals(checked.get(i))) {
				return actions.get(i);
			}
		}
		return null;
	}
	
	public Integer getCheckedItemPosition(){
		for (int i = 0; i < checked.size(); i++) {
			if (Boolean.TRUE.equals(checked.get(i))) {
				return i;
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView title;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_string_single_select, null);
		}
		title = (TextView) view.findViewById(R.id.titleDispForSingleSelect);
		ImageView image = (ImageView) view.findViewById(R.id.tickImgStringSingleSelect);
        if (title != null) {
            title.setText(actions.get(position));
        }
        // Every in-range position was seeded, so this unboxing finds a value.
        Boolean check = checked.get(position);
        if (check) {
			image.setVisibility(View.VISIBLE);
		}else{
			image.setVisibility(View.GONE);
		}
		return view;
	}

}
