/*
 * Drives RescueVehicleAction commands over HTTP and checks both the JSON or page answers and the
 * rows they leave in RC_RESCUE_COMPANY, RC_RESCUE_VEHICLE and RC_RESCUE_MANAGER. Most commands
 * answer a JSON object with a "code" member, which the code helper reads as a string. Company
 * details such as code 1001 and its name are never inserted by these tests, yet the registration
 * and lookup commands produce them from the login name "anda". A login name that lookup does not
 * know, such as "nosuch", fails.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.junit.Test;

public class RescueVehicleActionTest extends WebAppTestBase {

	private static final String ACTION = "/RescueVehicleAction.do";

	/**
	 * Reads "code" as a string, so true, false and numbers all compare as text ("true", "2").
	 */
	private static String code(String[] answer) {
		return JSON.parseObject(answer[1]).getString("code");
	}

	@Test
	public void modifyIdentityDeletesTheUsersCompanyOrVehicle() throws Exception {
		// User 11 owns a company row and user 12 owns a vehicle row. modifyIdentity must find
		// whichever one belongs to the given user.
		sql("INSERT INTO RC_RESCUE_COMPANY (RESCUE_COMPANY_CODE, WEIXIN_USER_ID) VALUES ('1001', 11)");
		sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, WEIXIN_USER_ID, VEHICLE_ID) VALUES ('1001', 12, 501)");

		assertEquals("{\"code\":true}", post(ACTION, "UTF-8", "CMD", "modifyIdentity", "weixinUserId", "11")[1]);
		assertEquals("{\"code\":true}", post(ACTION, "UTF-8", "CMD", "modifyIdentity", "weixinUserId", "12")[1]);
		// An empty weixinUserId answers false. Both tables end empty, so each of the first two
		// calls deleted exactly its own row.
		assertEquals("{\"code\":false}", post(ACTION, "UTF-8", "CMD", "modifyIdentity", "weixinUserId", "")[1]);
		assertEquals("0", value("SELECT COUNT(*) FROM RC_RESCUE_COMPANY"));
		assertEquals("0", value("SELECT COUNT(*) FROM RC_RESCUE_VEHICLE"));
	}

	@Test
	public void managerRegistRegistersAnAreaManagerOrACompanyUser() throws Exception {
		// Identity 1 writes an RC_RESCUE_MANAGER row, and identity 2 writes a company row.
		assertEquals("true", code(post(ACTION, "UTF-8", "CMD", "managerRegist", "loginName", "mgr_south",
				"password", "south123", "weixinUserId", "21", "identity", "1")));
		assertEquals("true", code(post(ACTION, "UTF-8", "CMD", "managerRegist", "loginName", "anda",
				"password", "anda123", "weixinUserId", "22", "identity", "2")));
		// The same login name with a wrong password answers false. The count check below confirms
		// that it added no second company row.
		assertEquals("false", code(post(ACTION, "UTF-8", "CMD", "managerRegist", "loginName", "anda",
				"password", "wrong", "weixinUserId", "23", "identity", "2")));

		assertEquals("mgr_south", value("SELECT LOGIN_NAME FROM RC_RESCUE_MANAGER WHERE WEIXIN_USER_ID=21"));
		// Code 1001, the company name and DISPATCH_MODE 1 are not in the request, so they come
		// from the lookup of login "anda". ACCEPT_FLAG starts at 0.
		assertEquals("1001/广州安达道路救援/1/0", value("SELECT CONCAT_WS('/', RESCUE_COMPANY_CODE, COMPANYNAME, DISPATCH_MODE, ACCEPT_FLAG)"
				+ " FROM RC_RESCUE_COMPANY WHERE WEIXIN_USER_ID=22"));
		assertEquals("1", value("SELECT COUNT(*) FROM RC_RESCUE_COMPANY"));
	}

	@Test
	public void checkLoginNameAsksTheDispatchSystem() throws Exception {
		assertEquals("true", code(get(ACTION + "?CMD=checkLoginName&rescueCode=anda")));
		assertEquals("false", code(get(ACTION + "?CMD=checkLoginName&rescueCode=nosuch")));
	}

	@Test
	public void queryRescueVehicleListsTheCompanysVehicles() throws Exception {
		// The two vehicles come from the lookup of "anda", since this test inserts no vehicle
		// rows.
		JSONArray vehicles = JSON.parseObject(get(ACTION + "?CMD=queryRescueVehicle&rescueCode=anda")[1]).getJSONArray("vehicleList");
		assertEquals(2, vehicles.size());
		assertEquals("安达拖车一号", vehicles.getJSONObject(0).getString("name"));
	}

	@Test
	public void registAddsTheDriversVehicle() throws Exception {
		// A quote and a trailing backslash in the name check that the value reaches the row
		// unaltered.
		assertEquals("true", code(post(ACTION, "UTF-8", "CMD", "regist", "weixinUserId", "31", "name", "王'五\\",
				"phone", "13900000000", "rescueCode", "anda", "vehicleId", "501", "vehicleName", "安达拖车一号")));
		assertEquals("1001/anda/1/王'五\\/13900000000/501/安达拖车一号", value("SELECT CONCAT_WS('/', RESCUE_COMPANY_CODE,"
				+ " COMPANY_LOGIN_NAME, DISPATCH_MODE, STAFF_NAME, STAFF_PHONE, VEHICLE_ID, VEHICLE_NAME) FROM RC_RESCUE_VEHICLE WHERE WEIXIN_USER_ID=31"));
	}

	@Test
	public void updateAndUpdateVehicleChangeTheVehicleRow() throws Exception {
		// sql returns the generated key, which update and updateVehicle take as "id".
		long id = sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, STAFF_PHONE, VEHICLE_ID, VEHICLE_NAME) VALUES ('1001', '1', 501, 'a')");

		post(ACTION, "UTF-8", "CMD", "update", "id", String.valueOf(id), "phone", "13700000000");
		// This command uses different parameter names, "vehicleID" and "vehicle_name", from
		// regist's "vehicleId" and "vehicleName".
		post(ACTION, "UTF-8", "CMD", "updateVehicle", "id", String.valueOf(id), "vehicleID", "502", "vehicle_name", "安达拖车二号");

		assertEquals("13700000000/502/安达拖车二号", value("SELECT CONCAT_WS('/', STAFF_PHONE, VEHICLE_ID, VEHICLE_NAME) FROM RC_RESCUE_VEHICLE"));
	}

	@Test
	public void choosedVehicleNameCountsTheVehicleRows() throws Exception {
		// Two rows share VEHICLE_ID 501 and one has 502, so the count for 501 is expected to be 2,
		// not 3.
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, VEHICLE_ID, STAFF_NAME) VALUES ('1001', 501, ?)", "司机" + i);
		}
		sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, VEHICLE_ID) VALUES ('1001', 502)");
		String[] answer = get(ACTION + "?CMD=choosedVehicleName&vehicleID=501");
		assertEquals("200", answer[0]);
		assertEquals("{\"code\":2}", answer[1]);
	}

	@Test
	public void aCommandOutsideTheListShowsTheExitPage() throws Exception {
		// An unknown CMD still answers 200, with a page asking the user to log in again.
		String[] answer = get(ACTION + "?CMD=nosuch");
		assertEquals("200", answer[0]);
		assertTrue(answer[1], answer[1].contains("请重新登陆"));
	}
}
