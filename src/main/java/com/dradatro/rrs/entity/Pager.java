package com.dradatro.rrs.entity;

/**
 * Paging of the company order lists.
 */
public class Pager {
	/** Rows on one page. */
	private int limit = 10;

	public int getLimit() {
		return limit;
	}
}
