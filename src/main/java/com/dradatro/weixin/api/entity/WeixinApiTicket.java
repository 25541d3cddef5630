/*
 * Holds the jsapi ticket that AdvancedUtil.getJSApiTicket copies from the API answer.
 */
package com.dradatro.weixin.api.entity;

public class WeixinApiTicket {
	private String ticket;

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
