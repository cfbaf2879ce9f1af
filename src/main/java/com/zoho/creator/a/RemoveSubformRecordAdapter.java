/*
 * Lists subform records with a checkbox each so the user can pick records to remove, then returns
 * the picked records or their positions. Tick state is a position-to-boolean map that is all false
 * at construction and flipped by toggleChecked, which also redraws the list. No method extends the
 * map, so positions added after construction have no entry.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSubformRecordAdapter extends ArrayAdapter<ZCRecord>
{
	private Context context;
	private List<ZCRecord> zcRecords;
	private ZCField zcField;
	private LayoutInflater inflater; 
	/**
	 * Keyed by list position; toggleChecked needs an existing entry for its position.
	 */
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
	
    public RemoveSubformRecordAdapter(Context context, List<ZCRecord> zcRecords, ZCField zcField)
    {
    	super(context, 0, zcRecords);
    	this.context = context;
    	this.zcRecords = zcRecords;
    	this.zcField = zcField;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	for(int i=0;i<this.zcRecords.size();i++) 
    	{
    		this.recsChecked.put(i, false);
    	}
    }
   
    public void toggleChecked(int position)
    {
    	if(recsChecked.get(position)) 
    	{
    		recsChecked.put(position, false);
    	} 
    	else
    	{
    		recsChecked.put(position, true);
    	}
        notifyDataSetChanged();
    }
    
    public List<ZCRecord> getCheckedItems()
    {
        List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
        // Iterates up to the map size, so it covers exactly the positions present at construction,
        // in list order.
        for(int i=0;i<recsChecked.size();i++)
        {
            if(recsChecked.get(i)) 
            {
                checkedItems.add(zcRecords.get(i));
            }
        }
        return checkedItems;
    }
    
    public List<Integer> getCheckedItemPositions()
    {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
        for(int i=0;i<recsChecked.size();i++)
        {
            if(recsChecked.get(i)) 
            {
            	checkedItemPositions.add(i);
            }
        }
        return checkedItemPositions;
    }
    
    @Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
    	// Inflates a fresh row on every call instead of reusing convertView, so no state carries
    	// over from a recycled row.
    	View v = inflater.inflate(R.layout.list_view_multiselect, null);
    	
    	ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_title_mulsel);
		holder.checkbox = (CheckBox) v
                .findViewById(R.id.checkbox);
		holder.subtitle = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_summary_mulsel);

		if (holder.title != null) 
		{
			// Record display text is parsed as HTML, so its markup is rendered rather than shown
			// as literal tags.
			holder.title.setText(Html.fromHtml(zcRecords.get(position).getPrimaryDisplay(null)));
		}
		if (holder.subtitle != null)
		{
			holder.subtitle.setText(Html.fromHtml(zcRecords.get(position)
				.getSecondaryDisplay(null)));
		}
		Boolean checked = recsChecked.get(position);
		if (checked != null) 
		{
			holder.checkbox.setChecked(checked);
		}
        
        return v;
	}
    
    private class ViewHolder 
    {
		ProximaNovaTextView title;
		ProximaNovaTextView subtitle;
       
        CheckBox checkbox;
	}
    
}
