/*
 * Shows a navigation drawer menu from a string array, one row per item with its text and, for the
 * first three positions, a fixed icon.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DrawerLayoutArrayAdapter extends ArrayAdapter<String> {

	private Context context = null;
	private String[] menuitems = null;
	private LayoutInflater vi = null;

	public DrawerLayoutArrayAdapter(Context context, String[] appsArray) {
		super(context, 0, appsArray);
		this.context = context;
		this.menuitems = appsArray;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String menuitem = menuitems[position];
		// A new row is inflated on every call; convertView is not reused.
		View v = vi.inflate(R.layout.drawer_list_item, null);
		TextView title = (TextView) v.findViewById(R.id.text1);
		ImageView image = (ImageView) v.findViewById(R.id.imageview);
		// The text is set only if the layout has that view.
		if (title != null) {
			title.setText(menuitem);
		}
		// Positions past 2 get no icon background.
		if (position == 0) {
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_personal));
		}
		if (position == 1) {
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_shared));
		}
		if (position == 2) {
			image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_work));
		}
		return v;
	}
}
