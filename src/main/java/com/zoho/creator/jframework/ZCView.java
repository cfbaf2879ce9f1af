/*
 * Holds a report's client-side state and fills it from the server or from a copy stored on the
 * device. setDefinition parses the definition into columns, filters, custom filters, header
 * actions and permissions. loadMore and getReloadRecords then fetch pages through ZOHOCreator,
 * with getCriteriaParams as the request parameters and the current record count as the start
 * index. Changes to the record list run on the main thread through onMainThread, and every
 * addition rebuilds the groups from the whole list. Once stored records are set, paging reads from
 * them instead of the network.
 */
package com.zoho.creator.jframework;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * A report ("view") or calendar: its definition, the records loaded so far page by page with the
 * search conditions, filter values and custom filter applied, the groups built from its group-by
 * columns, and the actions on its records.
 */
public class ZCView {

	/**
	 * Page size sent as "limit" and used in loadPage to detect the last page: a page shorter than
	 * this ends the paging.
	 */
	static final int PAGE_SIZE = 50;

	private final String appOwner;
	private final String appLinkName;
	private String type;
	private String componentName;
	private final String componentLinkName;
	private String formLinkName = null;

	/**
	 * Replaced by a new list on every setDefinition, so references taken earlier through
	 * getColumns keep pointing at the old list.
	 */
	private List<ZCColumn> columns = new ArrayList<ZCColumn>();
	private List<ZCFilter> filters = new ArrayList<ZCFilter>();
	private List<ZCColumn> zcColumnsTemp = new ArrayList<ZCColumn>();
	private List<ZCFilter> zcFiltersTemp = new ArrayList<ZCFilter>();
	private List<ZCColumn> groupByColumns = new ArrayList<ZCColumn>();
	/**
	 * Final and cleared in place by setDefinition, so references taken earlier through the getter
	 * see the new content.
	 */
	private final List<ZCCustomFilter> customFilters = new ArrayList<ZCCustomFilter>();
	/**
	 * When non-null, its id is sent as "customfilter" with every page and count request; null
	 * sends no custom filter.
	 */
	private ZCCustomFilter selectedCustomFilter = null;
	private final List<ZCCustomAction> headerCustomActions = new ArrayList<ZCCustomAction>();

	private boolean addAllowed, bulkEditAllowed, deleteAllowed, duplicateAllowed;
	private boolean isAllDay = false;

	private final List<ZCRecord> records = new ArrayList<ZCRecord>();
	private List<ZCGroup> groups = new ArrayList<ZCGroup>();
	/**
	 * Total reported by the server, or the stored record count offline; clearRecords does not
	 * reset it.
	 */
	private int totalNoOfRecords = 0;
	private boolean lastReached = false;
	private String recordsString = null;
	private ZCPair<Integer, Integer> recordsMonthYear = null;

	/**
	 * Null while the report is online; when non-null, loadPage serves records from here and makes
	 * no request.
	 */
	private List<ZCRecord> storedRecords = null;
	private boolean storedInOffline = false;
	private boolean showingOfflineView = false;
	private boolean globalSearchResultView = false;
	/** 1: save offline, 2: remove offline. */
	private int saveOrRemoveOfflineActionMode = 1;
	/** 3: go offline, 4: go online. */
	private int goOfflineOrGoOnlineActionMode = 3;

	public ZCView(String appOwner, String appLinkName, String type, String componentName, String componentLinkName) {
		this.appOwner = appOwner;
		this.appLinkName = appLinkName;
		this.type = type;
		this.componentName = componentName;
		this.componentLinkName = componentLinkName;
	}

	/** Takes the report's definition as the server sends it. */
	void setDefinition(JSONObject definition) {
		// Missing keys keep the constructor's name and type, but "form" falls back to null, so a
		// definition without it clears any earlier form link name.
		componentName = definition.optString("name", componentName);
		type = definition.optString("type", type);
		formLinkName = definition.optString("form", null);
		isAllDay = definition.optBoolean("allDay", false);
		JSONObject permissions = definition.optJSONObject("permissions");
		// Without a permissions object, the four flags keep their previous values, which start as
		// false.
		if (permissions != null) {
			addAllowed = permissions.optBoolean("add");
			bulkEditAllowed = permissions.optBoolean("bulkEdit");
			deleteAllowed = permissions.optBoolean("delete");
			duplicateAllowed = permissions.optBoolean("duplicate");
		}
		columns = new ArrayList<ZCColumn>();
		JSONArray columnsJson = definition.optJSONArray("columns");
		for (int i = 0; columnsJson != null && i < columnsJson.length(); i++) {
			JSONObject column = columnsJson.optJSONObject(i);
			columns.add(new ZCColumn(column.optString("name"), column.optString("label"),
					FieldType.valueOf(column.optString("type"))));
		}
		filters = new ArrayList<ZCFilter>();
		JSONArray filtersJson = definition.optJSONArray("filters");
		for (int i = 0; filtersJson != null && i < filtersJson.length(); i++) {
			JSONObject filter = filtersJson.optJSONObject(i);
			List<ZCFilterValue> values = new ArrayList<ZCFilterValue>();
			JSONArray valuesJson = filter.optJSONArray("values");
			for (int j = 0; valuesJson != null && j < valuesJson.length(); j++) {
				JSONObject value = valuesJson.optJSONObject(j);
				values.add(new ZCFilterValue(value.optString("value"), value.optString("display")));
			}
			filters.add(new ZCFilter(filter.optString("linkName"), filter.optString("name"), values));
		}
		customFilters.clear();
		JSONArray customFiltersJson = definition.optJSONArray("customFilters");
		for (int i = 0; customFiltersJson != null && i < customFiltersJson.length(); i++) {
			JSONObject customFilter = customFiltersJson.optJSONObject(i);
			customFilters.add(new ZCCustomFilter(customFilter.optLong("id"), customFilter.optString("name")));
		}
		headerCustomActions.clear();
		JSONArray actionsJson = definition.optJSONArray("customActions");
		for (int i = 0; actionsJson != null && i < actionsJson.length(); i++) {
			JSONObject action = actionsJson.optJSONObject(i);
			headerCustomActions.add(new ZCCustomAction(action.optLong("id"), action.optString("name"),
					action.has("criteria")));
		}
		// Calendar reports start at the current month and year; Calendar.MONTH is zero-based, so
		// January is 0.
		if ("calendar".equals(type)) {
			Calendar now = Calendar.getInstance();
			recordsMonthYear = new ZCPair<Integer, Integer>(now.get(Calendar.MONTH), now.get(Calendar.YEAR));
		}
	}

	public String getAppOwner() {
		return appOwner;
	}

	public String getAppLinkName() {
		return appLinkName;
	}

	public String getType() {
		return type;
	}

	public String getComponentName() {
		return componentName;
	}

	public String getComponentLinkName() {
		return componentLinkName;
	}

	/** The records of the report's copy saved on the device; they are all there is to load. */
	void setStoredRecords(List<ZCRecord> stored) {
		// storedRecords must be set before clearRecords and addRecords, so that loadStoredPage
		// sees an empty list and returns every stored record as the first page.
		storedRecords = stored;
		storedInOffline = true;
		showingOfflineView = true;
		goOfflineOrGoOnlineActionMode = 4;
		clearRecords();
		addRecords(loadStoredPage());
	}

	private List<ZCRecord> loadStoredPage() {
		// Stored records come as a single page: the first call, on an empty list, returns a copy
		// of all of them, later calls return an empty list, and lastReached is always set.
		totalNoOfRecords = storedRecords.size();
		lastReached = true;
		return records.isEmpty() ? new ArrayList<ZCRecord>(storedRecords) : new ArrayList<ZCRecord>();
	}

	public String getFormLinkName() {
		return formLinkName;
	}

	public List<ZCColumn> getColumns() {
		return columns;
	}

	/** A fresh copy of the columns, with their conditions, to edit before applying. */
	public List<ZCColumn> getCopiedColumnsList() {
		List<ZCColumn> copied = new ArrayList<ZCColumn>();
		for (ZCColumn column : columns) {
			copied.add(new ZCColumn(column));
		}
		return copied;
	}

	public List<ZCColumn> getZcColumnsTemp() {
		return zcColumnsTemp;
	}

	public void setZcColumnsTemp(List<ZCColumn> zcColumnsTemp) {
		this.zcColumnsTemp = zcColumnsTemp;
	}

	public List<ZCFilter> getFilters() {
		return filters;
	}

	/** A fresh copy of the filters, with their selections, to edit before applying. */
	public List<ZCFilter> getCopiedFiltersList() {
		List<ZCFilter> copied = new ArrayList<ZCFilter>();
		for (ZCFilter filter : filters) {
			copied.add(new ZCFilter(filter));
		}
		return copied;
	}

	public List<ZCFilter> getZcFiltersTemp() {
		return zcFiltersTemp;
	}

	public void setZcFiltersTemp(List<ZCFilter> zcFiltersTemp) {
		this.zcFiltersTemp = zcFiltersTemp;
	}

	public List<ZCColumn> getGroupByColumns() {
		return groupByColumns;
	}

	public void setGroupByColumns(List<ZCColumn> groupByColumns) {
		// Null means "not grouped"; groups are rebuilt at once so getGroups matches the new
		// columns without reloading.
		this.groupByColumns = groupByColumns == null ? new ArrayList<ZCColumn>() : groupByColumns;
		buildGroups();
	}

	public boolean isGrouped() {
		return !groupByColumns.isEmpty();
	}

	public List<ZCGroup> getGroups() {
		return groups;
	}

	/** The field link names of the group-by columns, in grouping order. */
	public List<String> getGroupedListLinkNames() {
		List<String> linkNames = new ArrayList<String>();
		for (ZCColumn column : groupByColumns) {
			linkNames.add(column.getFieldName());
		}
		return linkNames;
	}

	public List<ZCCustomFilter> getCustomFilters() {
		return customFilters;
	}

	public void setSelectedCustomFilter(ZCCustomFilter selectedCustomFilter) {
		this.selectedCustomFilter = selectedCustomFilter;
	}

	public List<ZCCustomAction> getHeaderCustomActions() {
		return headerCustomActions;
	}

	public boolean isAddAllowed() {
		return addAllowed;
	}

	public boolean isBulkEditAllowed() {
		return bulkEditAllowed;
	}

	public boolean isDeleteAllowed() {
		return deleteAllowed;
	}

	public boolean isDuplicateAllowed() {
		return duplicateAllowed;
	}

	public boolean getIsAllDay() {
		return isAllDay;
	}

	public ZCPair<Integer, Integer> getRecordsMonthYear() {
		return recordsMonthYear;
	}

	public List<ZCRecord> getRecords() {
		return records;
	}

	public void addRecords(List<ZCRecord> newRecords) {
		records.addAll(newRecords);
		// Groups are rebuilt from the whole record list, not only the new page, so their order
		// stays consistent after each page.
		buildGroups();
	}

	public void clearRecords() {
		records.clear();
		// groups gets a new empty list instead of being cleared, and lastReached is reset so
		// isHasMoreElements is true until the next page is loaded.
		groups = new ArrayList<ZCGroup>();
		lastReached = false;
	}

	public int getTotalNoOfRecords() {
		return totalNoOfRecords;
	}

	public boolean isLastReached() {
		return lastReached;
	}

	public boolean isHasMoreElements() {
		return !lastReached;
	}

	/** The server's answer for the last page loaded. */
	public String getRecordsString() {
		return recordsString;
	}

	public boolean isGlobalSearchResultView() {
		return globalSearchResultView;
	}

	public boolean isStoredInOffline() {
		return storedInOffline;
	}

	public void setStoredInOffline(boolean storedInOffline) {
		this.storedInOffline = storedInOffline;
	}

	public boolean isShowingOfflineView() {
		return showingOfflineView;
	}

	public int getSaveOrRemoveOfflineActionMode() {
		return saveOrRemoveOfflineActionMode;
	}

	public int getGoOfflineOrGoOnlineActionMode() {
		return goOfflineOrGoOnlineActionMode;
	}

	/** Flips the action shown for a mode: save and remove offline (1, 2), go offline and go online (3, 4). */
	public void changeAppSpecificZCAction(int actionMode) {
		// Each mode flips to its partner (3 - 1 = 2, 3 - 2 = 1, 7 - 3 = 4, 7 - 4 = 3); any other
		// value changes nothing.
		if (actionMode == 1 || actionMode == 2) {
			saveOrRemoveOfflineActionMode = 3 - actionMode;
		} else if (actionMode == 3 || actionMode == 4) {
			goOfflineOrGoOnlineActionMode = 7 - actionMode;
		}
	}

	/** Loads the next page of records with the conditions, filter values and custom filter applied. */
	public void loadMore(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		// The request runs on the calling thread; only the append to the shared list is handed to
		// the main thread, and the call returns after it is done.
		final List<ZCRecord> page = loadPage();
		onMainThread(new Runnable() {
			@Override
			public void run() {
				addRecords(page);
			}
		});
	}

	/** Clears the records and returns the first page again, for the caller to add. */
	public List<ZCRecord> getReloadRecords(boolean isNetworkAvailable, boolean isFromCached) throws ZCException {
		// The clear must finish before loadPage runs, because loadPage takes the start index from
		// the list size; after the clear it is 0, so the first page is fetched.
		onMainThread(new Runnable() {
			@Override
			public void run() {
				clearRecords();
			}
		});
		return loadPage();
	}

	/**
	 * The records are the list that a report's adapter shows, which may change on the main thread
	 * only: a change asked for on another thread runs there, and this thread waits for it.
	 */
	private static void onMainThread(final Runnable change) {
		// On the main thread the change runs directly; posting it and then waiting would block the
		// main thread on itself.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			change.run();
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					change.run();
				} finally {
					// Counting down in finally releases the waiting thread even when the change
					// throws.
					done.countDown();
				}
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			// When interrupted, the thread stops waiting and restores its interrupt flag; the
			// posted change may still run afterwards.
			Thread.currentThread().interrupt();
		}
	}

	/** Returns the next page of the results, for the caller to add. */
	public List<ZCRecord> loadMoreGlobalSearchResult() throws ZCException {
		return loadPage();
	}

	private List<ZCRecord> loadPage() throws ZCException {
		if (storedRecords != null) {
			return loadStoredPage();
		}
		Map<String, String> params = getCriteriaParams();
		// The start index is the number of records already held: for example, after two pages of
		// 50 it is 100. Pages therefore depend on each earlier page having been added to records.
		params.put("startindex", String.valueOf(records.size()));
		params.put("limit", String.valueOf(PAGE_SIZE));
		JSONObject response = ZOHOCreator.getJSON(ZOHOCreator.viewURL(this, "records"), params,
				new ZCAPI(ZCAPI.REPORT_LOAD_API, appLinkName, appOwner, "view", componentLinkName, null));
		// The raw answer is kept for getRecordsString before parsing.
		recordsString = response.toString();
		totalNoOfRecords = response.optInt("total");
		JSONArray recordsJson = response.optJSONArray("records");
		List<ZCRecord> page = new ArrayList<ZCRecord>();
		for (int i = 0; recordsJson != null && i < recordsJson.length(); i++) {
			page.add(parseRecord(recordsJson.optJSONObject(i)));
		}
		// Paging ends on a short page or once the count reaches the server's total: with a total
		// of 120 and 100 held, a page of 20 ends it (20 < 50); with a total of 100 and 50 held, a
		// full page of 50 also ends it (100 >= 100).
		lastReached = page.size() < PAGE_SIZE || records.size() + page.size() >= totalNoOfRecords;
		return page;
	}

	static ZCRecord parseRecord(JSONObject recordJson) {
		LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();
		JSONObject valuesJson = recordJson.optJSONObject("values");
		// A record without "values" gets an empty value map instead of failing.
		Iterator<String> keys = valuesJson == null ? Collections.<String>emptyIterator() : valuesJson.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			values.put(key, valuesJson.optString(key));
		}
		// The record's permitted action ids, kept as a set so duplicates in the JSON collapse to
		// one.
		Set<Long> actions = new HashSet<Long>();
		JSONArray actionsJson = recordJson.optJSONArray("actions");
		for (int i = 0; actionsJson != null && i < actionsJson.length(); i++) {
			actions.add(actionsJson.optLong(i));
		}
		// A missing "id" becomes 0 through optLong.
		return new ZCRecord(recordJson.optLong("id"), values, actions);
	}

	/** The search conditions, selected filter values and custom filter as request parameters. */
	Map<String, String> getCriteriaParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (ZCColumn column : columns) {
			ZCCondition condition = column.getCondition();
			if (condition != null) {
				// Set once for all columns that carry a condition; no conditions means no
				// "searchCrit" parameter at all.
				params.put("searchCrit", "true");
				// Date operators that take no value send only the operator parameter, named
				// <field>_op.
				if (!ZCCondition.isDateFieldWithoutValues(condition.getOperator())) {
					params.put(column.getFieldName(), condition.getValue());
				}
				params.put(column.getFieldName() + "_op", String.valueOf(condition.getOperator()));
			}
		}
		StringBuilder filterVal = new StringBuilder();
		for (ZCFilter filter : filters) {
			List<String> selected = new ArrayList<String>();
			for (ZCFilterValue value : filter.getValues()) {
				if (value.isSelected()) {
					selected.add(value.getValue());
				}
			}
			// A filter with nothing selected adds nothing; otherwise it adds "<linkName>:"
			// followed by its selected values joined by the separator token, and ends with ";".
			// For example, filter "status" with values Open and Closed gives status:Open, the
			// token, Closed, then ";".
			if (!selected.isEmpty()) {
				filterVal.append(filter.getFilterLinkName()).append(":");
				for (int i = 0; i < selected.size(); i++) {
					filterVal.append(i > 0 ? "@zohocomma@" : "").append(selected.get(i));
				}
				filterVal.append(";");
			}
		}
		// filterVal is sent only when at least one value is selected in some filter.
		if (filterVal.length() > 0) {
			params.put("filterVal", filterVal.toString());
		}
		if (selectedCustomFilter != null) {
			params.put("customfilter", String.valueOf(selectedCustomFilter.getId()));
		}
		return params;
	}

	/** Groups the records by the values of the group-by columns, each column in its own sort order. */
	private void buildGroups() {
		Map<List<String>, ZCGroup> byValues = new HashMap<List<String>, ZCGroup>();
		List<ZCGroup> built = new ArrayList<ZCGroup>();
		if (isGrouped()) {
			for (ZCRecord record : records) {
				// The key is the record's values for the group-by columns, in column order, with a
				// missing value as "", so records lacking a field fall into a single group.
				List<String> headerValues = new ArrayList<String>();
				for (ZCColumn column : groupByColumns) {
					String value = record.getValues().get(column.getFieldName());
					headerValues.add(value == null ? "" : value);
				}
				// A List key works in the HashMap because lists compare by their elements; the
				// match is case-sensitive.
				ZCGroup group = byValues.get(headerValues);
				if (group == null) {
					group = new ZCGroup(headerValues);
					byValues.put(headerValues, group);
					// built first holds groups in order of first appearance; the sort then orders
					// them.
					built.add(group);
				}
				group.getGroupRecords().add(record);
			}
			Collections.sort(built, new Comparator<ZCGroup>() {
				@Override
				public int compare(ZCGroup one, ZCGroup two) {
					for (int i = 0; i < groupByColumns.size(); i++) {
						// Values are compared column by column, ignoring case, and the first
						// column that differs decides the order. With [status ascending, owner
						// descending], ("Open","Bob") comes before ("Open","Amy") because the
						// owner order is negated.
						int order = one.getGroupHeaderValues().get(i).compareToIgnoreCase(two.getGroupHeaderValues().get(i));
						if (order != 0) {
							return groupByColumns.get(i).isSortOrderForGroupByAscending() ? order : -order;
						}
					}
					// Groups whose values differ only in case compare equal, and the stable sort
					// keeps them in order of first appearance.
					return 0;
				}
			});
		}
		groups = built;
	}

	public ZCResponse deleteRecords(List<Long> recordIds, boolean isNetworkAvailable) throws ZCException {
		// The record ids are sent as one comma-separated "ids" parameter to the report's "delete"
		// path.
		return ZOHOCreator.postAction(ZOHOCreator.viewURL(this, "delete"), recordIds, this, ZCAPI.REPORT_LOAD_API);
	}

	public ZCResponse duplicateRecords(List<Long> recordIds) throws ZCException {
		return ZOHOCreator.postAction(ZOHOCreator.viewURL(this, "duplicate"), recordIds, this, ZCAPI.REPORT_LOAD_API);
	}

	public ZCResponse customAction(Long customActionId, List<Long> recordIds) throws ZCException {
		// The action id becomes part of the path, for example "action/12", and the call is logged
		// under the custom action API name.
		return ZOHOCreator.postAction(ZOHOCreator.viewURL(this, "action/" + customActionId), recordIds, this,
				ZCAPI.CUSTOM_ACTION_API);
	}
}
