/*
 * Calls HistoryOrderAction through the test base's HTTP helpers and checks the JSON it returns:
 * which order codes appear, in what order, and the counts. Vehicle history is seeded row by row
 * with sql, while the company lists use data already present for company 1001. call sends a CMD
 * query string and parses the second element of get's result as JSON. codes flattens one key of a
 * list into a comma-separated string, so a single assertEquals checks members and order together.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/** Order lists and counts, from the dispatch system (company 1001 of its data) or the database. */
public class HistoryOrderActionTest extends WebAppTestBase {

	private static JSONObject call(String query) throws Exception {
		return JSON.parseObject(get("/HistoryOrderAction.do?CMD=" + query)[1]);
	}

	/**
	 * Keeps the list's order, so sorting is part of every comparison; an empty list gives an empty
	 * string.
	 */
	private static String codes(JSONArray orders, String key) {
		StringBuilder codes = new StringBuilder();
		for (int i = 0; i < orders.size(); i++) {
			codes.append(i == 0 ? "" : ",").append(orders.getJSONObject(i).getString(key));
		}
		return codes.toString();
	}

	@Test
	public void companyHistoryOrderPagesTheFinishedOrders() throws Exception {
		// beginTime cuts off earlier finished orders, leaving two, expected newest first.
		JSONObject answer = call("companyHistoryOrder&rescueCode=1001&beginTime=2026-12-02&startRow=1");
		assertEquals("RS20261203003,RS20261202002", codes(answer.getJSONArray("historyOrderList"), "orderCode"));
		assertEquals(2, answer.getIntValue("count"));
	}

	@Test
	public void vehicleHistoryOrderPagesTheVehiclesFinishedOrdersByFour() throws Exception {
		// Seeds V1 to V5 for vehicle 70, with the finish day rising with i. V3 gets state 19
		// (cancelled) instead of 15 (finished), yet is expected in the list, so the history must
		// take both states.
		for (int i = 1; i <= 5; i++) {
			sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE, FINISHTIME) VALUES (?, ?, ?, ?)",
					6000 + i, "V" + i, i == 3 ? 19 : 15, "2026-12-1" + i + " 08:00:00");
			sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (?, 70)", 6000 + i);
		}
		// Three rows that must stay out: one finished before beginTime, one still in state 9 with
		// no finish time, and one on vehicle 71.
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE, FINISHTIME) VALUES"
				+ " (6010, 'EARLY', 15, '2026-11-01 08:00:00'), (6011, 'OPEN', 9, NULL), (6012, 'OTHER', 15, '2026-12-12 08:00:00')");
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (6010, 70), (6011, 70), (6012, 71)");

		JSONObject first = call("vehicleHistoryOrder&rescueVehicleId=70&beginTime=2026-12-01&startRow=1");
		JSONObject second = call("vehicleHistoryOrder&rescueVehicleId=70&beginTime=2026-12-01&startRow=2");
		// Newest finish first, four rows per page: page 1 holds V5 to V2 and page 2 only V1, while
		// count stays 5, the total rather than the page size.
		assertEquals("V5,V4,V3,V2", codes(first.getJSONArray("historyOrderList"), "ORDER_CODE"));
		assertEquals("V1", codes(second.getJSONArray("historyOrderList"), "ORDER_CODE"));
		assertEquals(5, second.getIntValue("count"));
	}

	@Test
	public void orderCountCountsTheFinishedOrdersSinceTheBeginTime() throws Exception {
		// No rows are inserted here, so the 3 comes wholly from the data already present for
		// company 1001.
		assertEquals(3, call("orderCount&rescueCode=1001&beginTime=2026-12-01").getIntValue("count"));
	}

	@Test
	public void queryOrderFindsOrdersByPartOfTheirCode() throws Exception {
		// code matches part of an order code: the shared prefix finds three orders, and count
		// agrees with the list length.
		JSONObject answer = call("queryOrder&rescueCode=1001&code=RS2026121&searchFlag=0&startRow=1");
		assertEquals("RS20261210004,RS20261215005,RS20261215006", codes(answer.getJSONArray("orderList"), "orderCode"));
		assertEquals(3, answer.getIntValue("count"));
	}

	@Test
	public void findAccountOrderListsTheOrdersOfTheChosenPanel() throws Exception {
		// paneltype picks the list: checked and waitCheck each yield a different single order.
		JSONObject checked = call("findAccountOrder&rescueCode=1001&paneltype=checked&startRow=1");
		assertEquals("RS20261203003", codes(checked.getJSONArray("accountList"), "orderCode"));
		assertEquals(1, checked.getIntValue("count"));
		JSONObject waiting = call("findAccountOrder&rescueCode=1001&paneltype=waitCheck&startRow=1");
		assertEquals("RS20261202002", codes(waiting.getJSONArray("accountList"), "orderCode"));
	}

	@Test
	public void sendJoinUsMailHandsTheApplicationOn() throws Exception {
		// The fields go as UTF-8 form data, and the Chinese company name must come through
		// unchanged into the JSON written to dispatch.stub.log, which the second assertion
		// searches.
		String[] answer = post("/HistoryOrderAction.do", "UTF-8", "CMD", "sendJoinUsMail", "rescueCompanyName", "佛山快援",
				"companyAddress", "佛山市禅城区", "userName", "赵六", "userPhone", "13600000000", "tuoche", "2",
				"diaoche", "1", "qiangxiuche", "0", "privateChe", "0", "serviceRange", "佛山");
		assertEquals(true, JSON.parseObject(answer[1]).getBoolean("flag"));
		assertTrue(stubLog("dispatch.stub.log").contains("\"rescueCompanyName\": \"佛山快援\""));
	}
}
