/*
 * Feeds a pinned-header list of offline form records split into sections, reading both sections
 * and rows from a map of section index to record list. Section 0 is headed as entries waiting to
 * be submitted, and any other section as failed entries, each header showing its record count.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zoho.creator.jframework.ZCRecord;

import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class GroupedOfflineFormArrayAdapter extends SectionedBaseAdapter{
	Context context=null;
	/**
	 * Sections are looked up by index, so keys are expected to run from 0 to size minus 1.
	 */
	HashMap<Integer,List<ZCRecord>> recordsHashMap=null;
	LayoutInflater inflater=null;
	public GroupedOfflineFormArrayAdapter(Context context,HashMap<Integer,List<ZCRecord>> recordsHashMap) {
		this.context=context;
		this.recordsHashMap=recordsHashMap;
		inflater= (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Swaps the map that section counts, headers and rows are read from.
	 */
	void setRecordsHashmap(HashMap<Integer,List<ZCRecord>> recordsHashMap)
	{
		this.recordsHashMap=recordsHashMap;
	}

	/**
	 * No item or id is exposed; rows are drawn straight from the map.
	 */
	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return recordsHashMap.size();
	}

	@Override
	public int getCountForSection(int section) {
		return recordsHashMap.get(section).size();
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_entry, null);
		}
		
		ProximaNovaTextView title = (ProximaNovaTextView) convertView.findViewById(R.id.list_item_entry_title);
	    ProximaNovaTextView summary = (ProximaNovaTextView) convertView.findViewById(R.id.list_item_entry_summary);

	    title.setTextStyle(ProximaNovaTextStyle.NORMAL);
	    summary.setTextStyle(ProximaNovaTextStyle.NORMAL);
	    
	    List<ZCRecord> zcGrpVals = recordsHashMap.get(section);
	    // Primary and secondary display strings are parsed as HTML, so markup in them is rendered
	    // rather than shown as text.
	    title.setText(Html.fromHtml(zcGrpVals.get(position).getPrimaryDisplay(null)));
	    summary.setText(Html.fromHtml(zcGrpVals.get(position).getSecondaryDisplay(null)));
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.offlineformentriessectionheader, null);
		}
		// For section 0 holding 3 records, the header reads "Entries to be submitted (3)"; section
		// 1 with 2 records reads "Failed entries (2)".
		if(section==0)
		{
			ProximaNovaTextView textView=((ProximaNovaTextView)convertView.findViewById(R.id.textview));
			textView.setText("Entries to be submitted (" + recordsHashMap.get(section).size() + ")" );
		}
		else
		{
			ProximaNovaTextView textView=((ProximaNovaTextView)convertView.findViewById(R.id.textview));
			textView.setText("Failed entries (" + recordsHashMap.get(section).size() + ")" );
		}
		return convertView;
	}

	

}
