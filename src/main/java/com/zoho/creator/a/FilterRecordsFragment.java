/*
 * Fragment form of the filter picker, placed in a host activity whose layout supplies the Done and
 * Cancel text views. Which list it edits depends on the host: inside SearchFilterActivity it takes
 * either the view's copied filter list or its temporary list; with any other host it keeps the
 * empty list it was initialised with. A row tap toggles the adapter's checked state and relabels
 * Done to Apply, and that label then decides whether Done applies or cancels. Applying rewrites
 * the selected flags from the adapter's checked items and stores the list as the view's temporary
 * filters, where a later non-activity opening reads it back.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FilterRecordsFragment extends Fragment 
{
	private View fragmentView = null;
	private ProximaNovaTextView cancelTextView = null;
	private ProximaNovaTextView doneTextView = null;
  	/**
  	 * Starts as an empty list so the adapter still has a list to show when the host is not a
  	 * SearchFilterActivity.
  	 */
  	private List<ZCFilter> zcFilters = new ArrayList<ZCFilter>();
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        
		super.onCreate(savedInstanceState);
		
		fragmentView = inflater.inflate(R.layout.activity_filter_records, container, false);
		// Looked up in the host activity, not in fragmentView, so the host's layout must contain
		// both ids; the listeners set further down use them directly.
		doneTextView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionBarDoneButton);
		cancelTextView = (ProximaNovaTextView) getActivity().findViewById(R.id.actionbarCancelButton);
		final ZCView zcView = ZOHOCreator.getCurrentView();
	    if(zcView==null)
	    {
	    	getActivity().finish();
	    }
	    else
	    {
	    	if(getActivity() instanceof SearchFilterActivity) {
	    		// When opened from an activity the copied list is edited; otherwise the temporary
	    		// list is used, falling back to the copied list when the temporary one is empty.
	    		if(((SearchFilterActivity) getActivity()).isFromActivity()) {
	    			zcFilters = zcView.getCopiedFiltersList();
	    		}
	    		else {
	    			zcFilters = zcView.getZcFiltersTemp();
	    			if(zcFilters.size() == 0)
	    				zcFilters = zcView.getCopiedFiltersList();
	    		}
	    	}
		    final FilterArrayAdapter filterAdap = new FilterArrayAdapter(getActivity(), zcFilters);
		    final ListView listViewFilter = (ListView) fragmentView.findViewById(R.id.filterlistview);
		    listViewFilter.setAdapter(filterAdap);
		    listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
		    	@Override
		    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    	{
		    		// Any tap switches the Done button to its Apply label, which turns that button
		    		// from cancel into apply.
		    		changeDoneAndCancelTextView();
		    		filterAdap.toggleChecked(position);
		    	}
		    });
	    	
	    }

	    doneTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label picks the action: after a row tap it reads Apply and commits the
				// choices; before any tap the same button acts as cancel.
				if(doneTextView.getText().equals(getString(R.string.Apply))) {
					callSuccessMethod();
                    if(getActivity() instanceof SearchFilterActivity) {
                    	((SearchFilterActivity)getActivity()).onSuccessClick();
                    }
				}
				else {
					callCancelMethod();
				}
			}
		});
	    
	    cancelTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // Finishes the host with RESULT_CANCELED without changing any filter value.
			    getActivity().setResult(Activity.RESULT_CANCELED);
			    getActivity().finish();
			}
		});
	    return fragmentView;
	 }
	
	@Override
	public void onCreateOptionsMenu(Menu menu,  MenuInflater inflater)
	{
	  super.onCreateOptionsMenu(menu,inflater);
	  inflater.inflate(R.menu.filter_records, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch(item.getItemId())
		{
			case android.R.id.home:
				getActivity().onBackPressed();
				flag = true;
				break;
			case R.id.menu_cancel:
				callCancelMethod();
		        flag = true;
				break;
			case R.id.menu_option:
				// Commits the choices before finishing the host, then notifies a
				// SearchFilterActivity host.
				callSuccessMethod();
			    getActivity().setResult(Activity.RESULT_OK);
          getActivity().finish();
          if(getActivity() instanceof SearchFilterActivity) {
          	((SearchFilterActivity)getActivity()).onSuccessClick();
          }
				flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
	
	private void callCancelMethod() {
		// Only a SearchFilterActivity host is told of a cancel; with any other host this does
		// nothing.
		if(getActivity() instanceof SearchFilterActivity) {
      ((SearchFilterActivity)getActivity()).onCancelClick();
    }
	}
	
	/**
	 * Reads the list view from fragmentView, so it only works after onCreateView has run.
	 */
	public void callSuccessMethod() {
		final ZCView zcView = ZOHOCreator.getCurrentView();
	    // Clear-then-set: every value is unselected first, so rows left unchecked end up
	    // unselected and only the adapter's checked items are selected again.
	    for(int i=0; i< zcFilters.size(); i++)
	    {
	      List<ZCFilterValue> zcFilVal = zcFilters.get(i).getValues();
	      for(int j=0; j<zcFilVal.size(); j++)
	      {
	        zcFilVal.get(j).setSelected(false);
	      }
	    }
	    
	    ListView listViewFilter = (ListView) fragmentView.findViewById(R.id.filterlistview);
	    FilterArrayAdapter filterAdap = (FilterArrayAdapter) listViewFilter.getAdapter();
	    List<ZCFilterValue> selectedFilVals = filterAdap.getCheckedItems();
	    for(int i=0; i<selectedFilVals.size(); i++)
	    {
	      selectedFilVals.get(i).setSelected(true);
	    }
	    // Storing the list as the view's temporary filters is what the non-activity branch of
	    // onCreateView reads back through getZcFiltersTemp.
	    zcView.setZcFiltersTemp(zcFilters);
	}
	
	private void changeDoneAndCancelTextView() {
		doneTextView.setText(getString(R.string.Apply));
		cancelTextView.setText(getString(R.string.ui_label_cancel));
	}
	
}
