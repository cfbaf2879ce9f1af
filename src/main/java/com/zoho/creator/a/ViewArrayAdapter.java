package com.zoho.creator.a;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCRecord;

import java.util.List;

/**
 * A report's records, a row each with the primary and secondary display values.
 */
public class ViewArrayAdapter extends ArrayAdapter<ZCRecord> {

	public ViewArrayAdapter(Context context, List<ZCRecord> records) {
		super(context, 0, records);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindRecord(getContext(), getItem(position), convertView, parent, null);
	}

	/** A record row; with checked not null, its check box shows and holds that state. */
	static View bindRecord(Context context, ZCRecord record, View convertView, ViewGroup parent, Boolean checked) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.list_item_record, parent, false);
		((TextView) row.findViewById(R.id.record_primary)).setText(Html.fromHtml(record.getPrimaryDisplay(null)));
		((TextView) row.findViewById(R.id.record_secondary)).setText(Html.fromHtml(record.getSecondaryDisplay(null)));
		CheckBox checkBox = (CheckBox) row.findViewById(R.id.record_check);
		checkBox.setVisibility(checked == null ? View.GONE : View.VISIBLE);
		checkBox.setChecked(checked != null && checked);
		return row;
	}
}
