/*
 * A plain bean with one getter and setter per field; nothing is derived or checked, so ints and
 * doubles read 0 and references null until set. SendOrderMessage reads it to build a new order
 * message: order_code, service_name and address become keyword1 to keyword3 between the fixed
 * first and remark, because TemplateMessage names the five values first, keyword1, keyword2,
 * keyword3, remark. The Date getters hand back the stored objects themselves.
 */
package com.dradatro.rrs.entity;

import java.util.Date;

/**
 * A dispatch of an order to a rescue company, as the dispatch system sends it; also the content of an order message.
 */
public class RescueCompanyDispatchPO {
	/**
	 * SendOrderMessage puts this number as orderId into the link the message opens.
	 */
	private int order_id;
	private String order_code;
	/**
	 * In ProgressProcess.getProcess a flow of 1 selects the towing steps and any other value the
	 * on-site steps, so 0, the default here, counts as on-site.
	 */
	private int flow_id;
	private String service_name;
	private String license;
	private String style;
	private String userName;
	private String userPhone;
	/**
	 * Decimal degrees; PoiAddress.getWeixinAddress takes a position as (lon, lat) strings but
	 * sends it to the map API as lat,lon.
	 */
	private double lon;
	private double lat;
	private String address;
	private String addressAdd;
	private String dest_address;
	private String remark;
	/**
	 * The accessors keep this upper-case spelling exactly, getRESCUE_COMPANY_CODE, so code mapping
	 * properties by accessor name must use it as written.
	 */
	private String RESCUE_COMPANY_CODE;
	private String dispatchUser;
	private String ADDRESS_PROPERTY;
	private String CONTRACTING_NAME;
	/**
	 * SendOrderMessage passes this through URLEncoder.encode, which throws on null, so it must be
	 * set before a message is sent.
	 */
	private String openId;
	/**
	 * May stay null: SendOrderMessage then puts an empty templeteId into the link instead of
	 * failing.
	 */
	private String templeteId;
	private double mileage1;
	private double mileage2;
	private Date update_time;
	private Date finish_time;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public String getOrder_code() {
		return order_code;
	}

	public void setOrder_code(String order_code) {
		this.order_code = order_code;
	}

	public int getFlow_id() {
		return flow_id;
	}

	public void setFlow_id(int flow_id) {
		this.flow_id = flow_id;
	}

	public String getService_name() {
		return service_name;
	}

	public void setService_name(String service_name) {
		this.service_name = service_name;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressAdd() {
		return addressAdd;
	}

	public void setAddressAdd(String addressAdd) {
		this.addressAdd = addressAdd;
	}

	public String getDest_address() {
		return dest_address;
	}

	public void setDest_address(String dest_address) {
		this.dest_address = dest_address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRESCUE_COMPANY_CODE() {
		return RESCUE_COMPANY_CODE;
	}

	public void setRESCUE_COMPANY_CODE(String RESCUE_COMPANY_CODE) {
		this.RESCUE_COMPANY_CODE = RESCUE_COMPANY_CODE;
	}

	public String getDispatchUser() {
		return dispatchUser;
	}

	public void setDispatchUser(String dispatchUser) {
		this.dispatchUser = dispatchUser;
	}

	public String getADDRESS_PROPERTY() {
		return ADDRESS_PROPERTY;
	}

	public void setADDRESS_PROPERTY(String ADDRESS_PROPERTY) {
		this.ADDRESS_PROPERTY = ADDRESS_PROPERTY;
	}

	public String getCONTRACTING_NAME() {
		return CONTRACTING_NAME;
	}

	public void setCONTRACTING_NAME(String CONTRACTING_NAME) {
		this.CONTRACTING_NAME = CONTRACTING_NAME;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getTempleteId() {
		return templeteId;
	}

	public void setTempleteId(String templeteId) {
		this.templeteId = templeteId;
	}

	public double getMileage1() {
		return mileage1;
	}

	public void setMileage1(double mileage1) {
		this.mileage1 = mileage1;
	}

	public double getMileage2() {
		return mileage2;
	}

	public void setMileage2(double mileage2) {
		this.mileage2 = mileage2;
	}

	public Date getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(Date update_time) {
		this.update_time = update_time;
	}

	public Date getFinish_time() {
		return finish_time;
	}

	public void setFinish_time(Date finish_time) {
		this.finish_time = finish_time;
	}
}
