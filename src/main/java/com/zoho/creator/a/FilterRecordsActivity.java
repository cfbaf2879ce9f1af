/*
 * Shows the current view's filters as a checkable list and, on confirm, writes the user's choices
 * back into the filter values' selected flags. onCreate builds a custom action bar and binds a
 * FilterArrayAdapter over the view's filters, and row taps only toggle the adapter's checked
 * state. The filter values change only when the confirm menu item is chosen: every value's
 * selected flag is cleared, then set again for the adapter's checked items, and RESULT_OK is
 * returned. Cancel returns RESULT_CANCELED and leaves the values as they were.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.List;

@SuppressLint("NewApi")
public class FilterRecordsActivity extends ZCActionBarActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_filter_records);
    MobileUtil.setToolbarBackground(this, getSupportActionBar());
    if(MobileUtil.getIsStandAloneApp()) {
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    }
   
   final ZCView zcView = ZOHOCreator.getCurrentView();
   // With no current view there is nothing to list, so the activity closes; finish does not end
   // onCreate, but the else branch skips all the setup that needs the view.
   if(zcView==null)
   {
     finish();
   }
   else
   {
     getSupportActionBar().setDisplayHomeAsUpEnabled(false);
     getSupportActionBar().setDisplayShowHomeEnabled(false);
     getSupportActionBar().setDisplayShowCustomEnabled(true);
     getSupportActionBar().setDisplayShowTitleEnabled(false);
     getSupportActionBar().setDisplayUseLogoEnabled(false);
     getSupportActionBar().setDisplayShowHomeEnabled(false);
     getSupportActionBar().setElevation(0);
     // The offline background is applied only when the view is showing offline data; otherwise the
     // toolbar background set above stays.
     if(zcView.isShowingOfflineView()) {
     	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
     }
     LayoutInflater inflator = LayoutInflater.from(this);
	 View v = inflator.inflate(R.layout.actionbar_layout_reportslisting, null);
	 ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
	 titleTextView.setText(getResources().getString(R.string.recordlisting_label_filter));
	 getSupportActionBar().setCustomView(v);
     final List<ZCFilter> zcFilters = zcView.getFilters();
     final FilterArrayAdapter filterAdap = new FilterArrayAdapter(FilterRecordsActivity.this, zcFilters);
     final ListView listViewFilter = (ListView) findViewById(R.id.filterlistview);
     listViewFilter.setAdapter(filterAdap);
     listViewFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() 
     {
   
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        {
          // Only the adapter's checked state changes here; the filter values themselves stay
          // untouched until the confirm item is chosen.
          filterAdap.toggleChecked(position);
        
        }
      });
    }
  }
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.filter_records, menu);
    return true;
  }

  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;
		switch(item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				flag = true;
				break;
			case R.id.menu_cancel:
				// Cancel returns without touching any filter value, so earlier selections survive.
				setResult(RESULT_CANCELED);
		        finish();
		        flag = true;
				break;
			case R.id.menu_option:
				final ZCView zcView = ZOHOCreator.getCurrentView();
			    final List<ZCFilter> zcFilters = zcView.getFilters();
			    // Clearing every value first makes unchecked rows end up unselected; e.g. with
			    // values A and B selected before and only B checked now, A is cleared here and
			    // only B is set again below.
			    for(int i=0; i<zcFilters.size(); i++)
			    {
			      List<ZCFilterValue> zcFilVal = zcFilters.get(i).getValues();
			      for(int j=0; j<zcFilVal.size(); j++)
			      {
			        zcFilVal.get(j).setSelected(false);
			      }
			    }
			    
			    ListView listViewFilter = (ListView) findViewById(R.id.filterlistview);
			    // This is the adapter attached in onCreate, so its checked items reflect the taps
			    // made on this screen.
			    FilterArrayAdapter filterAdap = (FilterArrayAdapter) listViewFilter.getAdapter();
			    List<ZCFilterValue> selectedFilVals = filterAdap.getCheckedItems();
			    for(int i=0; i<selectedFilVals.size(); i++)
			    {
			      selectedFilVals.get(i).setSelected(true);
			    }
			    setResult(RESULT_OK);
          finish();
          flag = true;
				break;
			default:
				flag = super.onOptionsItemSelected(item);
				break;
		}
		return flag;
	}
  
  @Override
  public void onResume()
  {
    super.onResume();
  	// Re-applies the offline action bar background each time the activity returns to the
  	// foreground, guarded against there being no current view.
  	if(ZOHOCreator.getCurrentView() != null) {
	    if(ZOHOCreator.getCurrentView().isShowingOfflineView()) {
	    	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg_offline));
	    }
  	}
  }
}
