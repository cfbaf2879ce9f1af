/*
 * Lists columns with a checkbox each and tracks which positions the user has ticked, so callers
 * can read back the chosen columns or their positions. Tick state lives in recsChecked, keyed by
 * list position. It starts all false and is flipped by toggleChecked, which also redraws the list;
 * updateMap adds false entries after the list grows.
 */
package com.zoho.creator.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.zoho.creator.jframework.ZCColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoveSelectedGroupAdapter extends ArrayAdapter<ZCColumn>
{
	private Context context;
	private List<ZCColumn> zcColumn;
	private LayoutInflater inflater; 
	/**
	 * Keys are positions 0 to size-1. toggleChecked needs an entry for its position, since a
	 * missing one unboxes null.
	 */
	private HashMap<Integer, Boolean> recsChecked = new HashMap<Integer, Boolean>();
    boolean pressFlag = false;
	
    public RemoveSelectedGroupAdapter(Context context, List<ZCColumn> zcColumn)
    {
    	super(context, 0, zcColumn);
    	this.context = context;
    	this.zcColumn = zcColumn;
    	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	for(int i=0;i<this.zcColumn.size();i++) 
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
    
    public List<ZCColumn> getCheckedItems()
    {
        List<ZCColumn> checkedItems = new ArrayList<ZCColumn>();
        // Walks positions 0 to map size minus one, so results come back in list order.
        for(int i=0;i<recsChecked.size();i++)
        {
            if(recsChecked.get(i)) 
            {
                checkedItems.add(zcColumn.get(i));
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
    	View v = convertView;
    	// Reuses a recycled row when one is given, but a new holder is still built and the views
    	// are looked up on every call.
    	if(v == null) 
    	{
    		v = inflater.inflate(R.layout.list_item_remove_selected_group, null);
    	}
    	
    	ViewHolder holder = new ViewHolder();
		holder.title = (ProximaNovaTextView) v
				.findViewById(R.id.list_item_entry_title);
		holder.checkbox = (CheckBox) v
                .findViewById(R.id.checkbox);
		
		v.setTag(holder);
		
		if (holder.title != null) 
		{
			holder.title.setText(zcColumn.get(position).getDisplayName());
		}
		
		// A position with no entry leaves the checkbox as the recycled row had it.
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
        CheckBox checkbox;
	}

    /**
     * Existing entries keep their state; only new positions start unticked.
     */
    public void updateMap()
    {
        for(int i=0;i<zcColumn.size();i++) 
        {
            if(!recsChecked.containsKey(i))
            {
                recsChecked.put(i, false);
            }
        }
    }

}
