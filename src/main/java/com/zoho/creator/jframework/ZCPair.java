package com.zoho.creator.jframework;

/**
 * Two values; ZCView.getRecordsMonthYear gives the month and the year of its records.
 */
public class ZCPair<One, Two> {

	private final One one;
	private final Two two;

	ZCPair(One one, Two two) {
		this.one = one;
		this.two = two;
	}

	public One getOne() {
		return one;
	}

	public Two getTwo() {
		return two;
	}
}
