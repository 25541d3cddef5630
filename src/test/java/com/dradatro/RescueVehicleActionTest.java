package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RescueVehicleActionTest extends WebAppTestBase {

	@Test
	public void choosedVehicleNameCountsTheVehicleRows() throws Exception {
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, VEHICLE_ID, STAFF_NAME) VALUES ('1001', 501, ?)", "司机" + i);
		}
		sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, VEHICLE_ID) VALUES ('1001', 502)");
		String[] answer = get("/RescueVehicleAction.do?CMD=choosedVehicleName&vehicleID=501");
		assertEquals("200", answer[0]);
		assertEquals("{\"code\":2}", answer[1]);
	}

	@Test
	public void aCommandOutsideTheListShowsTheExitPage() throws Exception {
		String[] answer = get("/RescueVehicleAction.do?CMD=nosuch");
		assertEquals("200", answer[0]);
		assertTrue(answer[1], answer[1].contains("请重新登陆"));
	}
}
