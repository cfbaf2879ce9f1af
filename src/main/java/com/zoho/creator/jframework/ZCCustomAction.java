package com.zoho.creator.jframework;

/**
 * A custom action of a report's header. With criteria set it runs only on the records that meet
 * them.
 */
public class ZCCustomAction {

	private final long id;
	private final String name;
	private final boolean criteriaSet;

	public ZCCustomAction(long id, String name, boolean criteriaSet) {
		this.id = id;
		this.name = name;
		this.criteriaSet = criteriaSet;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCriteriaSet() {
		return criteriaSet;
	}
}
