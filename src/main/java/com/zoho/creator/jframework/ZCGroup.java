package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * The records that share one value in each group-by column, and those values.
 */
public class ZCGroup {

	private final List<String> groupHeaderValues;
	private final List<ZCRecord> groupRecords = new ArrayList<ZCRecord>();

	ZCGroup(List<String> groupHeaderValues) {
		this.groupHeaderValues = groupHeaderValues;
	}

	public List<String> getGroupHeaderValues() {
		return groupHeaderValues;
	}

	public List<ZCRecord> getGroupRecords() {
		return groupRecords;
	}
}
