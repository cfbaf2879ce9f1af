/*
 * Lists the current report's stored search and filter history and lets the user pick one entry.
 * Picking an entry turns its saved text back into column conditions and filter selections. The
 * history map from the database is keyed 0, 1, 2… newest first, and the adapter's rows are those
 * same keys as strings, so a row position is also a history key. On Done, apply writes the parsed
 * state into the report's temporary column and filter lists and the activity finishes with
 * RESULT_OK; Cancel finishes with RESULT_CANCELED.
 */
package com.zoho.creator.a;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zoho.creator.jframework.ZCColumn;
import com.zoho.creator.jframework.ZCCondition;
import com.zoho.creator.jframework.ZCFilter;
import com.zoho.creator.jframework.ZCFilterValue;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The current report's stored search and filter criteria, newest first. A tap selects an entry
 * (another tap clears it); Done puts the selected entry's conditions and filter values into the
 * report's pending lists, for SearchFilterActivity to apply.
 */
public class SearchFilterHistoryActivity extends ZCActionBarActivity {

	/**
	 * -1 means no entry is selected; otherwise this is both a list row and a history key.
	 */
	private int selectedPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_filter_history);
		final ZCView view = ZOHOCreator.getCurrentView();
		View actionBar = getLayoutInflater().inflate(R.layout.actionbar_layout_reportslisting, null);
		((ProximaNovaTextView) actionBar.findViewById(R.id.actionBarTitleReportListing)).setText(R.string.history_label);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(actionBar);
		final HashMap<Integer, HashMap<String, String>> history = ZOHOCreator.getRecordDBHelper()
				.getSearchFilterHistoryInTable(view.getAppLinkName(), view.getAppOwner(), view.getComponentLinkName());
		// One string per history entry, from "0" to "n-1", so adapter rows line up with the
		// history map's keys.
		List<String> positions = new ArrayList<String>();
		for (int i = 0; i < history.size(); i++) {
			positions.add(String.valueOf(i));
		}
		selectedPosition = getIntent().getIntExtra("HISTORY_POSITION", -1);
		final AdapterForSearchFilterHistory adapter = new AdapterForSearchFilterHistory(this, positions, history);
		final ProximaNovaTextView doneTextView = (ProximaNovaTextView) actionBar.findViewById(R.id.actionBarDoneButton);
		ListView listView = (ListView) findViewById(R.id.search_filter_history_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clicked, int position, long id) {
				adapter.toggleChecked(position);
				// Tapping the selected row again clears the selection back to -1.
				selectedPosition = selectedPosition == position ? -1 : position;
				if (selectedPosition != -1) {
					doneTextView.setTextColor(Color.WHITE);
					doneTextView.setClickable(true);
				}
			}
		});
		doneTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The range check makes Done do nothing while no entry is selected.
				if (selectedPosition >= 0 && selectedPosition < history.size()) {
					apply(view, history.get(selectedPosition));
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		actionBar.findViewById(R.id.actionbarCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Lines "Column\tOperator \"value\"" set conditions; lines "Filter is \"v1,v2\"" select values. */
	private static void apply(ZCView view, HashMap<String, String> criteria) {
		List<ZCColumn> columns = view.getCopiedColumnsList();
		// All conditions are cleared first, so only the conditions named in the entry remain set
		// on the copied columns.
		for (ZCColumn column : columns) {
			column.setCondition(null);
		}
		String search = criteria.get("SEARCH_CRITERIA");
		for (String line : search == null ? new String[0] : search.split("\n")) {
			int tab = line.indexOf('\t');
			if (tab < 0) {
				continue;
			}
			String rest = line.substring(tab + 1);
			int quote = rest.indexOf('"');
			String operator = (quote < 0 ? rest : rest.substring(0, quote)).trim();
			// The value is the text after the first quote, without a trailing quote. For example,
			// "Name\tcontains \"abc\"" gives operator "contains" and value "abc".
			String value = quote < 0 ? "" : rest.substring(quote + 1, rest.endsWith("\"") ? rest.length() - 1 : rest.length());
			for (ZCColumn column : columns) {
				if (column.getDisplayName().equals(line.substring(0, tab))) {
					// For "is", the quoted text is itself read as the operator, and the
					// condition's value is empty.
					if (operator.equals("is")) {
						column.setCondition(new ZCCondition("", ZCCondition.getOperatorValue(value)));
					} else if (ZCCondition.getOperatorValue(operator) == ZCCondition.BETWEEN) {
						// A BETWEEN value holds both bounds separated by ";". For example, "1;10"
						// gives 1 and 10, and a missing second part gives "".
						String[] range = value.split(";", 2);
						column.setCondition(new ZCCondition(range[0], range.length > 1 ? range[1] : "", ZCCondition.BETWEEN));
					} else {
						column.setCondition(new ZCCondition(value, ZCCondition.getOperatorValue(operator)));
					}
				}
			}
		}
		List<ZCFilter> filters = view.getCopiedFiltersList();
		String filter = criteria.get("FILTER_CRITERIA");
		for (ZCFilter zcFilter : filters) {
			for (ZCFilterValue value : zcFilter.getValues()) {
				value.setSelected(false);
			}
		}
		for (String line : filter == null ? new String[0] : filter.split("\n")) {
			int is = line.indexOf(" is \"");
			if (is < 0) {
				continue;
			}
			// The text between ` is "` and the last character is split on commas. For example,
			// `Status is "Open,Closed"` selects Open and Closed. It assumes the line ends with the
			// closing quote.
			List<String> chosen = Arrays.asList(line.substring(is + 5, line.length() - 1).split(","));
			for (ZCFilter zcFilter : filters) {
				if (zcFilter.getFilterName().equals(line.substring(0, is))) {
					for (ZCFilterValue value : zcFilter.getValues()) {
						value.setSelected(chosen.contains(value.getDisplayValue()));
					}
				}
			}
		}
		// The parsed state goes only into the view's temporary lists, and the caller decides
		// whether to apply it.
		view.setZcColumnsTemp(columns);
		view.setZcFiltersTemp(filters);
	}
}
