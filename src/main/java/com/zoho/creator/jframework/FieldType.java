package com.zoho.creator.jframework;

/**
 * The kinds of field that a form or report column has. toString gives the display name, with
 * spaces, that the screens compare against ("DATE TIME", "AUTO NUMBER", ...).
 */
public enum FieldType {
	SINGLE_LINE("SINGLE LINE"),
	MULTI_LINE("MULTI LINE"),
	EMAIL("EMAIL"),
	NUMBER("NUMBER"),
	DECIMAL("DECIMAL"),
	CURRENCY("CURRENCY"),
	PERCENTAGE("PERCENTAGE"),
	AUTO_NUMBER("AUTO NUMBER"),
	DATE("DATE"),
	DATE_TIME("DATE TIME"),
	DECISION_CHECK_BOX("DECISION CHECK BOX"),
	DROPDOWN("DROPDOWN"),
	SUB_FORM("SUB FORM");

	private final String displayName;

	FieldType(String displayName) {
		this.displayName = displayName;
	}

	public static boolean isNumberField(FieldType type) {
		return type == NUMBER || type == DECIMAL || type == CURRENCY || type == PERCENTAGE;
	}

	@Override
	public String toString() {
		return displayName;
	}
}
