/*
 * Hosts a two-tab screen where the user either sets per-column search conditions or picks filter
 * values for the current view, swapping a MultiSearchFragment and a FilterRecordsFragment in one
 * container and recoloring the tab shapes to mark the active tab. onSuccessClick copies conditions
 * and selections from the view's temporary column and filter lists onto its real ones, builds
 * readable criteria text from the result, stores that text in a per-view history table and closes
 * with RESULT_OK. onCancelClick and onBackPressed instead leave without applying, clearing the
 * temporary lists. A history button, added as a separate overlay window, opens
 * SearchFilterHistoryActivity, and a confirmed pick there runs onSuccessClick again.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCRecordsDBHelper;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * This activity is for filtering and multi search for records
 */
public class SearchFilterActivity extends ZCActionBarActivity {

	/**
	 * Which tab is active: true means MultiSearchFragment is shown, false means
	 * FilterRecordsFragment; each tab click handler acts only when it switches away from the
	 * current value.
	 */
	private boolean isSearchSelected = true;
	
    /**
     * Reassigned in onSuccessClick to the view's temporary column list before it is read, so the
     * list kept here is what that method takes conditions from.
     */
    private List<ZCColumn> zcColumns = new ArrayList<ZCColumn>();
    
    private MultiSearchFieldSelectAdapter fieldSelectAdapter = null;
    private MultiSearchConditionSelectAdapter conditionSelectAdapter = null;

    /**
     * The two tab backgrounds and the rounded shape layer inside each; changing a shape's fill
     * color is how a tab is marked selected or unselected.
     */
    private LayerDrawable searchDrawble,filterDrawble;
    private GradientDrawable searchShape,filterShape;

    private RelativeLayout searchParentLayout,filterParentLayout; 
    private LinearLayout searchLayout,filterLayout;
    
    private ProximaNovaTextView doneTextView;
    private ProximaNovaTextView cancelTextView;
    private ProximaNovaTextView searchTextView,filterTextView;
    private List<LinearLayout> searchList = new ArrayList<LinearLayout>();

    /**
     * A selected tab gets a white fill with black text and an unselected tab a blue fill with
     * white text.
     */
    private int selectedBgColor = Color.parseColor("#FFFFFF");
    private int selectedTextColor = Color.parseColor("#000000");

    /**
     * Not final: changeToOfflineActionBar sets it to black, so every later unselected-tab recolor
     * uses black.
     */
    private int bgColor = Color.parseColor("#3C57AF");
    private int textColor = Color.parseColor("#FFFFFF");

	/**
	 * Fixed at true here, so onCreate takes the branch that hides the action bar and uses the
	 * Done, Cancel and history views from the activity layout.
	 */
	private boolean isClassic = true;
	private LinearLayout historyAndDoneLayout;
	private LinearLayout refreshAndCancelLayout;
	private FloatingActionButton rightLowerButton;
    /**
     * True after onCreate loads the first fragment, set false by a tab click just before it swaps
     * fragments; readable and writable through the public getter and setter below.
     */
    private boolean isFromActivity;
	private ZOHOUser zohoUser;
	/**
	 * Request code for SearchFilterHistoryActivity, which onActivityResult matches on.
	 */
	private static final int REQUEST_CODE_HISTORY = 0;
	/**
	 * History record's position
	 */
	private int selectedPosition = -1;
	
	/**
	 * Builds the screen in order: the overlay history button, the tab bar views, the first
	 * fragment, whether the filter tab is shown, the Done and Cancel labels, and the tab click
	 * handlers that swap fragments.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null){
			zohoUser = savedInstanceState.getParcelable("ZOHOUSER");
		}
		zohoUser = getIntent().getParcelableExtra("ZOHOUSER");
		setContentView(R.layout.activity_search_filter_layout);
		if(MobileUtil.getIsStandAloneApp()){
			getSupportActionBar().setDisplayShowHomeEnabled(false);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setElevation(0);
		// The button's content view sits centered in a wrap-content frame with the same margin,
		// read from a dimension resource, on all four sides.
		View floatingView = getLayoutInflater().inflate(R.layout.layout_for_floating_button,null);
		FrameLayout.LayoutParams params = new 
			FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		int margin = getResources().getDimensionPixelSize(R.dimen.floating_button_content_margin_search_filter_layout);
		params.setMargins(margin, margin, margin, margin);
		// The button is built as a system overlay window rather than inside this layout, which is
		// why its visibility is toggled by hand in onResume, onPause and onDestroy, and why
		// onDestroy takes it off the window.
		WindowManager.LayoutParams uperParams = FloatingActionButton.Builder.getDefaultSystemWindowParams(SearchFilterActivity.this);
		rightLowerButton = new FloatingActionButton.Builder(this)
		.setContentView(floatingView, params).setSystemOverlay(true)
		.setLayoutParams(uperParams).build();
		// The shared floating-button layout is reduced to the blue circle with a white history
		// icon; the progress and restart views are hidden.
		rightLowerButton.findViewById(R.id.progressBarFloatingBtn).setVisibility(View.GONE);
		RelativeLayout imageFlotingBtnLayout = (RelativeLayout) rightLowerButton.findViewById(R.id.imageViewFloatingBtn);
		imageFlotingBtnLayout.setVisibility(View.VISIBLE);
		imageFlotingBtnLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.circle_drawable_blue_bg));
		rightLowerButton.findViewById(R.id.imageViewFloatingBtnRestart).setVisibility(View.GONE);
		ImageView overflowIcon = (ImageView) rightLowerButton.findViewById(R.id.tickImgFloatingBtn);
		overflowIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_history));
		overflowIcon.setColorFilter(Color.WHITE);
		overflowIcon.setVisibility(View.VISIBLE);
		rightLowerButton.setVisibility(View.VISIBLE);
		// Opens the history list with selectedPosition, which starts at -1, as the
		// HISTORY_POSITION extra; the result returns through onActivityResult.
		rightLowerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchFilterActivity.this, SearchFilterHistoryActivity.class);
				intent.putExtra("HISTORY_POSITION", selectedPosition);
				startActivityForResult(intent, REQUEST_CODE_HISTORY);
			}
		});
		View tabView;
		// With isClassic true this branch is skipped; the classic branch hides the action bar and
		// finds Done and Cancel in the activity layout rather than in a custom action-bar view.
		if(!isClassic){
			View v = getLayoutInflater().inflate(R.layout.actionbar_layout_search_filter, null);
			ProximaNovaTextView titleTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarTitleReportListing);
			titleTextView.setText(ZOHOCreator.getCurrentView().getComponentName());
			getSupportActionBar().setCustomView(v);
			tabView = findViewById(R.id.tab_layout);
			doneTextView = (ProximaNovaTextView) v.findViewById(R.id.actionBarDoneButton);
			cancelTextView = (ProximaNovaTextView) v.findViewById(R.id.actionbarCancelButton);
		} else {
			getSupportActionBar().hide();
			tabView = findViewById(R.id.tab_layout);
			doneTextView = (ProximaNovaTextView) findViewById(R.id.actionBarDoneButton);
			cancelTextView = (ProximaNovaTextView) findViewById(R.id.actionbarCancelButton);
		}
		
    	// Must run before setupFragmentForLoad, so that bgColor is already black when the
    	// unselected tab is painted for an offline view.
    	if(ZOHOCreator.getCurrentView().isShowingOfflineView()){
    		changeToOfflineActionBar(tabView);
    	}
		searchParentLayout= (RelativeLayout)tabView.findViewById(R.id.btnSearch);
		searchLayout  = (LinearLayout) tabView.findViewById(R.id.btn_search);
		searchTextView = (ProximaNovaTextView) tabView.findViewById(R.id.txtSearch);
		// The tab backgrounds must be LayerDrawables or these casts throw; findDrawableByLayerId
		// gives null when the layer id is missing, which is why every recolor checks the shape for
		// null.
		searchDrawble = (LayerDrawable)searchParentLayout.getBackground();
        searchShape = (GradientDrawable) searchDrawble.findDrawableByLayerId(R.id.left_round_corner_without_shadow);
        
        filterParentLayout= (RelativeLayout)tabView.findViewById(R.id.btnFilter);
		filterLayout  = (LinearLayout) tabView.findViewById(R.id.btn_filter);
		filterTextView = (ProximaNovaTextView) tabView.findViewById(R.id.txtFilter);
		filterDrawble = (LayerDrawable)filterParentLayout.getBackground();
        filterShape = (GradientDrawable) filterDrawble.findDrawableByLayerId(R.id.right_round_corner_without_shadow);
        
        historyAndDoneLayout = (LinearLayout) tabView.findViewById(R.id.btnRightEnd);
        refreshAndCancelLayout = (LinearLayout) tabView.findViewById(R.id.btnLeftEnd);
		// Classic mode hides the image-style history and reset buttons and makes the history text
		// row open the same history screen as the overlay button.
		if(isClassic ){
			tabView.findViewById(R.id.btnRight_history_img).setVisibility(View.GONE);
			tabView.findViewById(R.id.btnLeft_reset_img).setVisibility(View.GONE);
			LinearLayout historyLayout = (LinearLayout) findViewById(R.id.historyTextLinearLayout);
			historyLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(SearchFilterActivity.this, SearchFilterHistoryActivity.class);
					intent.putExtra("HISTORY_POSITION", selectedPosition);
					startActivityForResult(intent, REQUEST_CODE_HISTORY);
				}
			});
		} else {
			tabView.findViewById(R.id.actionBarDoneButton).setVisibility(View.GONE);
			tabView.findViewById(R.id.actionbarCancelButton).setVisibility(View.GONE);
			tabView.findViewById(R.id.historyTextview).setVisibility(View.GONE);
			 
		}
        // Marks the first fragment as loaded by the activity itself; the tab handlers clear this
        // flag before they swap.
        this.isFromActivity=true;
		// The caller chooses the starting tab with the isSearch extra, search by default; it must
		// be read before setupFragmentForLoad, which branches on it.
		isSearchSelected = getIntent().getBooleanExtra("isSearch", true);
		setupFragmentForLoad();
		/*
		 * Check whether filter layout need to hide or not 
		*/
		if(ZOHOCreator.getCurrentView().getFilters().size() == 0){
			// With no filters the filter tab is hidden, and the lone search tab is drawn with the
			// unselected fill and text colors and, on API 21 and up, no stroke.
			filterParentLayout.setVisibility(View.GONE);
			if(android.os.Build.VERSION.SDK_INT >= 21){
	        	searchShape.setStroke(0,null);
			}
			if (searchShape != null)
	        {
	            searchShape.setColor(bgColor);
	            searchTextView.setTextColor(textColor);
	        }
		} else{
			filterParentLayout.setVisibility(View.VISIBLE);
		}

		// Sets the Done and Cancel labels: if any real column already has a condition or any
		// filter value is selected, they get the ui_label_remove and ui_label_close strings
		// instead of their layout text.
		boolean conditionExisit = false;
		// A local list that hides the field of the same name; it reads the view's real columns,
		// not the field.
		List<ZCColumn> zcColumns = ZOHOCreator.getCurrentView().getColumns();
		for(int i=0;i<zcColumns.size();i++){
			if(zcColumns.get(i).getCondition() != null){
				conditionExisit = true;
				break;
			}
		}
		if(!conditionExisit){
			List<ZCFilter> filters = ZOHOCreator.getCurrentView().getFilters();
			for(ZCFilter filter : filters){
				List<ZCFilterValue> filterValues = filter.getValues();
				for(ZCFilterValue filterValue : filterValues){
					if(filterValue.isSelected()){
						conditionExisit = true;
						break;
					}
				}
			}
		}
		if(conditionExisit){
			doneTextView.setText(getString(R.string.ui_label_remove));
			cancelTextView.setText(getString(R.string.ui_label_close));
		} 
		// Switching to search assumes the shown fragment is a FilterRecordsFragment and calls its
		// callSuccessMethod while it still exists, then replaces it with a new MultiSearchFragment
		// and swaps the tab colors.
		searchLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isSearchSelected){
	                isFromActivity = false;
	                FragmentManager fm = getSupportFragmentManager();
	                FilterRecordsFragment fragment = (FilterRecordsFragment) fm.findFragmentById(R.id.fragment_place);
	                fragment.callSuccessMethod();
					isSearchSelected = true;
					Fragment fr = new MultiSearchFragment();
					FragmentManager fm1 = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm1.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_place, fr);
					fragmentTransaction.commit();
	                if (searchShape != null)
	                {
	                    searchShape.setColor(selectedBgColor);
	                    searchTextView.setTextColor(selectedTextColor);
	                }
	                if (filterShape != null)
	                {
	                	filterShape.setColor(bgColor);
	                	filterTextView.setTextColor(textColor);
	                }
				}
			}
		});
		// Mirrors the search handler: doSearch runs on the outgoing MultiSearchFragment, the soft
		// keyboard is hidden when some view has focus, then a new FilterRecordsFragment replaces
		// it and the tab colors swap.
		filterLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isSearchSelected){
	                isFromActivity = false;
	                FragmentManager fm = getSupportFragmentManager();
	                MultiSearchFragment fragment = (MultiSearchFragment) fm.findFragmentById(R.id.fragment_place);
	                fragment.doSearch();
					isSearchSelected = false;
					if(getCurrentFocus() != null){
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
					}
					Fragment fr = new FilterRecordsFragment();
					FragmentManager fm1 = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fm1.beginTransaction();
					fragmentTransaction.replace(R.id.fragment_place, fr);
					fragmentTransaction.commit();
					if (filterShape != null)
					{
					    filterShape.setColor(selectedBgColor);
					    filterTextView.setTextColor(selectedTextColor);
					}
					if (searchShape != null)
					{
						searchShape.setColor(bgColor);
						searchTextView.setTextColor(textColor);
					}
				}
			}
		});
		
	}

	/**
	 * Uses replace on fragment_place, so a fragment already there is swapped out rather than
	 * stacked, then paints the chosen tab white with black text and the other with bgColor and
	 * textColor.
	 */
	private void setupFragmentForLoad(){
		if(isSearchSelected){
			Fragment fr = new MultiSearchFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_place, fr);
			fragmentTransaction.commit();
            if (searchShape != null)
            {
                searchShape.setColor(selectedBgColor);
                searchTextView.setTextColor(selectedTextColor);
            }
			if (filterShape != null)
		    {
		    	filterShape.setColor(bgColor);
		    	filterTextView.setTextColor(textColor);
		    }
		} else {
			Fragment fr = new FilterRecordsFragment();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_place, fr);
			fragmentTransaction.commit();
			if (filterShape != null)
		    {
		        filterShape.setColor(selectedBgColor);
		        filterTextView.setTextColor(selectedTextColor);
		    }
			if (searchShape != null)
	        {
	            searchShape.setColor(bgColor);
	            searchTextView.setTextColor(textColor);
	        }
		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same ZOHOUSER key that onCreate reads from the saved state.
		outState.putParcelable("ZOHOUSER", zohoUser);
	}
	
    /**
     * Keeps the given reference without copying; onSuccessClick overwrites it with the view's
     * temporary columns before reading it.
     */
    public void setZcColumns(List<ZCColumn> zcColumns) {
	    this.zcColumns = zcColumns;
    }


    /**
     * Calling setResult and finish first only schedules closing, so everything below still runs
     * before the activity goes away.
     */
    public void onSuccessClick() {


        List<ZCColumn> newZCColoumns = ZOHOCreator.getCurrentView().getColumns();
        zcColumns = ZOHOCreator.getCurrentView().getZcColumnsTemp();

        List<ZCFilter> newZCFiltersTemp = ZOHOCreator.getCurrentView().getZcFiltersTemp();
        
        setResult(RESULT_OK);
        finish();
        // Sub-form columns are dropped from the real list, stepping the index back after each
        // removal so the next element is not skipped; conditions are then copied by position, so
        // the temporary list must hold at least as many columns in the same order. Example: real
        // [A, SUB, B] becomes [A, B] and takes the conditions of temp[0] and temp[1].
        if(zcColumns.size() >0 ){
			
	        int i=0;
	        /*
	         * Remove subform type fields from list
	         */
	        for(int m=0;m<newZCColoumns.size();m++){
	        	if(newZCColoumns.get(m).getType() == FieldType.SUB_FORM){
	        		newZCColoumns.remove(m);
	        		m--;
	        	}
	        }
	        for(i=0;i<newZCColoumns.size();i++){
	        	newZCColoumns.get(i).setCondition(zcColumns.get(i).getCondition());
	        }
        }

		List<ZCFilter> newZCFilters = ZOHOCreator.getCurrentView().getFilters();
		// Selections are copied by matching filter and value indexes, so the temporary filters
		// must mirror the real ones in count and order; an empty temporary list leaves the real
		// selections as they were.
		if(newZCFiltersTemp.size()>0 ){
			int i,j;
			for(i=0;i<newZCFilters.size();i++){
				List<ZCFilterValue> zcFilVal = newZCFilters.get(i).getValues();
				for(j=0;j<zcFilVal.size();j++){
				if(newZCFiltersTemp.get(i).getValues().get(j).isSelected() == true){
					zcFilVal.get(j).setSelected(true);
				} else {
					zcFilVal.get(j).setSelected(false);
				}
				}
			}
		}

		ZCRecordsDBHelper recordsDBHelper = ZOHOCreator.getRecordDBHelper();
        List<ZCFilter> filters = ZOHOCreator.getCurrentView().getFilters();
        // filterStrToUpdate builds the readable criteria text saved to history, while filterBuff,
        // params and searchParams collect the same choices as name/value strings.
        StringBuffer filterStrToUpdate = new StringBuffer();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        
    	StringBuffer filterBuff = new StringBuffer();
        List<NameValuePair> searchParams = new ArrayList<NameValuePair>();
        String filterCriteria = "";
        String searchCriteria = "";
        if(filters.size() > 0){
        	// Groups selected values by filter link name: filterMap keeps each getValue and
        	// dBfilterMap each display value, both added in the same order, so index i of the two
        	// lists names the same choice.
        	HashMap<String, List<String>> filterMap = new HashMap<String, List<String>>();
        	HashMap<String, List<String>> dBfilterMap = new HashMap<String, List<String>>();
        	int i,j;
        	for(i=0; i<filters.size();i++){
        		ZCFilter filter = filters.get(i);
        		List<ZCFilterValue> filterValues = filter.getValues();
        		for(j=0;j<filterValues.size();j++){
        			ZCFilterValue filterValue = filterValues.get(j);
        			if(filterValue.isSelected()){
        				String filterLinkName = filter.getFilterLinkName();
        				List<String> valueList = filterMap.get(filterLinkName);
        				List<String> dbValueList = dBfilterMap.get(filterLinkName);
        				if(valueList == null){
        					valueList = new ArrayList<String>();
                			dbValueList = new ArrayList<String>();
        					filterMap.put(filterLinkName, valueList);
        					dBfilterMap.put(filterLinkName, dbValueList);
        				}
            			dbValueList.add(filterValue.getDisplayValue());
        				valueList.add(filterValue.getValue());
        			}
        		}
        	}
        	// Each selected filter adds a readable line such as Stage is "New,Won" and a
        	// filterBuff entry such as stage:new@zohocomma@won; the values are joined by
        	// @zohocomma@ and each entry ends with a semicolon. HashMap iteration gives the
        	// entries no fixed order.
        	for (Map.Entry<String, List<String>> entry : filterMap.entrySet()) {
        	    String filterLinkName = entry.getKey();
        	    for(i=0; i<filters.size();i++){
            		ZCFilter filter = filters.get(i);
            		if(filterLinkName.equals(filter.getFilterLinkName())){
            			filterStrToUpdate.append(filter.getFilterName());
            			filterStrToUpdate.append(" is \"");
            			break;
            		}
            	}
        		List<String> valueList = entry.getValue();
    			List<String> dBValueList = dBfilterMap.get(filterLinkName);
    			filterBuff.append(filterLinkName);
    			filterBuff.append(":");
        	    for(i=0;i<valueList.size();i++){
        	    	String value = valueList.get(i);
        			filterStrToUpdate.append(dBValueList.get(i));
        	    	filterBuff.append(value);
        	    	if(i != valueList.size()-1){
        	    		filterStrToUpdate.append(",");
        	    		filterBuff.append("@zohocomma@");
        	    	}
        	    }
    	    	filterStrToUpdate.append("\"\n");
    			filterBuff.append(";");
        	}
        	// Runs only when some value was selected: the last newline is cut and the buffer is
        	// reset, so the search text below starts empty.
        	if(filterMap.size() > 0){
        		filterCriteria = filterStrToUpdate.toString();
        		/*
        		 * Remove the trailing new line
        		 */
        		filterCriteria = filterCriteria.substring(0, filterCriteria.length()-1);
        		filterStrToUpdate = new StringBuffer();
        	}
        }
        if(filterBuff.length() > 0){
			params.add(new BasicNameValuePair("filterVal", filterBuff.toString()));
        }
		// Each column with a condition adds a readable line with a tab between its display name
		// and the operator, plus pairs: searchCrit=true once before the first, fieldName=value
		// unless the operator takes no value, and fieldName_op=operator. Decision check boxes show
		// only the quoted operator after is.
		boolean onceForSearch = false;
        for(int i=0; i<zcColumns.size();i++){
        	ZCColumn column = zcColumns.get(i);
        	String fieldName = column.getFieldName();
        	ZCCondition condition = column.getCondition();
        	if(condition != null){
        		if(column.getType().equals(FieldType.DECISION_CHECK_BOX)){
        			filterStrToUpdate.append(column.getDisplayName()+"\tis \""+condition.getOperatorString()+"\"\n");
        		} else {
        			filterStrToUpdate.append(column.getDisplayName()+"\t"+condition.getOperatorString());
        			if(!ZCCondition.isDateFieldWithoutValues(condition.getOperator())) {
        				filterStrToUpdate.append(" \""+condition.getValue()+"\"\n");
        			} else{
        				//this is required since new line char is removed from single word
        				filterStrToUpdate.append("\n");
        			}
        		} 
    			if(!onceForSearch){
    				onceForSearch = true;
    				searchParams.add(new BasicNameValuePair("searchCrit", "true"));
    			}
    	    	if(!ZCCondition.isDateFieldWithoutValues(condition.getOperator())) {
        			searchParams.add(new BasicNameValuePair(fieldName,condition.getValue()));
    			}
        		searchParams.add(new BasicNameValuePair(fieldName+"_op",""+condition.getOperator()));
        	}
        }
        // searchParams is non-empty exactly when some column has a condition, because each such
        // column adds at least its _op pair, so searchCriteria is set only then, with its trailing
        // newline cut.
        if(searchParams.size() > 0){
			params.addAll(searchParams);
			searchCriteria = filterStrToUpdate.toString();
    		searchCriteria = searchCriteria.substring(0, searchCriteria.length()-1);
        }
        // Timestamp saved with the history entry: two-digit day, short month name, four-digit year
        // and 24-hour time, using the default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
        Date date = new Date();
	    
	
	    // History is written only when search or filter text exists; it is keyed by the view's app
	    // link name, owner and component link name. A stored entry whose search and filter text
	    // both equal the new ones is deleted before the new entry is inserted with the timestamp.
	    if((!(searchCriteria == null || searchCriteria.isEmpty()) || (!(filterCriteria == null || filterCriteria.isEmpty())))){
			HashMap<Integer, HashMap<String, String>> historyViews = recordsDBHelper.getSearchFilterHistoryInTable(ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getComponentLinkName());
			for(int i = 0; i < historyViews.size(); i++)
			{
				HashMap<String, String> historyDetails = historyViews.get(i);
				if(historyDetails.get("SEARCH_CRITERIA").equals(searchCriteria) && historyDetails.get("FILTER_CRITERIA").equals(filterCriteria))
				{
					recordsDBHelper.deleteOldEntry(historyDetails);
					historyViews.remove(i);
				}
			}
		    recordsDBHelper.insertSearchFilterHistoryInTable(ZOHOCreator.getCurrentView().getAppLinkName(), ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getComponentLinkName(),searchCriteria, filterCriteria, dateFormat.format(date));
		
	    }
    }

   public boolean isFromActivity() {
		return isFromActivity;
	}

	public void setFromActivity(boolean isFromActivity) {
		this.isFromActivity = isFromActivity;
	}

	/**
	 * The overlay button is shown again 100 ms after resuming, the app-wide floating button is
	 * hidden through MobileUtil, and an offline view gets its tab bar recolored black on each
	 * resume.
	 */
	@Override
	public void onResume() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rightLowerButton.setVisibility(View.VISIBLE);
				
			}
		}, 100);
		super.onResume();
		MobileUtil.showHideFloatingButton(false);
		if(ZOHOCreator.getCurrentView() != null && ZOHOCreator.getCurrentView().isShowingOfflineView()){
			View tabView = findViewById(R.id.tab_layout);
			if(tabView != null){
				changeToOfflineActionBar(tabView);
			}
		}
	}
	/**
	 * A history pick returning RESULT_OK is applied through onSuccessClick and closes this screen
	 * with RESULT_OK; any other result from the history screen only makes the search fragment,
	 * when it is the one shown, update its reset button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_HISTORY){
			onSuccessClick();
			setResult(RESULT_OK);
			finish();
		}
		else if(requestCode == REQUEST_CODE_HISTORY)
		{
		    FragmentManager fm = getSupportFragmentManager();
		    if(fm.findFragmentById(R.id.fragment_place) instanceof MultiSearchFragment)
		    {
		        MultiSearchFragment fragment = (MultiSearchFragment) fm.findFragmentById(R.id.fragment_place);
                fragment.changeResetButtonVisibilty();
		    }
		}
	}
    /**
     * With no criteria on the view and both temporary lists empty the screen just closes.
     * Otherwise a dialog asks to clear; its positive button removes every real column condition
     * and filter selection, empties both temporary lists and closes with RESULT_OK if criteria had
     * existed, else RESULT_CANCELED.
     */
    public void onCancelClick() {
    	/*
    	 * To check whether filter is exist or not in previous state
    	 */
       final ZCView zcView = ZOHOCreator.getCurrentView();
	   // Column conditions are judged on getCopiedColumnsList, while the positive button below
	   // clears conditions on getColumns.
	   List<ZCColumn> zcColumns = ZOHOCreator.getCurrentView().getCopiedColumnsList();
		List<ZCFilter> filters = ZOHOCreator.getCurrentView().getFilters();
		final boolean conditionExisit = isConditionExist(zcColumns, filters);
		if(conditionExisit || zcView.getZcColumnsTemp().size() != 0 || zcView.getZcFiltersTemp().size() != 0){
			View positiveButton = MobileUtil.showAlertDialogWithPositiveAndNegativeButtons(this, "", getResources().getString(R.string.search_filter_cancel_alert), getResources().getString(R.string.ui_label_clear)).findViewById(R.id.containerpositivebtnDialogMessage);
			positiveButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					List<ZCColumn> originalColumns = zcView.getColumns();
					for(int i=0; i<originalColumns.size();i++){
						originalColumns.get(i).setCondition(null);
					}
					List<ZCFilter> filters = ZOHOCreator.getCurrentView().getFilters();
					for(ZCFilter filter : filters){
						List<ZCFilterValue> filterValues = filter.getValues();
						for(ZCFilterValue filterValue : filterValues){
							filterValue.setSelected(false);
						}
					}
					if(conditionExisit){
						setResult(RESULT_OK);
					} else {
						setResult(RESULT_CANCELED);
					}
					zcView.getZcColumnsTemp().clear();
					zcView.getZcFiltersTemp().clear();
					finish();
				}
			});
		} else {
			finish();
		}
	}
	/**
	 * 
	 * @param zcColumns gets list of ZCColumn
	 * @param filters gets list of ZCFilter
	 * @return Check whether column or filter field is exist or not
	 */
	private boolean isConditionExist(List<ZCColumn> zcColumns,List<ZCFilter> filters){
		boolean conditionExisit = false;
		for(int i=0;i<zcColumns.size();i++){
			if(zcColumns.get(i).getCondition() != null){
				conditionExisit = true;
				break;
			}
		}
		if(!conditionExisit){
			for(ZCFilter filter : filters){
				List<ZCFilterValue> filterValues = filter.getValues();
				for(ZCFilterValue filterValue : filterValues){
					if(filterValue.isSelected()){
						conditionExisit = true;
						break;
					}
				}
			}
		} 
		return conditionExisit;
	}
	/**
	 * Back closes the screen and drops the pending temporary columns and filters while the real
	 * ones stay as they are; the clearing still runs because super.onBackPressed only schedules
	 * the finish.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ZCView zcView = ZOHOCreator.getCurrentView();
		zcView.getZcColumnsTemp().clear();
		zcView.getZcFiltersTemp().clear();
	}
	/**
	 * 
	 * @param tabView 
	 * Change to offline mode
	 */
	void changeToOfflineActionBar(View tabView){
		// The tab bar's header layer may be absent, hence the null check; bgColor turns black
		// either way, so later unselected tabs are painted black.
		GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable)tabView.getBackground()).findDrawableByLayerId(R.id.header_tab_search_filter_item);
		if(gradientDrawable != null){
			gradientDrawable.setColor(Color.BLACK);
		}
		bgColor = Color.BLACK;
	}

	/**
	 * Hides the overlay button 100 ms after pausing; onResume shows it again after the same delay.
	 */
	@Override
	public void onPause() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rightLowerButton.setVisibility(View.GONE);
			}
		}, 100);
		super.onPause();
	}

	/**
	 * The delayed hide is posted first, while the overlay view is taken off the window manager at
	 * once, before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rightLowerButton.setVisibility(View.GONE);
			}
		}, 100);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(rightLowerButton);
		super.onDestroy();
	}

	/**
	 * Shows the overlay button after 300 ms, a longer delay than the lifecycle hooks use; public
	 * so code outside the activity can call it.
	 */
	public void showRightLowerButton(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rightLowerButton.setVisibility(View.VISIBLE);
			}
		}, 300);
	}

	/**
	 * Hides the overlay button after the same 300 ms delay as showRightLowerButton.
	 */
	public void hideRightLowerButton(){
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				rightLowerButton.setVisibility(View.GONE);
			}
		}, 300);
	}
}
