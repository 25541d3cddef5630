/*
 * Holds the access token that AdvancedUtil.getWeixinApiToken copies from the API answer's
 * access_token field.
 */
package com.dradatro.weixin.api.entity;

public class WeixinApiToken {
	private String access_token;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
