/*
 * Maps operator labels to codes and back through conditionMap. The static block builds the map in
 * label order, so each label's code is its index plus one. A condition holds up to two values, and
 * getValue joins them for Between. The static helpers pick a default operator for a field type and
 * tell which date operators need no value.
 */
package com.zoho.creator.jframework;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A search condition on one report column: an operator and the value (or the two values of
 * Between) typed for it. The operator codes travel to the server as the column's "_op" parameter.
 */
public class ZCCondition {

	/**
	 * These codes must follow the order of the labels array, because the map assigns codes by
	 * position.
	 */
	public static final int EQUALS = 1;
	public static final int NOT_EQUAL = 2;
	public static final int CONTAINS = 3;
	public static final int NOT_CONTAINS = 4;
	public static final int STARTS_WITH = 5;
	public static final int ENDS_WITH = 6;
	public static final int LESS_THAN = 7;
	public static final int LESS_THAN_OR_EQUAL = 8;
	public static final int GREATER_THAN = 9;
	public static final int GREATER_THAN_OR_EQUAL = 10;
	public static final int BETWEEN = 11;
	public static final int IS_EMPTY = 12;
	public static final int IS_NOT_EMPTY = 13;
	public static final int TODAY = 14;
	public static final int YESTERDAY = 15;
	public static final int TOMORROW = 16;
	public static final int LAST_7_DAYS = 17;
	public static final int NEXT_7_DAYS = 18;
	public static final int THIS_MONTH = 19;
	public static final int THIS_YEAR = 20;
	public static final int LAST_N_DAYS = 21;
	public static final int NEXT_N_DAYS = 22;
	public static final int LAST_N_WEEK = 23;
	public static final int NEXT_N_WEEK = 24;
	public static final int LAST_N_MONTH = 25;
	public static final int NEXT_N_MONTH = 26;
	public static final int LAST_N_YEAR = 27;
	public static final int NEXT_N_YEAR = 28;
	public static final int CHECKED = 29;
	public static final int UNCHECKED = 30;

	/** Operator label, as the screens show and store it, to its code. */
	public static final Map<String, Integer> conditionMap;

	/**
	 * Fixed-range date operators; the Last N and Next N operators are left out.
	 */
	private static final List<Integer> DATE_OPERATORS_WITHOUT_VALUES = Arrays.asList(TODAY, YESTERDAY, TOMORROW,
			LAST_7_DAYS, NEXT_7_DAYS, THIS_MONTH, THIS_YEAR);

	static {
		String[] labels = {"Equals", "Not Equals", "Contains", "Not Contains", "Starts With", "Ends With",
				"Less Than", "Less Than Or Equals", "Greater Than", "Greater Than Or Equals", "Between",
				"Is Empty", "Is Not Empty", "Today", "Yesterday", "Tomorrow", "Last 7 Days", "Next 7 Days",
				"This Month", "This Year", "Last N Days", "Next N Days", "Last N Week", "Next N Week",
				"Last N Month", "Next N Month", "Last N Year", "Next N Year", "Checked", "Unchecked"};
		// LinkedHashMap keeps insertion order, so getOperatorString meets the codes in ascending
		// order. The unmodifiable wrapper stops callers from changing the public map.
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < labels.length; i++) {
			// For example, labels[10] is Between, which maps to 11, the value of BETWEEN.
			map.put(labels[i], i + 1);
		}
		conditionMap = Collections.unmodifiableMap(map);
	}

	private final String value;
	private final String secondaryValue;
	private final int operator;

	public ZCCondition(String value, int operator) {
		this(value, null, operator);
	}

	public ZCCondition(String value, String secondaryValue, int operator) {
		this.value = value;
		this.secondaryValue = secondaryValue;
		this.operator = operator;
	}

	public int getOperator() {
		return operator;
	}

	/** The value, or for Between both values as "from;to". */
	public String getValue() {
		// For example, 5 and 10 under BETWEEN give 5;10. Any other operator returns the first
		// value alone.
		return operator == BETWEEN ? value + ";" + secondaryValue : value;
	}

	public String getOperatorString() {
		for (Map.Entry<String, Integer> entry : conditionMap.entrySet()) {
			// The Integer is unboxed against the int, so codes compare by value. An unknown code
			// matches nothing and falls through to the empty string.
			if (entry.getValue() == operator) {
				return entry.getKey();
			}
		}
		return "";
	}

	/** The operator's code for its label, or -1 for an unknown label. */
	public static int getOperatorValue(String operatorString) {
		Integer operator = conditionMap.get(operatorString);
		return operator == null ? -1 : operator;
	}

	public static boolean isDateFieldWithoutValues(int operator) {
		// contains boxes the int and compares with equals, so any listed code matches.
		return DATE_OPERATORS_WITHOUT_VALUES.contains(operator);
	}

	public static int getDefaultSearchOperator(FieldType type) {
		if (type == FieldType.DECISION_CHECK_BOX) {
			return CHECKED;
		}
		// Numbers, auto numbers, dates and dropdowns default to Equals. Every other type,
		// including text fields and a null type, gets Contains.
		if (FieldType.isNumberField(type) || type == FieldType.AUTO_NUMBER || type == FieldType.DATE
				|| type == FieldType.DATE_TIME || type == FieldType.DROPDOWN) {
			return EQUALS;
		}
		return CONTAINS;
	}
}
