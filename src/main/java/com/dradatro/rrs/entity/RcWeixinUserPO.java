/*
 * A plain bean for one WeChat user: an int id, the open_id of the kind TemplateMessage.send puts
 * in touser, and profile text.
 */
package com.dradatro.rrs.entity;

public class RcWeixinUserPO {
	private int id;
	private String open_id;
	private String nick_name;
	/**
	 * Kept as text like the other profile fields; no value range is checked.
	 */
	private String sex;
	private String province;
	private String city;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
