/*
 * The name and type fields are fixed at construction. The condition and group-by sort order change
 * as the user searches and groups, and the copy constructor carries both over.
 */
package com.zoho.creator.jframework;

/**
 * A report column: its field, the search condition set on it and, when the report is grouped by
 * it, the group's sort order.
 */
public class ZCColumn {

	private final String fieldName;
	private final String displayName;
	private final FieldType type;
	/**
	 * Null means no search condition is set on this column.
	 */
	private ZCCondition condition = null;
	private boolean sortOrderForGroupByAscending = true;

	public ZCColumn(String fieldName, String displayName, FieldType type) {
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.type = type;
	}

	ZCColumn(ZCColumn column) {
		this(column.fieldName, column.displayName, column.type);
		// The copy shares the same ZCCondition object, whose fields are final; a later
		// setCondition on either column affects only that column.
		condition = column.condition;
		sortOrderForGroupByAscending = column.sortOrderForGroupByAscending;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public FieldType getType() {
		return type;
	}

	public ZCCondition getCondition() {
		return condition;
	}

	public void setCondition(ZCCondition condition) {
		this.condition = condition;
	}

	public boolean isSortOrderForGroupByAscending() {
		return sortOrderForGroupByAscending;
	}

	public void setSortOrderForGroupByAscending(boolean sortOrderForGroupByAscending) {
		this.sortOrderForGroupByAscending = sortOrderForGroupByAscending;
	}
}
