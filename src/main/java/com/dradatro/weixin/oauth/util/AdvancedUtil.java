/*
 * Fetches an access token, and with a token a jsapi ticket, from the WeChat API, wrapping each in
 * a small bean. Both requests go through the private get, which prefixes the base URL from Config,
 * parses the answer as JSON and logs any nonzero errcode. The public methods then return either a
 * bean or null, and they catch every exception, so a caller sees failure only as null.
 */
package com.dradatro.weixin.oauth.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.Config;
import com.dradatro.weixin.api.entity.WeixinApiTicket;
import com.dradatro.weixin.api.entity.WeixinApiToken;

import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Calls of the WeChat API (base URL: setting weixin.api.url).
 */
public class AdvancedUtil {
	private static Log log = LogFactory.getLog(AdvancedUtil.class);

	/**
	 * @return the access token, or null when the API answers with an error
	 */
	public WeixinApiToken getWeixinApiToken(String appId, String secret) {
		try {
			JSONObject json = get("/cgi-bin/token?grant_type=client_credential&appid="
					+ URLEncoder.encode(appId, "UTF-8") + "&secret=" + URLEncoder.encode(secret, "UTF-8"));
			// The token call is judged only by whether access_token is present; get has already
			// logged any errcode.
			if (json == null || json.getString("access_token") == null) {
				return null;
			}
			WeixinApiToken token = new WeixinApiToken();
			token.setAccess_token(json.getString("access_token"));
			return token;
		} catch (Exception e) {
			log.error("token", e);
			return null;
		}
	}

	/**
	 * @return the jsapi ticket, or null when the API answers with an error
	 */
	public WeixinApiTicket getJSApiTicket(String accessToken) {
		try {
			JSONObject json = get("/cgi-bin/ticket/getticket?type=jsapi&access_token="
					+ URLEncoder.encode(accessToken, "UTF-8"));
			// getIntValue reads a missing errcode as 0, so an answer without errcode passes this
			// check; the ticket field must still be there.
			if (json == null || json.getIntValue("errcode") != 0 || json.getString("ticket") == null) {
				return null;
			}
			WeixinApiTicket ticket = new WeixinApiTicket();
			ticket.setTicket(json.getString("ticket"));
			return ticket;
		} catch (Exception e) {
			log.error("ticket", e);
			return null;
		}
	}

	private JSONObject get(String path) {
		String answer = HttpsUtil.doGet(Config.get("weixin.api.url") + path, "UTF-8");
		JSONObject json = answer == null ? null : JSON.parseObject(answer);
		if (json != null && json.getIntValue("errcode") != 0) {
			log.error("WeChat API error " + json.getIntValue("errcode") + ": " + json.getString("errmsg"));
		}
		return json;
	}
}
