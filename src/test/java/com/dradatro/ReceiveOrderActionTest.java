/*
 * Checks the pages ReceiveOrderAction renders for showOrderDetail and queryVehicleOrder. Each test
 * writes order, dispatch and user rows straight into the database, requests the page over HTTP and
 * searches the HTML body. What a page shows depends on who opens it (company or vehicle WeChat
 * user), on the dispatch row's FLAG and on any RC_RESCUE_UPDATE row for the vehicle.
 */
package com.dradatro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pages a company or a driver opens from a WeChat message. */
public class ReceiveOrderActionTest extends WebAppTestBase {

	/**
	 * Order codes are always "RS-" plus the ID, which is why the page assertions look for "订单
	 * RS-<id>".
	 */
	private static void order(int orderId, int state, int flowId) throws Exception {
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE, FLOW_ID, SERVICE_NAME) VALUES (?, ?, ?, ?, '拖车')",
				orderId, "RS-" + orderId, state, flowId);
	}

	/**
	 * Returns the row's generated key, which is the value the pages echo as rescueVehicleId, not a
	 * VEHICLE_ID.
	 */
	private static int vehicle(String openId) throws Exception {
		return (int) sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, WEIXIN_USER_ID) VALUES ('1001', ?)",
				weixinUser(openId));
	}

	@Test
	public void aCompanySeesTheOrderOrWhyItCannot() throws Exception {
		sql("INSERT INTO RC_RESCUE_COMPANY (RESCUE_COMPANY_CODE, WEIXIN_USER_ID, COMPANYNAME) VALUES ('1001', ?, '广州安达道路救援')",
				weixinUser("oCompany1001"));
		order(5001, 62, 1);
		// The "<b>" lets the detail assertion prove that the address is HTML-escaped, as
		// "&lt;b&gt;", rather than written into the page raw.
		sql("UPDATE RC_USER_ORDER SET ADDRESS='天河路<b>385号' WHERE ORDER_ID=5001");
		order(5002, 2, 1);
		// FLAG picks the page. Order 5001 with flag 0 shows the detail, and order 5002 with flag 2
		// shows the refusal text. Each templeteId in the requests must match one of these rows.
		sql("INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID, RESCUE_COMPANY_CODE, TEMPLETE_ID, FLAG, CREATE_TIME)"
				+ " VALUES (5001, '1001', 't5001', 0, NOW()), (5002, '1001', 't5002', 2, NOW())");

		String detail = get("/ReceiveOrderAction.do?CMD=showOrderDetail&openid=oCompany1001&orderId=5001&templeteId=t5001")[1];
		assertTrue(detail, detail.contains("订单 RS-5001") && detail.contains("广州安达道路救援") && detail.contains("天河路&lt;b&gt;385号"));
		String refused = get("/ReceiveOrderAction.do?CMD=showOrderDetail&openid=oCompany1001&orderId=5002&templeteId=t5002")[1];
		assertTrue(refused, refused.contains("该订单已被拒绝"));
	}

	@Test
	public void aDriverSeesItsCurrentOrderWithTheNextStep() throws Exception {
		int vehicle = vehicle("oVehicle501");
		order(5101, 7, 1);
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (5101, ?)", vehicle);

		String page = get("/ReceiveOrderAction.do?CMD=showOrderDetail&openid=oVehicle501&orderId=5101&templeteId=")[1];
		// For an order in state 7 on flow 1, the expected next step is 8, and the form carries the
		// vehicle's generated row ID.
		assertTrue(page, page.contains("订单 RS-5101") && page.contains("name=\"nextState\" value=\"8\"")
				&& page.contains("name=\"rescueVehicleId\" value=\"" + vehicle + "\""));
	}

	@Test
	public void queryVehicleOrderShowsTheOrderOrTheChange() throws Exception {
		order(5201, 9, 2);
		// The order stays with vehicle 61, while vehicle 60 has an update row of ORDER_TYPE 1. The
		// same order therefore gives two different pages.
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (5201, 61)");
		sql("INSERT INTO RC_RESCUE_UPDATE (ORDER_ID, ORDER_TYPE, RESCUE_VEHICLE_ID) VALUES (5201, 1, 60)");

		String current = get("/ReceiveOrderAction.do?CMD=queryVehicleOrder&orderId=5201&rescueVehicleId=61")[1];
		// State 9 on flow 2 offers 15 as the next value.
		assertTrue(current, current.contains("订单 RS-5201") && current.contains("value=\"15\""));
		String changed = get("/ReceiveOrderAction.do?CMD=queryVehicleOrder&orderId=5201&rescueVehicleId=60")[1];
		assertTrue(changed, changed.contains("订单被改派"));
	}

	@Test
	public void anActionThatFailsShowsTheErrorPageWithItsCause() throws Exception {
		// The vehicle row only lets the openid resolve. The orderId "5101x" makes Java's integer
		// parsing fail, and its message, HTML-escaped, is expected in red on the error page.
		vehicle("oVehicle501");

		String[] page = get("/ReceiveOrderAction.do?CMD=showOrderDetail&openid=oVehicle501&orderId=5101x&templeteId=");
		assertTrue(page[1], page[1].contains("<font color='#ff0000'>For input string: &quot;5101x&quot;</font>"));
	}
}
