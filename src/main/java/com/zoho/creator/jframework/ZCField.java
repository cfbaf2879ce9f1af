/*
 * A field's name, label and type are fixed. Its subform entries live in a private list reached
 * only by index, so get and remove throw IndexOutOfBoundsException outside 0 to size minus one.
 */
package com.zoho.creator.jframework;

import java.util.ArrayList;
import java.util.List;

/**
 * A form field; a subform field holds its entries as records.
 */
public class ZCField {

	private final String fieldName;
	private final String displayName;
	private final FieldType type;
	/**
	 * Starts empty for every field; nothing here limits entries to SUB_FORM fields.
	 */
	private final List<ZCRecord> subFormEntries = new ArrayList<ZCRecord>();

	public ZCField(String fieldName, String displayName, FieldType type) {
		this.fieldName = fieldName;
		this.displayName = displayName;
		this.type = type;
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

	public void addSubFormEntry(ZCRecord entry) {
		subFormEntries.add(entry);
	}

	public int getSubFormEntriesSize() {
		return subFormEntries.size();
	}

	public ZCRecord getSubFormEntry(int index) {
		return subFormEntries.get(index);
	}

	public void removeSubFormEntry(int index) {
		subFormEntries.remove(index);
	}
}
