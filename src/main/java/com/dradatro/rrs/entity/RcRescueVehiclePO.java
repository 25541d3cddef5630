/*
 * A plain bean for one rescue vehicle row, joining vehicle, staff, company and WeChat user data
 * with a getter and setter per field. Nothing here checks or derives a value: ints read 0 and
 * references null until set. The create_time getter hands back the stored Date itself, so changing
 * that object changes the bean.
 */
package com.dradatro.rrs.entity;

import java.util.Date;

public class RcRescueVehiclePO {
	private int id;
	private Date create_time;
	private String rescue_company_code;
	private int weixin_user_id;
	private String staff_name;
	private String staff_phone;
	/**
	 * Kept apart from id; the bean never sets one from the other.
	 */
	private int vehicle_id;
	private String vehicle_name;
	private String comapny_login_name;
	/**
	 * These two carry the same names as in RcRescueCompanyPO, but nothing in this class ties them
	 * to the company's values; they hold what the caller sets.
	 */
	private int dispatchMode;
	private int acceptFlag;
	/**
	 * Read and written as given; no range is checked.
	 */
	private int dispatch_flag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
	}

	public String getRescue_company_code() {
		return rescue_company_code;
	}

	public void setRescue_company_code(String rescue_company_code) {
		this.rescue_company_code = rescue_company_code;
	}

	public int getWeixin_user_id() {
		return weixin_user_id;
	}

	public void setWeixin_user_id(int weixin_user_id) {
		this.weixin_user_id = weixin_user_id;
	}

	public String getStaff_name() {
		return staff_name;
	}

	public void setStaff_name(String staff_name) {
		this.staff_name = staff_name;
	}

	public String getStaff_phone() {
		return staff_phone;
	}

	public void setStaff_phone(String staff_phone) {
		this.staff_phone = staff_phone;
	}

	public int getVehicle_id() {
		return vehicle_id;
	}

	public void setVehicle_id(int vehicle_id) {
		this.vehicle_id = vehicle_id;
	}

	public String getVehicle_name() {
		return vehicle_name;
	}

	public void setVehicle_name(String vehicle_name) {
		this.vehicle_name = vehicle_name;
	}

	public String getComapny_login_name() {
		return comapny_login_name;
	}

	public void setComapny_login_name(String comapny_login_name) {
		this.comapny_login_name = comapny_login_name;
	}

	public int getDispatchMode() {
		return dispatchMode;
	}

	public void setDispatchMode(int dispatchMode) {
		this.dispatchMode = dispatchMode;
	}

	public int getAcceptFlag() {
		return acceptFlag;
	}

	public void setAcceptFlag(int acceptFlag) {
		this.acceptFlag = acceptFlag;
	}

	public int getDispatch_flag() {
		return dispatch_flag;
	}

	public void setDispatch_flag(int dispatch_flag) {
		this.dispatch_flag = dispatch_flag;
	}
}
