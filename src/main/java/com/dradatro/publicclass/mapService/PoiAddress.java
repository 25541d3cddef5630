package com.dradatro.publicclass.mapService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.publicclass.base.Config;
import com.dradatro.weixin.oauth.util.HttpsUtil;

import java.net.URLEncoder;

/**
 * Reverse geocoding through the map web API (settings map.geocoder.url and map.ak).
 */
public class PoiAddress {

	/**
	 * @param lon longitude of a WeChat position (GCJ-02)
	 * @param lat latitude of a WeChat position (GCJ-02)
	 * @return the address at that position, "" when the API gives none
	 */
	public static String getWeixinAddress(String lon, String lat) throws Exception {
		String url = Config.get("map.geocoder.url") + "?output=json&coordtype=gcj02ll&ak="
				+ URLEncoder.encode(Config.get("map.ak"), "UTF-8") + "&location="
				+ URLEncoder.encode(lat + "," + lon, "UTF-8");
		String answer = HttpsUtil.doGet(url, "UTF-8");
		JSONObject json = answer == null ? null : JSON.parseObject(answer);
		if (json == null || json.getIntValue("status") != 0 || json.getJSONObject("result") == null) {
			return "";
		}
		return json.getJSONObject("result").getString("formatted_address");
	}
}
