/*
 * A plain bean with a getter and setter for each field of a rescue company: its code, name, two
 * int settings and the id of its WeChat user.
 */
package com.dradatro.rrs.entity;

public class RcRescueCompanyPO {
	private String rescueCompanyCode;
	/**
	 * The id of a WeChat user row; the tests link a company to its user by putting that id in
	 * WEIXIN_USER_ID.
	 */
	private int weixinUserId;
	private String companyName;
	private int dispatchMode;
	private int acceptFlag;

	public String getRescueCompanyCode() {
		return rescueCompanyCode;
	}

	public void setRescueCompanyCode(String rescueCompanyCode) {
		this.rescueCompanyCode = rescueCompanyCode;
	}

	public int getWeixinUserId() {
		return weixinUserId;
	}

	public void setWeixinUserId(int weixinUserId) {
		this.weixinUserId = weixinUserId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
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
}
