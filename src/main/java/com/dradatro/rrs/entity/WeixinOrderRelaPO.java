/*
 * Pairs a staff name with a finish time; finishTime stays null until set, and its getter hands
 * back the stored Date itself.
 */
package com.dradatro.rrs.entity;

import java.util.Date;

public class WeixinOrderRelaPO {
	private String staff_name;
	private Date finishTime;

	public String getStaff_name() {
		return staff_name;
	}

	public void setStaff_name(String staff_name) {
		this.staff_name = staff_name;
	}

	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}
}
