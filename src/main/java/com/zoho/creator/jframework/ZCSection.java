/*
 * Pairs a section's name with its components; the getter returns the same list reference the
 * constructor received.
 */
package com.zoho.creator.jframework;

import java.util.List;

/**
 * A section of an application and its components.
 */
public class ZCSection {

	private final String sectionName;
	private final List<ZCComponent> components;

	ZCSection(String sectionName, List<ZCComponent> components) {
		this.sectionName = sectionName;
		this.components = components;
	}

	public String getSectionName() {
		return sectionName;
	}

	public List<ZCComponent> getComponents() {
		return components;
	}
}
