package com.zoho.creator.jframework;

/**
 * One value of a report filter, with the text shown for it and whether it is selected.
 */
public class ZCFilterValue {

	private final String value;
	private final String displayValue;
	private boolean selected = false;

	public ZCFilterValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
