/*
 * Posts commands to QueryAreaSupplierAction as UTF-8 form fields and checks both its JSON answer
 * and the WeChat log, where each notice sent shows as a line naming the receiver's openId and the
 * title. Areas, companies and managers are inserted per test with sql. weixinUser gives each
 * openId a user row, and the company or manager row stores that row's id. Each test uses its own
 * title, so log lines left by other tests cannot make a check pass.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dradatro.weixin.oauth.util.Constants;

import org.junit.Test;

/** Areas, suppliers and notices of an area manager (mgr_south and mgr_east of the dispatch data). */
public class QueryAreaSupplierActionTest extends WebAppTestBase {

	private static final String ACTION = "/QueryAreaSupplierAction.do";

	/**
	 * Names and values alternate, with CMD and its command first in every call here.
	 */
	private static JSONObject call(String... namesAndValues) throws Exception {
		return JSON.parseObject(post(ACTION, "UTF-8", namesAndValues)[1]);
	}

	private static void areas() throws Exception {
		// Two provinces with parent 0 and three cities under them: 440100 and 440300 under 440000,
		// and 310100 under 310000.
		sql("INSERT INTO RC_NEW_AREA (AREAID, AREANAME, PARENTID) VALUES (440000, '广东省', 0), (310000, '上海市', 0),"
				+ " (440100, '广州市', 440000), (440300, '深圳市', 440000), (310100, '上海市辖区', 310000)");
	}

	private static void company(String code, String name, String openId) throws Exception {
		sql("INSERT INTO RC_RESCUE_COMPANY (RESCUE_COMPANY_CODE, COMPANYNAME, WEIXIN_USER_ID) VALUES (?, ?, ?)",
				code, name, weixinUser(openId));
	}

	/** Companies 1001 and 1002 of mgr_south and 1003 of mgr_east, each with its WeChat user. */
	private static void companies() throws Exception {
		company("1001", "广州安达道路救援", "oCompany1001");
		company("1002", "深圳顺通拖车服务", "oCompany1002");
		company("1003", "上海沪安汽车救援", "oCompany1003");
	}

	/** Whether the WeChat stand-in printed a notice with this title to openId. */
	private static boolean noticed(String openId, String title) throws Exception {
		// (?s) lets .* cross line breaks, while [^\n]* keeps the openId and the quoted title on
		// one log line. The title goes into the pattern as a regex, so the titles here contain no
		// regex signs.
		return wechatLog().matches("(?s).*to " + openId + ": [^\n]*\"" + title + "\".*");
	}

	@Test
	public void getProvinceByLoginNameListsTheManagersProvinces() throws Exception {
		areas();
		JSONObject answer = call("CMD", "getProvinceByLoginName", "loginName", "mgr_south");
		// Two provinces exist, but mgr_south is expected to get only 广东省.
		assertEquals(1, answer.getJSONArray("provinceList").size());
		assertEquals("广东省", answer.getJSONArray("provinceList").getJSONObject(0).getString("areaname"));
	}

	@Test
	public void getAllCityByParentidListsTheCities() throws Exception {
		areas();
		String cities = call("CMD", "getAllCityByParentid", "areaid", "440000").getJSONArray("provinceCityList").toJSONString();
		// The list is the failure message, so a failed check shows what came back; 上海 must be
		// absent because 310100 lies under the other province.
		assertTrue(cities, cities.contains("广州市") && cities.contains("深圳市") && !cities.contains("上海"));
	}

	@Test
	public void getAllSuppliersByLoginNameNotifiesTheManagersSuppliers() throws Exception {
		companies();

		// A true code means the sends went through; the log must then show notices to 1001 and
		// 1002 and none to 1003.
		assertEquals(true, call("CMD", "getAllSuppliersByLoginName", "loginName", "mgr_south", "title", "通知17",
				"content", "春节值班安排").getBoolean("code"));
		assertTrue(noticed("oCompany1001", "通知17") && noticed("oCompany1002", "通知17"));
		assertFalse(noticed("oCompany1003", "通知17"));
	}

	@Test
	public void getSuppliersByParentidNamesTheSuppliersOfACity() throws Exception {
		company("1001", "广州安达道路救援", "oCompany1001");
		company("1002", "深圳顺通拖车服务", "oCompany1002");
		// Only 1001 and 1002 exist, and only 1002 is expected for city 440300, with just its name
		// and code in the answer.
		JSONObject answer = call("CMD", "getSuppliersByParentid", "loginName", "mgr_south", "city_area_code", "440300");
		assertEquals("[{\"companyName\":\"深圳顺通拖车服务\",\"rescueCode\":\"1002\"}]", answer.getJSONArray("suppliers").toJSONString());
	}

	@Test
	public void getManagerByRescueCodeNotifiesTheCompanysManager() throws Exception {
		// Both managers get users; only the manager of company 1003 should receive the notice.
		sql("INSERT INTO RC_RESCUE_MANAGER (LOGIN_NAME, WEIXIN_USER_ID) VALUES ('mgr_east', ?)", weixinUser("oManagerEast"));
		sql("INSERT INTO RC_RESCUE_MANAGER (LOGIN_NAME, WEIXIN_USER_ID) VALUES ('mgr_south', ?)", weixinUser("oManagerSouth"));

		assertEquals(true, call("CMD", "getManagerByRescueCode", "rescueCode", "1003", "title", "通知19",
				"content", "请核对账单").getBoolean("code"));
		assertTrue(noticed("oManagerEast", "通知19"));
		assertFalse(noticed("oManagerSouth", "通知19"));
	}

	@Test
	public void sendInformationNotifiesTheListedSuppliers() throws Exception {
		companies();

		// rescueCodes is array text; numeric codes are checked first and the letter code GZ01
		// afterwards.
		assertEquals(true, call("CMD", "sendInformation", "rescueCodes", "[1001, 1003]", "title", "通知20",
				"content", "系统升级").getBoolean("code"));
		assertTrue(noticed("oCompany1001", "通知20") && noticed("oCompany1003", "通知20"));
		assertFalse(noticed("oCompany1002", "通知20"));

		// GZ01 gets the openId of 1002, which received nothing before, so a 通知20b line can only
		// come from this code.
		company("GZ01", "广州粤通救援", "oCompany1002");
		assertEquals(true, call("CMD", "sendInformation", "rescueCodes", "[GZ01]", "title", "通知20b",
				"content", "系统升级").getBoolean("code"));
		assertTrue(noticed("oCompany1002", "通知20b"));
	}

	@Test
	public void aSendAnswered40001FetchesANewTokenAndSendsAgain() throws Exception {
		company("1001", "广州安达道路救援", "oCompany1001");
		// The first send uses a token the API never issued, so it is rejected. The action must
		// fetch a new token and send again, which leaves the shared static Constants.ACCESS_TOKEN
		// changed for any later test.
		Constants.ACCESS_TOKEN = "not-issued";

		assertEquals(true, call("CMD", "sendInformation", "rescueCodes", "[1001]", "title", "通知40001",
				"content", "重发").getBoolean("code"));
		assertTrue(noticed("oCompany1001", "通知40001"));
		assertNotEquals("not-issued", Constants.ACCESS_TOKEN);
	}
}
