/*
 * Builds list rows that show saved search and filter criteria, and keeps a single selected row
 * that the action bar's Done button reflects. Each string in viewsCriteriaList is parsed as an
 * integer key into historyViews, whose map holds the raw "SEARCH_CRITERIA" and "FILTER_CRITERIA"
 * text. getView renders each row through defaultMethodForHistoryLayout, which turns that text into
 * two HTML labels. newMethodForHistoryLayout instead lays criteria out as icon-and-text pieces
 * that wrap across horizontal rows, sharing totalWidth, currentIndex, listItemHorizonatal and
 * isNewViewToAdd with setLayoutsWithMeasurements. Selection lives in chkFilVals, keyed by
 * position, seeded in init from the launching intent and changed by toggleChecked.
 */
package com.zoho.creator.a;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class AdapterForSearchFilterHistory extends ArrayAdapter<String>{
	private List<String> viewsCriteriaList;
	private Context context;
	private LinearLayout listItemHorizonatal;
	private LinearLayout listItemLayout;
	/**
	 * Maps the integer parsed from each list string to that entry's criteria map, read with keys
	 * SEARCH_CRITERIA and FILTER_CRITERIA; the constructor replaces this empty map with its
	 * argument.
	 */
	HashMap<Integer,HashMap<String,String>> historyViews = new HashMap<Integer,HashMap<String,String>>();
	/**
	 * Loop index of the piece being placed, kept as a field because setLayoutsWithMeasurements
	 * decrements it so the caller's loop retries the same item on a new row.
	 */
	private int currentIndex;
	private LayoutInflater inflater;
	private int listViewItemWidth;
	/**
	 * Selection flag per position 0..historyViews.size()-1; after init or toggleChecked at most
	 * one is true.
	 */
	private HashMap<Integer,Boolean> chkFilVals = new HashMap<Integer,Boolean>();
	private Display display;
	/**
	 * Pixels already used in listItemHorizonatal, compared with listViewItemWidth before each
	 * piece is added.
	 */
	private int totalWidth = 0;
	/**
	 * True when listItemHorizonatal holds pieces not yet attached to listItemLayout.
	 */
	private boolean isNewViewToAdd = false;
	private boolean isFilter = false;
	private boolean isImageNeeded = true;
	private boolean isAnyPositionSelected = false;
	/**
	 * The context must be an Activity, since init reads its intent and window manager, and when
	 * nothing is preselected it must be a ZCActionBarActivity whose custom action bar view has
	 * actionBarDoneButton.
	 */
	public AdapterForSearchFilterHistory(Context context,List<String> viewsCriteriaList,HashMap<Integer,HashMap<String,String>> viewDetails){
		super(context, 0,viewsCriteriaList);
		this.context = context;
		this.viewsCriteriaList = viewsCriteriaList;
		historyViews = viewDetails;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}
	
	private void init(){
		// -1 means the intent carried no HISTORY_POSITION; any value outside
		// 0..historyViews.size()-1 also selects nothing, because the loop only marks indices it
		// visits.
		int selectedPos = ((Activity)context).getIntent().getIntExtra("HISTORY_POSITION", -1);
		for (int i = 0; i < historyViews.size(); i++) {
			if (selectedPos!=-1&&i==selectedPos) {
				chkFilVals.put(i, true);
				isAnyPositionSelected = true;
			}else{
				chkFilVals.put(i, false);
			}
		}
		// With no entry selected, the Done button is recoloured and made unclickable.
		if (!isAnyPositionSelected) {
			ZCActionBarActivity activty = (ZCActionBarActivity)context;
			ProximaNovaTextView doneTextView = (ProximaNovaTextView) activty.getSupportActionBar().getCustomView().findViewById(R.id.actionBarDoneButton);
			doneTextView.setTextColor(Color.parseColor("#99FFFFFF"));
			doneTextView.setClickable(false);
		}
		display = ((Activity)context).getWindowManager()
				.getDefaultDisplay();
		// Width available to a wrapped row: the display width minus 54dp converted to pixels.
		listViewItemWidth = display.getWidth() - MobileUtil.dpToPx(54, context);
	}
	
	/**
	 * Single-choice toggle: tapping the selected position clears it, and tapping any other
	 * position selects it alone. E.g. with 2 selected, toggleChecked(2) leaves every flag false
	 * and disables Done, while toggleChecked(1) leaves only 1 true. A pos at or beyond
	 * historyViews.size() clears every flag.
	 */
	public void toggleChecked(int pos) {
		isAnyPositionSelected = false;
		for (int i = 0; i < historyViews.size(); i++) {
			if (i == pos) {
				if (chkFilVals.get(pos)) {
					chkFilVals.put(pos, false);
				}else{
					chkFilVals.put(pos, true);
					isAnyPositionSelected = true;
				}
			}else{
				chkFilVals.put(i, false);
			}
		}
		if (!isAnyPositionSelected) {
			ZCActionBarActivity activty = (ZCActionBarActivity)context;
			ProximaNovaTextView doneTextView = (ProximaNovaTextView) activty.getSupportActionBar().getCustomView().findViewById(R.id.actionBarDoneButton);
			doneTextView.setTextColor(Color.parseColor("#99FFFFFF"));
			doneTextView.setClickable(false);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return defaultMethodForHistoryLayout(convertView, position);
	}
	
	/**
	 * Builds a row as icon-plus-text pieces packed into horizontal rows inside list_item_vertical,
	 * starting a new row whenever the next piece would pass listViewItemWidth.
	 */
	private View newMethodForHistoryLayout(View convertView, int position){
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.list_item_search_history_view, null);
		}
		String viewName = viewsCriteriaList.get(position);
		// The row's list string must parse as an integer that is a key of historyViews; otherwise
		// parseInt throws or viewDetails is null.
		HashMap<String,String> viewDetails = historyViews.get(Integer.parseInt(viewName));
		String srchCrit = viewDetails.get("SEARCH_CRITERIA");
		String filterCrit = viewDetails.get("FILTER_CRITERIA");
		listItemLayout = (LinearLayout)view.findViewById(R.id.list_item_vertical);
		// Cleared because a recycled convertView still holds the previous row's pieces.
		listItemLayout.removeAllViews();
		LinearLayout checkBoxLayout = (LinearLayout)view.findViewById(R.id.checkBox_Layout);
		if (chkFilVals.get(position)) {
			checkBoxLayout.setVisibility(View.VISIBLE);
		}else{
			checkBoxLayout.setVisibility(View.GONE);
		}
		totalWidth = 0;
		listItemHorizonatal = getNewHorizontalLayout(listItemLayout);

		if(filterCrit!=null&&!filterCrit.isEmpty()){
			// Filter lines end in a closing quote before the newline, so this split also drops
			// that quote. E.g. Status is "Open,Closed" newline Type is "A" splits into Status is
			// "Open,Closed and Type is "A".
			String[] filterSeparated = filterCrit.split("\"\n");
			for(currentIndex = 0;currentIndex<filterSeparated.length;currentIndex++){
				isFilter = true;
				isImageNeeded = true;
				LinearLayout historyTextLayout = newHistoryLayout(isFilter, isImageNeeded);
				String filterValueString = filterSeparated[currentIndex];
				// Each piece must contain space, is, space, quote, or index 1 throws. The part
				// before it is the field name and the rest is comma-separated values, so Status is
				// "Open,Closed becomes <b>Status</b> Open Closed with a trailing space.
				String[] filterValueSeparated = filterValueString.split(" is \"");
				StringBuffer finalText = new StringBuffer();
				String filterLinkName = filterValueSeparated[0];
				String valueList = filterValueSeparated[1];
				valueList = valueList.replace("\"", "");
				String[] values = valueList.split(",");
				finalText.append("<b>"+filterLinkName+"</b> ");
				for (String value : values) {
					finalText.append(value+" ");
				}
				historyTextLayout = setLayoutsWithMeasurements(historyTextLayout, finalText);//This is where all the alignment checking happens
			}
		}
		
		if(srchCrit!=null&&!srchCrit.isEmpty()){
			// Each search line is a column display name, a tab, then operator and value. Only the
			// first current-view column whose display name matches is used, and a line matching no
			// column adds nothing.
			String[] searchSeparated = srchCrit.split("\n");
			for(currentIndex = 0;currentIndex<searchSeparated.length;currentIndex++){
				isFilter = false;
				isImageNeeded = true;
				LinearLayout historyTextLayout = newHistoryLayout(isFilter, isImageNeeded);
				String singleSearchCriteria = searchSeparated[currentIndex];
				for(ZCColumn column : ZOHOCreator.getCurrentView().getColumns()){
					String conditionValue = "";
					String conditionOperator = "";
					String[] singleSearchCriteriaSeparated = singleSearchCriteria.split("\t");
					String columnName = singleSearchCriteriaSeparated[0];
					if (!column.getDisplayName().equals(columnName)) {
						continue;
					}
					// For checkbox columns, the text after the tab loses its first "is " and all
					// quotes and is shown as the operator, with an empty value.
					if (column.getType().equals(FieldType.DECISION_CHECK_BOX)) {
						conditionOperator = singleSearchCriteriaSeparated[1];
						conditionOperator = conditionOperator.replaceFirst("is ", "");
						conditionOperator = conditionOperator.replace("\"", "");
					}else{
						String conditionOperatorAndValue = singleSearchCriteriaSeparated[1];
						// Other columns split at space-quote: the part before is the operator and
						// the part after, with quotes removed, is the value. Without a space-quote
						// the whole text is the value and the operator stays empty.
						if(conditionOperatorAndValue.contains(" \"")){
							String[] conditionSeparated = conditionOperatorAndValue.split(" \"");
							conditionOperator = conditionSeparated[0];
							conditionValue = conditionSeparated[1];
							conditionValue = conditionValue.replace("\"", "");
						}else{
							conditionValue = conditionOperatorAndValue;
						}
					}
					String text = "<b>"+columnName+"</b> "+conditionOperator+" "+conditionValue;
					historyTextLayout = setLayoutsWithMeasurements(historyTextLayout, new StringBuffer(text));//calling common method for alignment checking
					break;
				}
			}
		}
		// Attaches the last row if it holds pieces not yet added to list_item_vertical.
		if (isNewViewToAdd) {
			listItemLayout.addView(listItemHorizonatal);
			listItemHorizonatal = getNewHorizontalLayout(listItemLayout);
		}
		
		return view;
	}
	
	/**
	 * Renders a row as two HTML labels, one for filters and one for searches, and hides the
	 * wrapped container and any label whose criteria text is null or empty. The tick shows when
	 * chkFilVals marks this position.
	 */
	private View defaultMethodForHistoryLayout(View convertView, int position){
		View view = convertView;
		ProximaNovaTextView filterValue,filterByLabel,searchByLabel,searchValue;
		ImageView tickImageView;
		if(view == null){
			view = inflater.inflate(R.layout.list_item_search_history_view, null);
		}
		filterValue = (ProximaNovaTextView)view.findViewById(R.id.list_item_filter_content);
		filterByLabel = (ProximaNovaTextView)view.findViewById(R.id.list_item_filter_by_label);
		tickImageView = (ImageView)view.findViewById(R.id.tickImageView);
		searchByLabel = (ProximaNovaTextView)view.findViewById(R.id.list_item_search_by_label);
		searchValue = (ProximaNovaTextView)view.findViewById(R.id.list_item_search_content);
		
		filterValue.setVisibility(View.VISIBLE);
		filterByLabel.setVisibility(View.VISIBLE);
		searchByLabel.setVisibility(View.VISIBLE);
		searchValue.setVisibility(View.VISIBLE);
		listItemLayout = (LinearLayout)view.findViewById(R.id.list_item_vertical);
		listItemLayout.setVisibility(View.GONE);
		tickImageView.setColorFilter(Color.parseColor("#047CFF"));
		if(chkFilVals.get(position)){
			tickImageView.setVisibility(View.VISIBLE);
		}else{
			tickImageView.setVisibility(View.GONE);
		}
		String viewName = viewsCriteriaList.get(position);
		HashMap<String,String> viewDetails = historyViews.get(Integer.parseInt(viewName));
		String srchCrit = viewDetails.get("SEARCH_CRITERIA");
		String filterCrit = viewDetails.get("FILTER_CRITERIA");
		
		StringBuilder filterDisplayValue = new StringBuilder();
		StringBuilder searchDisplayValue = new StringBuilder();
		if(filterCrit!=null&&!filterCrit.isEmpty()){
			// Each piece gets a space after every comma and loses its quotes, and pieces are
			// joined by a grey "and". E.g. Status is "Open,Closed" newline Type is "A" shows
			// Status is Open, Closed and Type is A.
			String[] filterSeparated = filterCrit.split("\"\n");
			for(currentIndex = 0;currentIndex<filterSeparated.length;currentIndex++){
				filterSeparated[currentIndex] =filterSeparated[currentIndex].replace(",", ", "); 
				if(currentIndex!=filterSeparated.length-1){
					filterDisplayValue.append(filterSeparated[currentIndex].replace("\"", "")+" <font color='#707271'>and</font> ");
				}else{
					filterDisplayValue.append(filterSeparated[currentIndex].replace("\"", ""));
				}
			}
		}else{
			filterByLabel.setVisibility(View.GONE);
			filterValue.setVisibility(View.GONE);
		}

		if(srchCrit!=null&&!srchCrit.isEmpty()){
			String[] searchSeparated = srchCrit.split("\n");
			List<ZCColumn> zcColumns = ZOHOCreator.getCurrentView().getCopiedColumnsList();
			for(int i = 0;i<searchSeparated.length;i++){
				String singleSearchCriteria = searchSeparated[i];
				for(ZCColumn column : zcColumns){
					String conditionValue = "";
					String conditionOperator = "";
					String[] singleSearchCriteriaSeparated = singleSearchCriteria.split("\t");
					String columnName = singleSearchCriteriaSeparated[0];
					if (!column.getDisplayName().equals(columnName)) {
						continue;
					}
					if (column.getType().equals(FieldType.DECISION_CHECK_BOX)) {
						conditionOperator = singleSearchCriteriaSeparated[1];
						conditionOperator = conditionOperator.replaceFirst("is ", "");
						conditionOperator = conditionOperator.replace("\"", "");
					}else{
						String conditionOperatorAndValue = singleSearchCriteriaSeparated[1];
						if(conditionOperatorAndValue.contains(" \"")){
							// The operator is the text before the first quote, minus the space in
							// front of it. The value is read between that quote and the last
							// character only when the line ends in a quote; otherwise it stays
							// empty. E.g. equals "5" gives operator equals and value 5.
							int firstIndex = conditionOperatorAndValue.indexOf("\"");
							conditionOperator = conditionOperatorAndValue.substring(0, firstIndex-1);
							char lastChar = conditionOperatorAndValue.charAt(conditionOperatorAndValue.length()-1);
							if((""+lastChar).equals("\"")){
								conditionValue = conditionOperatorAndValue.substring(firstIndex+1, conditionOperatorAndValue.length()-1);
							}
						}else{
							conditionValue = conditionOperatorAndValue;
						}
					}
					// The condition type is looked up by operator, or by value when the operator
					// is empty; -1 means conditionMap has no entry.
					int srchConditionType = -1;
					if(!conditionOperator.isEmpty()){
						if (ZCCondition.conditionMap.get(conditionOperator) != null) {
							srchConditionType = ZCCondition.conditionMap.get(conditionOperator);
						}
					}else{
						if(ZCCondition.conditionMap.get(conditionValue)!=null){
							srchConditionType = ZCCondition.conditionMap.get(conditionValue);
						}
					}
					// A line is shown only when it has a value and a known condition type; any
					// other line is dropped.
					if(conditionValue !=null && !conditionValue.isEmpty() && srchConditionType!=-1){
						
						// The shown text is the original line with its quoted value unwrapped, so
						// Amount, tab, equals "5" shows as Amount, tab, equals 5, with the tab
						// kept.
						String tempString = searchSeparated[i];
						if(tempString.contains("\"")){
							int firstIndex = tempString.indexOf("\"");
							char lastChar = tempString.charAt(tempString.length()-1);
							if((""+lastChar).equals("\"")){
								conditionValue = tempString.substring(firstIndex+1, tempString.length()-1);
								tempString = tempString.replace("\""+conditionValue+"\"", conditionValue);
							}
						}
						// "and" joins a shown line to the one shown before it.
						if(searchDisplayValue.length() != 0){
							searchDisplayValue.append(" <font color='#707271'>and</font> ");
						}
						searchDisplayValue.append(tempString);
					}
					// Stops at the first column whose display name matches, so later columns with
					// the same name are not consulted.
					break;
				}
			}

		}else{
			searchByLabel.setVisibility(View.GONE);
			searchValue.setVisibility(View.GONE);
		}
		filterValue.setText(Html.fromHtml(filterDisplayValue.toString()));
		searchValue.setText(Html.fromHtml(searchDisplayValue.toString()));
		// The filter label's margins are reset to zero on every bind.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) filterByLabel.getLayoutParams();
		layoutParams.setMargins(0, 0, 0, 0);
		filterByLabel.setLayoutParams(layoutParams);
		return view;
	}
	
	/**
	 * Places one piece in the current row and returns the layout finally used for it. If the piece
	 * fits the remaining width, it is appended. If the row already has pieces, that row is
	 * attached, a new one is started and currentIndex is decremented so the caller rebuilds this
	 * item. If the row is empty, the text is split by measuring ever longer prefixes.
	 */
	private LinearLayout setLayoutsWithMeasurements(LinearLayout historyTextLayout,StringBuffer finalText){
		ProximaNovaTextView textView = (ProximaNovaTextView)historyTextLayout.findViewById(R.id.text_field_name);
		textView.setText(Html.fromHtml(finalText.toString()));
		// measure(0, 0) passes unspecified specs, so the measured width is the piece's natural
		// width.
		historyTextLayout.measure(0, 0);
		if((totalWidth + historyTextLayout.getMeasuredWidth())<=listViewItemWidth){
			totalWidth = totalWidth+historyTextLayout.getMeasuredWidth();
			listItemHorizonatal.addView(historyTextLayout);
			isNewViewToAdd = true;
		}else{
			// Text does not fit: split it across rows if the row is empty, otherwise start a new row and retry this item
			if(listItemHorizonatal.getChildCount() == 0){
				boolean isIconAdded = true;
				boolean isFinish = false;
				String currentString = "";
				// i = -1 measures the icon alone with empty text. Each later i measures the first
				// i characters of the HTML source, so a prefix may cut through a tag.
				for(int i = -1 ; i < finalText.length() ;i++){
					if(i==-1){
						textView.setText("");
						historyTextLayout.measure(0, 0);
						isIconAdded = true;
						if(!((totalWidth + historyTextLayout.getMeasuredWidth())>listViewItemWidth)){
						}else{
							// Even the bare icon overflows, so the item is retried on a new row.
							isIconAdded = false;
							isFinish = true;
							break;
						}
					}else{
						currentString = finalText.subSequence(0, i).toString();
						textView.setText(Html.fromHtml(currentString));
						historyTextLayout.measure(0, 0);
						if(!((totalWidth + historyTextLayout.getMeasuredWidth())>listViewItemWidth)){
							
						}else{
							if(!currentString.isEmpty()){
								// The first overflowing prefix loses its last two characters and
								// gains a hyphen; e.g. if abcdef overflows, abcd- is placed on
								// this row.
								currentString = currentString.substring(0, currentString.length()-2);
								currentString = currentString + "-";
								textView.setText(Html.fromHtml(currentString));
								totalWidth = 0;
								listItemHorizonatal.addView(historyTextLayout);
								isFinish = true;
							}else if (isIconAdded) {
								textView.setText("");
								currentString="";
								totalWidth = 0;
								listItemHorizonatal.addView(historyTextLayout);
								isFinish = true;
							}
							if (isFinish) {
								break;
							}
						}
					}
				}
				// The icon alone did not fit: attach the row, step currentIndex back so the caller
				// retries this item, and restart the width.
				if(!isIconAdded && isFinish){
					listItemLayout.addView(listItemHorizonatal);
					currentIndex = currentIndex-1;
					listItemHorizonatal = getNewHorizontalLayout(listItemLayout);
					totalWidth = 0;
					return historyTextLayout;
				}else if (isFinish) {
					
					listItemLayout.addView(listItemHorizonatal);
					listItemHorizonatal = getNewHorizontalLayout(listItemLayout);
					// The remainder is the full text with the placed prefix swapped for a leading
					// hyphen. E.g. abcdefgh with abcd placed leaves -efgh, which starts a new row
					// without an icon.
					if(currentString.charAt(currentString.length()-1)=='-'){
						currentString = currentString.substring(0, currentString.length()-1);
						currentString = finalText.toString().replaceFirst(currentString, "-"); 
					}else{
						currentString = "-" + currentString;
					}
					
					isImageNeeded = false;
					historyTextLayout = newHistoryLayout(isFilter, isImageNeeded);
					ProximaNovaTextView textView1 = (ProximaNovaTextView)historyTextLayout.findViewById(R.id.text_field_name);
					textView1.setText(Html.fromHtml(currentString));
					historyTextLayout.measure(0, 0);
					totalWidth = totalWidth+historyTextLayout.getMeasuredWidth();
					listItemHorizonatal.addView(historyTextLayout);
					isNewViewToAdd = true;
				}
			}else{
				// The full row is attached only if a piece was added since it was last attached. A
				// new row then starts, and currentIndex steps back so this item is retried there.
				if(isNewViewToAdd){
					listItemLayout.addView(listItemHorizonatal);
					isNewViewToAdd = false;
				}
				totalWidth = 0;
				listItemHorizonatal = getNewHorizontalLayout(listItemLayout);
				currentIndex = currentIndex-1;
			}
		}
		
		return historyTextLayout;
	}
	
	/**
	 * Inflates one piece; the icon shows the filter or search drawable when isImageNeeded is set
	 * and is gone for continuation pieces.
	 */
	private LinearLayout newHistoryLayout(boolean isFilter, boolean isImageNeeded) {
		LinearLayout historyTextLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_search_filter_listitem_textview, null);
		ImageView imageView = (ImageView) historyTextLayout.findViewById(R.id.icon_search_filter_history);
		if (isImageNeeded) {
			imageView.setVisibility(LinearLayout.VISIBLE);
			if(isFilter){
				imageView.setImageResource(R.drawable.ic_filter);
			}else{
				imageView.setImageResource(R.drawable.ic_search);
			}
		}else{
			imageView.setVisibility(LinearLayout.GONE);
		}
		return historyTextLayout;
	}
	
	/**
	 * Each new row copies the vertical container's layout params and lays out children
	 * horizontally; the caller attaches it later.
	 */
	private LinearLayout getNewHorizontalLayout(LinearLayout listItemLayout){
		LinearLayout listItemHorizonatal = new LinearLayout(context);
		listItemHorizonatal.removeAllViews();
		listItemHorizonatal.setLayoutParams(listItemLayout.getLayoutParams());
		listItemHorizonatal.setOrientation(LinearLayout.HORIZONTAL);
		return listItemHorizonatal;
	}
	
	
}
