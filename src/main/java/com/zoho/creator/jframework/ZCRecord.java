package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One record: its id, its values by field link name in column order, and the custom actions
 * whose criteria it meets.
 */
public class ZCRecord {

	private final long recordId;
	private final LinkedHashMap<String, String> values;
	private final Set<Long> customActionsSatisfied;

	public ZCRecord(long recordId, LinkedHashMap<String, String> values, Set<Long> customActionsSatisfied) {
		this.recordId = recordId;
		this.values = values;
		this.customActionsSatisfied = customActionsSatisfied;
	}

	public long getRecordId() {
		return recordId;
	}

	public Map<String, String> getValues() {
		return values;
	}

	/** The first value, in column order. */
	public String getPrimaryDisplay(Object unused) {
		List<String> shown = new ArrayList<String>(values.values());
		return shown.isEmpty() ? "" : shown.get(0);
	}

	/** The second value, in column order. */
	public String getSecondaryDisplay(Object unused) {
		List<String> shown = new ArrayList<String>(values.values());
		return shown.size() < 2 ? "" : shown.get(1);
	}

	public boolean isRecordSatisfyCriteriaForCustomActionsWithCriteria(ZCCustomAction customAction) {
		return !customAction.isCriteriaSet() || customActionsSatisfied.contains(customAction.getId());
	}
}
