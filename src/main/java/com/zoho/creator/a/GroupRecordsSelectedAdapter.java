/*
 * Backs the grouped-column list, drawing each column's name, a drag handle and a sort icon, where
 * the icon toggles that column's ascending flag in place. It wraps the caller's list directly, so
 * reorders, toggles and re-added columns all change the list the activity later saves.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zoho.creator.jframework.ZCColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupRecordsSelectedAdapter extends ArrayAdapter<ZCColumn> {
	private Context context;
	private View v;
	private List<ZCColumn> zcColoumns;
	private LayoutInflater inflator;
	private List<ZCColumn> deletedCols = new ArrayList<ZCColumn>();

	/**
	 * Maps each row position to whether that column sorts ascending; it is filled in the
	 * constructor and updated on each toggle.
	 */
	private HashMap<Integer, Boolean> checkedSort = new HashMap<Integer, Boolean>();
	
	
	public GroupRecordsSelectedAdapter(Context context,List<ZCColumn> zcColoumns)
	{
		super(context, 0, zcColoumns);
		this.context = context;
		this.zcColoumns = zcColoumns;
		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (int i = 0; i < zcColoumns.size(); i++) {
			if(zcColoumns.get(i).isSortOrderForGroupByAscending()){
				checkedSort.put(i, true);
			}else{
				checkedSort.put(i, false);
			}
		}

	}
	
	/**
	 * Returns the same list the adapter renders, not a filtered copy.
	 */
	public List<ZCColumn> getCheckedItems() {

		return zcColoumns;
	}
	
	public List<ZCColumn> getDeletedCols() {

		return deletedCols;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		v = convertView;
		if (v == null) {
			v = inflator.inflate(R.layout.group_selected_list, null);
		} 
		else {
			v = convertView;
		}
		// Each sort icon is tagged with its row position, so the shared click listener can find
		// its column after views are recycled.
		ViewHolder holder = new ViewHolder();
		
		ZCColumn zcCol = zcColoumns.get(position);

		
		holder.sort = (ImageView)v.findViewById(R.id.sortImg);
		holder.dragImageView=(ImageView)v.findViewById(R.id.dragImageView);
		// The drag handle is tagged with the same row position.
		holder.dragImageView.setTag(position);
		
		// An ascending column shows the sortdown icon and a descending one shows the sortup icon.
		if (zcCol.isSortOrderForGroupByAscending()) {
			holder.sort.setImageResource(R.drawable.sortdown);
			holder.sort.setTag(position);
		}else {
			holder.sort.setImageResource(R.drawable.sortup);
			holder.sort.setTag(position);
		}
		holder.title = (ProximaNovaTextView) v.findViewById(R.id.recText);
		holder.title.setTextStyle(ProximaNovaTextStyle.NORMAL);
		if(holder.title!=null){
			holder.title.setText(zcCol.getDisplayName());
		}
		
		
		holder.sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the column's own flag, and the map entry with it, then redraws so the icon
				// follows.
				if (zcColoumns.get((Integer)v.getTag()).isSortOrderForGroupByAscending()) {
					checkedSort.put((Integer)v.getTag(), false);
					zcColoumns.get((Integer)v.getTag()).setSortOrderForGroupByAscending(false);
					
				} else {
					checkedSort.put((Integer)v.getTag(), true);
					zcColoumns.get((Integer)v.getTag()).setSortOrderForGroupByAscending(true);
					
				}
				
				notifyDataSetChanged();
			}
		});

		return v;
	}

	private class ViewHolder {
		ProximaNovaTextView title;
		ImageView sort;
		ImageView dragImageView;
	}
	

	/**
	 * Appends each column through add(), which also adds it to the backing list; an empty list
	 * changes nothing.
	 */
	public void addDeletedCols(List<ZCColumn> deletedCols) {
		if (!deletedCols.isEmpty()) {
			for (int i = 0; i < deletedCols.size(); i++) {
				ZCColumn col = deletedCols.get(i);
				add(col);
			}
		}
	}
	}
