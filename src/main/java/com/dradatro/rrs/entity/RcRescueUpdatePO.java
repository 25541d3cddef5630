/*
 * A plain bean carrying an id, an order type, a rescue code and a rescue vehicle id. The int
 * fields read 0 until set, and rescueCode reads null.
 */
package com.dradatro.rrs.entity;

public class RcRescueUpdatePO {
	private int id;
	private int orderType;
	private String rescueCode;
	private int rescueVehicleId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getRescueCode() {
		return rescueCode;
	}

	public void setRescueCode(String rescueCode) {
		this.rescueCode = rescueCode;
	}

	public int getRescueVehicleId() {
		return rescueVehicleId;
	}

	public void setRescueVehicleId(int rescueVehicleId) {
		this.rescueVehicleId = rescueVehicleId;
	}
}
