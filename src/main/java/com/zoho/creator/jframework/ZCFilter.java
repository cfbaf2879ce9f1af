/*
 * The public constructor keeps the caller's list itself. The copy constructor builds new
 * ZCFilterValue objects instead, so selecting values in the copy leaves the source filter
 * unchanged.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * A report filter: a named set of values, of which the user selects some.
 */
public class ZCFilter {

	private final String filterLinkName;
	private final String filterName;
	private final List<ZCFilterValue> values;

	public ZCFilter(String filterLinkName, String filterName, List<ZCFilterValue> values) {
		this.filterLinkName = filterLinkName;
		this.filterName = filterName;
		this.values = values;
	}

	ZCFilter(ZCFilter filter) {
		this(filter.filterLinkName, filter.filterName, new ArrayList<ZCFilterValue>());
		for (ZCFilterValue value : filter.values) {
			ZCFilterValue copy = new ZCFilterValue(value.getValue(), value.getDisplayValue());
			// The selection is copied separately because a new ZCFilterValue starts unselected.
			copy.setSelected(value.isSelected());
			values.add(copy);
		}
	}

	public String getFilterLinkName() {
		return filterLinkName;
	}

	public String getFilterName() {
		return filterName;
	}

	public List<ZCFilterValue> getValues() {
		return values;
	}
}
