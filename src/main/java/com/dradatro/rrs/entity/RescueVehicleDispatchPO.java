/*
 * Holds only the rescue vehicle id of a dispatch, under the upper-case accessors
 * getRESCUE_VEHICLE_ID and setRESCUE_VEHICLE_ID.
 */
package com.dradatro.rrs.entity;

public class RescueVehicleDispatchPO {
	private int RESCUE_VEHICLE_ID;

	public int getRESCUE_VEHICLE_ID() {
		return RESCUE_VEHICLE_ID;
	}

	public void setRESCUE_VEHICLE_ID(int RESCUE_VEHICLE_ID) {
		this.RESCUE_VEHICLE_ID = RESCUE_VEHICLE_ID;
	}
}
