package com.zoho.creator.jframework;

/**
 * A custom filter that the report's owner defined on the server.
 */
public class ZCCustomFilter {

	private final long id;
	private final String name;

	public ZCCustomFilter(long id, String name) {
		this.id = id;
		this.name = name;
	}

	long getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
