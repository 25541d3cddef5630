package com.dradatro.rrs.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.Config;
import com.dradatro.weixin.oauth.util.Constants;
import com.dradatro.weixin.oauth.util.HttpsUtil;

/**
 * Sends one WeChat template message with Constants.ACCESS_TOKEN.
 */
class TemplateMessage {

	/**
	 * @param templateSetting the Config key of the template id
	 * @param url the page the message opens, or null
	 * @param values first, keyword1, keyword2, ... and remark, in that order
	 * @return the API's errcode, -1 when it gave no answer
	 */
	static int send(String openId, String templateSetting, String url, String... values) {
		JSONObject data = new JSONObject(true);
		for (int i = 0; i < values.length; i++) {
			String name = i == 0 ? "first" : i == values.length - 1 ? "remark" : "keyword" + i;
			JSONObject value = new JSONObject();
			value.put("value", values[i]);
			data.put(name, value);
		}
		JSONObject message = new JSONObject(true);
		message.put("touser", openId);
		message.put("template_id", Config.get(templateSetting));
		if (url != null) {
			message.put("url", url);
		}
		message.put("data", data);
		String answer = HttpsUtil.doPost(Config.get("weixin.api.url") + "/cgi-bin/message/template/send?access_token="
				+ Constants.ACCESS_TOKEN, message, "UTF-8");
		return answer == null ? -1 : JSON.parseObject(answer).getIntValue("errcode");
	}
}
