/*
 * Exercises UpdateOrderStateAction, which lists a company's vehicles, assigns orders to a vehicle,
 * reassigns them, advances their state and records mileage. Test rows go straight into the
 * database. Orders belong to company 1002 through a dispatch row with FLAG 1, and vehicles are
 * identified to the action by their generated row ID. Results are read from JSON "code" values,
 * from the changed rows and from the WeChat message log. Some effects, such as messages and
 * RC_RESCUE_UPDATE rows, can appear after the HTTP answer, so those checks poll with await.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

/**
 * Vehicles and order progress of company 1002 of the dispatch data, whose orders 3008 to 3010
 * these tests may change there.
 */
public class UpdateOrderStateActionTest extends WebAppTestBase {

	private static final String ACTION = "/UpdateOrderStateAction.do";

	/**
	 * Every command is posted as a UTF-8 form, and the body is parsed as one JSON object.
	 */
	private static JSONObject call(String... namesAndValues) throws Exception {
		return JSON.parseObject(post(ACTION, "UTF-8", namesAndValues)[1]);
	}

	/**
	 * The generated row ID returned here, not vehicleId, is what distributeOrder and
	 * changeDistributeOrder take as "id".
	 */
	private static int vehicle(String code, int vehicleId, String openId) throws Exception {
		return (int) sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, VEHICLE_ID, STAFF_NAME, STAFF_PHONE, WEIXIN_USER_ID)"
				+ " VALUES (?, ?, '司机', '13500000000', ?)", code, vehicleId, weixinUser(openId));
	}

	/** An order of company 1002 in the database. */
	private static void order(int orderId, int state) throws Exception {
		// Flow 1 with the given state, dispatched to company 1002. A company code that differs
		// from 1002 in a request therefore points at another company's order.
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE, FLOW_ID) VALUES (?, ?, ?, 1)", orderId, "RS-" + orderId, state);
		sql("INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID, RESCUE_COMPANY_CODE, FLAG, CREATE_TIME) VALUES (?, '1002', 1, NOW())", orderId);
	}

	/**
	 * Returns "code" as text: "1" on success, otherwise another value such as "0", "5" or the
	 * order's current state.
	 */
	private static String distribute(int vehicle, int orderId, String rescueCode) throws Exception {
		return call("CMD", "distributeOrder", "rescueCode", rescueCode, "id", String.valueOf(vehicle), "orderId",
				String.valueOf(orderId), "orderCode", "RS-" + orderId, "serviceName", "拖车", "address", "深圳市福田区").getString("code");
	}

	@Test
	public void getVehiclesMarksTheBusyOnes() throws Exception {
		vehicle("1001", 501, "oVehicle501");
		vehicle("1001", 502, "oVehicle502");
		// No order or dispatch rows exist for these vehicles. The 7 on vehicle 502 must therefore
		// come from outside the tables emptied before each test.
		String vehicles = call("CMD", "getVehicles", "rescueCode", "1001").getJSONArray("vehicleList").toJSONString();
		assertTrue(vehicles, vehicles.contains("\"dispatch_flag\":0,\"id\":") && vehicles.contains("\"dispatch_flag\":7,"));
		// [^}]* keeps the match inside one vehicle object, so the 7 must sit in the same object as
		// vehicle_id 502.
		assertTrue(vehicles, vehicles.matches(".*\"dispatch_flag\":7,[^}]*\"vehicle_id\":502.*"));
	}

	@Test
	public void distributeOrderGivesTheOrderToTheVehicle() throws Exception {
		int vehicle = vehicle("1002", 503, "oVehicle503");
		order(3008, 1);

		// Success turns order 3008 from state 1 to state 7 and links it to the vehicle's row ID.
		assertEquals("1", distribute(vehicle, 3008, "1002"));
		assertEquals("7", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=3008"));
		assertEquals(String.valueOf(vehicle), value("SELECT RESCUE_VEHICLE_ID FROM RC_RESCUE_VEHICLE_DISPATCHE WHERE ORDER_ID=3008"));
		// The driver's message carries a link with orderId=3008. It is written after the answer,
		// hence the wait.
		await(() -> wechatLog().matches("(?s).*to oVehicle503: [^\n]*orderId=3008.*"));
	}

	@Test
	public void distributeOrderRefusesBusyVehiclesAndClosedOrOtherCompanysOrders() throws Exception {
		int vehicle = vehicle("1002", 503, "oVehicle503");
		order(3008, 1);
		order(3009, 4);
		order(3010, 19);
		order(3011, 7);
		// The vehicle already holds order 3011 in state 7, so assigning 3008 to it must fail.
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (3011, ?)", vehicle);

		assertEquals("0", distribute(vehicle, 3008, "1002"));
		// A refused order in state 4 answers "4", and one in state 19 answers "19", so the code
		// reports the order's own state.
		assertEquals("4", distribute(vehicle, 3009, "1002"));
		assertEquals("19", distribute(vehicle, 3010, "1002"));
		// The right order but rescueCode 1001 answers "5", since the order's dispatch row names
		// company 1002.
		assertEquals("5", distribute(vehicle, 3008, "1001"));
		assertEquals("0", distribute(vehicle("1001", 501, "oVehicle501"), 3008, "1002"));
		// None of the refused calls moved order 3008 off state 1.
		assertEquals("1", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=3008"));
	}

	@Test
	public void changeDistributeOrderMovesTheOrderToAnotherVehicle() throws Exception {
		int oldVehicle = vehicle("1002", 503, "oVehicle503");
		// The open ID string only tags this driver's messages in the log.
		int newVehicle = vehicle("1002", 504, "oVehicle502");
		order(3009, 7);
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (3009, ?)", oldVehicle);

		assertEquals("1", call("CMD", "changeDistributeOrder", "rescueCode", "1002", "id", String.valueOf(newVehicle),
				"orderId", "3009", "orderCode", "RS-3009", "serviceName", "拖车", "address", "深圳市罗湖区").getString("code"));
		assertEquals(String.valueOf(newVehicle), value("SELECT RESCUE_VEHICLE_ID FROM RC_RESCUE_VEHICLE_DISPATCHE WHERE ORDER_ID=3009"));
		// The old driver must get a reassignment notice naming the order code, and the new driver
		// a link with the order ID.
		await(() -> wechatLog().matches("(?s).*to oVehicle503: [^\n]*订单已改派[^\n]*RS-3009.*")
				&& wechatLog().matches("(?s).*to oVehicle502: [^\n]*orderId=3009.*"));
		// The update row of ORDER_TYPE 1 for the old vehicle may be written after the answer, so
		// it is polled.
		await(() -> "1".equals(value("SELECT ORDER_TYPE FROM RC_RESCUE_UPDATE WHERE ORDER_ID=3009 AND RESCUE_VEHICLE_ID=?", oldVehicle)));
	}

	@Test
	public void changeDistributeOrderToABusyVehicleLeavesTheOrderWithItsDriver() throws Exception {
		int oldVehicle = vehicle("1002", 503, "oVehicle503");
		int busyVehicle = vehicle("1002", 504, "oVehicle502");
		order(3009, 7);
		order(3011, 7);
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (3009, ?), (3011, ?)", oldVehicle, busyVehicle);

		assertEquals("0", call("CMD", "changeDistributeOrder", "rescueCode", "1002", "id", String.valueOf(busyVehicle),
				"orderId", "3009", "orderCode", "RS-3009", "serviceName", "拖车", "address", "深圳市罗湖区").getString("code"));
		// The pause gives any late background writes time to land before checking that nothing
		// changed.
		Thread.sleep(500);
		assertEquals(String.valueOf(oldVehicle), value("SELECT RESCUE_VEHICLE_ID FROM RC_RESCUE_VEHICLE_DISPATCHE WHERE ORDER_ID=3009"));
		// A refused reassignment must leave no RC_RESCUE_UPDATE row.
		assertEquals("0", value("SELECT COUNT(*) FROM RC_RESCUE_UPDATE"));
	}

	@Test
	public void vehicleChanged1TellsWhetherTheVehicleMayGoOn() throws Exception {
		order(3010, 8);
		order(3011, 19);
		// Vehicle IDs 81 and 82 need no vehicle rows, because only the dispatch link is consulted.
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (3010, 81), (3011, 81)");

		// True only for the vehicle that holds the order while the order is in state 8. State 19
		// or another vehicle gives false.
		assertEquals(true, call("CMD", "vehicleChanged1", "orderID", "3010", "rescueVehicleId", "81").getBoolean("code"));
		assertEquals(false, call("CMD", "vehicleChanged1", "orderID", "3011", "rescueVehicleId", "81").getBoolean("code"));
		assertEquals(false, call("CMD", "vehicleChanged1", "orderID", "3010", "rescueVehicleId", "82").getBoolean("code"));
	}

	@Test
	public void vehicleChangedWalksATowingFromDispatchedToTheDestination() throws Exception {
		order(3010, 7);
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID) VALUES (3010, 81)");

		// Each post moves the order one state forward: 7 to 8, 8 to 9, 9 to 10 and 10 to 11.
		for (int state : new int[] { 7, 8, 9, 10 }) {
			String page = post(ACTION + "?CMD=vehicleChanged", "UTF-8", "orderID", "3010", "state", String.valueOf(state),
					"flow_id", "1", "rescueVehicleId", "81")[1];
			int next = state + 1;
			assertEquals(String.valueOf(next), value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=3010"));
			assertTrue(page, page.contains("name=\"state\" value=\"" + next + "\"")
					&& page.contains("name=\"nextState\" value=\"" + (next == 11 ? 15 : next + 1) + "\""));
		}
	}

	@Test
	public void uploadOrderMileageFinishesTheOrder() throws Exception {
		order(3010, 11);

		assertEquals(true, call("CMD", "uploadOrderMileage", "orderID", "3010", "milesage1", "12.5", "milesage2", "3",
				"state", "11", "flow_id", "1").getBoolean("code"));
		// Mileage is stored times 1000, so 12.5 becomes 12500 and 3 becomes 3000. The state goes
		// from 11 to 15.
		assertEquals("15/12500/3000", value("SELECT CONCAT_WS('/', STATE, MILEAGE1, MILEAGE2) FROM RC_USER_ORDER WHERE ORDER_ID=3010"));
		assertTrue(value("SELECT FINISHTIME FROM RC_USER_ORDER WHERE ORDER_ID=3010") != null);
	}
}
