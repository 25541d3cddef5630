/*
 * A plain bean for one area: its id, its name and parentid, the areaid of the area above it, which
 * is 0 for the tests' top-level rows.
 */
package com.dradatro.rrs.entity;

public class RcNewAreaPO {
	private int areaid;
	private String areaname;
	private int parentid;

	public int getAreaid() {
		return areaid;
	}

	public void setAreaid(int areaid) {
		this.areaid = areaid;
	}

	public String getAreaname() {
		return areaname;
	}

	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}

	public int getParentid() {
		return parentid;
	}

	public void setParentid(int parentid) {
		this.parentid = parentid;
	}
}
