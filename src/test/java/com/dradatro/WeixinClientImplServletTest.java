/*
 * Posts GBK-encoded forms to weixinClientImplServlet, where "action" selects dispatch (1), cancel
 * (2), finish (3) or accept (4). The tests then check the order, dispatch, update and template
 * rows and the WeChat messages the servlet produces. A dispatch stores the order, closes earlier
 * dispatch rows, removes vehicle links and messages company users, partly after the HTTP answer.
 * That is why several checks wait on a row or a log line. The message link is followed back into
 * the application to prove it opens the order page.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The calls of the dispatch system, as it posts them (GBK form data). */
public class WeixinClientImplServletTest extends WebAppTestBase {

	private static final String SERVLET = "/weixinClientImplServlet";

	/**
	 * The license value carries "style=11", which the servlet is expected to split into LICENSE
	 * 粤A12345 and STYLE 11.
	 */
	private static String[] dispatch(int orderId, String orderCode, String remark) throws Exception {
		return post(SERVLET, "GBK", "action", "1", "orderId", String.valueOf(orderId), "orderCode", orderCode,
				"flowId", "1", "serviceName", "拖车", "license", "粤A12345style=11", "userName", "张三",
				"userPhone", "13800000000", "lon", "113.3245", "lat", "23.1065", "address", "广州市天河区天河路385号",
				"addressAdd", "", "destAddress", "广州市海珠区", "remark", remark, "rescueCompanyCode", "1001",
				"dispatchUser", "调度员", "ADDRESS_PROPERTY", "高速", "CONTRACTING_NAME", "保险公司");
	}

	/**
	 * Both calls use company 1001. ACCEPT_FLAG decides whether that user is messaged.
	 */
	private static int company(String openId, int acceptFlag) throws Exception {
		return (int) sql("INSERT INTO RC_RESCUE_COMPANY (RESCUE_COMPANY_CODE, WEIXIN_USER_ID, COMPANYNAME, ACCEPT_FLAG)"
				+ " VALUES ('1001', ?, '广州安达道路救援', ?)", weixinUser(openId), acceptFlag);
	}

	@Test
	public void dispatchMessagesTheCompanyAndRecordsTheOrder() throws Exception {
		company("oCompany1001", 0);
		// Flag 1 turns messages off for this second user, which the log check confirms.
		company("oCompany1001b", 1);
		// An hour-old flag 0 dispatch of the same order to company 1002 is expected to become flag
		// 3.
		sql("INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID, RESCUE_COMPANY_CODE, TEMPLETE_ID, FLAG, CREATE_TIME)"
				+ " VALUES (4001, '1002', 'old4001', 0, NOW() - INTERVAL 1 HOUR)");
		// An existing vehicle link is expected to be deleted and recorded as an ORDER_TYPE 5
		// update row for vehicle 77.
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID, CREATE_TIME) VALUES (4001, 77, NOW())");

		assertEquals("200", dispatch(4001, "RS-D-4001", "")[0]);
		// The link's disappearance marks the end of the dispatch work started after the answer.
		await(() -> "0".equals(value("SELECT COUNT(*) FROM RC_RESCUE_VEHICLE_DISPATCHE WHERE ORDER_ID=4001")));

		assertEquals("62", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4001"));
		assertEquals("粤A12345", value("SELECT LICENSE FROM RC_USER_ORDER WHERE ORDER_ID=4001"));
		assertEquals("11", value("SELECT STYLE FROM RC_USER_ORDER WHERE ORDER_ID=4001"));
		assertEquals("3", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID='old4001'"));
		// The new template row's ID is both the new dispatch row's TEMPLETE_ID and the link's
		// templeteId.
		String templeteId = value("SELECT ID FROM RC_TEMPLETE_ORDER WHERE ORDER_ID=4001");
		assertEquals("0", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID=? AND RESCUE_COMPANY_CODE='1001'", templeteId));
		assertEquals("77", value("SELECT RESCUE_VEHICLE_ID FROM RC_RESCUE_UPDATE WHERE ORDER_ID=4001 AND ORDER_TYPE=5"));

		String log = wechatLog();
		assertFalse(log.contains("to oCompany1001b:"));
		// The message link uses the base URL that startServer put in weixin.link.url. The pattern
		// keeps only the path so it can be requested again.
		Matcher link = Pattern.compile("to oCompany1001: .*\"url\": \"http://[^/]+(/ReceiveOrderAction[^\"]*)\".*RS-D-4001").matcher(log);
		assertTrue(log, link.find());
		assertTrue(link.group(1), link.group(1).endsWith("openid=oCompany1001&orderId=4001&templeteId=" + templeteId));
		String[] page = get(link.group(1));
		assertTrue(page[1], page[1].contains("RS-D-4001") && page[1].contains("广州安达道路救援"));
	}

	@Test
	public void dispatchRewritesAnOrderThatIsThere() throws Exception {
		company("oCompany1001", 0);
		// An existing row for 4002 must be overwritten, not duplicated, as the count of 1 shows.
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE, LICENSE) VALUES (4002, 'OLD', 19, 'X')");

		dispatch(4002, "RS-D-4002", "");
		await(() -> "62".equals(value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4002")));

		assertEquals("1", value("SELECT COUNT(*) FROM RC_USER_ORDER WHERE ORDER_ID=4002"));
		assertEquals("RS-D-4002", value("SELECT ORDER_CODE FROM RC_USER_ORDER WHERE ORDER_ID=4002"));
		assertEquals("保险公司", value("SELECT CONTRACTING_NAME FROM RC_USER_ORDER WHERE ORDER_ID=4002"));
	}

	@Test
	public void aDispatchWhoseOrderRowCannotBeWrittenWritesNoDispatchRow() throws Exception {
		company("oCompany1001", 0);
		StringBuilder remark = new StringBuilder();
		// Each append adds 17 characters, so the loop stops at 510 (30 appends), since 493 is
		// still at most 500.
		while (remark.length() <= 500) {
			remark.append("客户车辆在高速应急车道上无法启动，");
		}

		dispatch(4003, "RS-D-4003", remark.toString());
		// The company is still messaged even though the order row cannot be stored.
		await(() -> wechatLog().matches("(?s).*to oCompany1001: [^\n]*RS-D-4003.*"));
		// The pause lets any late write happen before the check that neither the order nor a
		// dispatch row exists.
		Thread.sleep(500);
		assertNull(value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4003"));
		assertEquals("0", value("SELECT COUNT(*) FROM RC_RESCUE_COMPANY_DISPATCH WHERE ORDER_ID=4003"));
	}

	@Test
	public void cancelChangesTheOrderAndMessagesCompanyAndVehicle() throws Exception {
		company("oCompany1001", 0);
		int vehicle = (int) sql("INSERT INTO RC_RESCUE_VEHICLE (RESCUE_COMPANY_CODE, WEIXIN_USER_ID, STAFF_NAME, VEHICLE_ID)"
				+ " VALUES ('1001', ?, '李四', 501)", weixinUser("oVehicle501"));
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, ORDER_CODE, STATE) VALUES (4101, 'RS-C-4101', 7)");
		sql("INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID, RESCUE_COMPANY_CODE, TEMPLETE_ID, FLAG, CREATE_TIME)"
				+ " VALUES (4101, '1001', 't4101', 1, NOW())");
		sql("INSERT INTO RC_RESCUE_VEHICLE_DISPATCHE (ORDER_ID, RESCUE_VEHICLE_ID, CREATE_TIME) VALUES (4101, ?, NOW())", vehicle);

		// Cancel with orderStyle 4 is expected to set both the order state and the dispatch FLAG
		// to 4. It records the remark for the vehicle, drops the vehicle link and messages the
		// company and the driver.
		post(SERVLET, "GBK", "action", "2", "orderId", "4101", "orderCode", "RS-C-4101", "orderStyle", "4", "remark", "客户取消");

		assertEquals("4", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4101"));
		assertEquals("4", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID='t4101'"));
		assertEquals("客户取消", value("SELECT REMARK FROM RC_RESCUE_UPDATE WHERE ORDER_ID=4101 AND ORDER_TYPE=4 AND RESCUE_VEHICLE_ID=?", vehicle));
		assertEquals("0", value("SELECT COUNT(*) FROM RC_RESCUE_VEHICLE_DISPATCHE WHERE ORDER_ID=4101"));
		await(() -> wechatLog().matches("(?s).*to oCompany1001: [^\n]*RS-C-4101.*")
				&& wechatLog().matches("(?s).*to oVehicle501: [^\n]*RS-C-4101[^\n]*客户取消.*"));
	}

	@Test
	public void finishSetsTheStateAndStampsTheFinishTimeOnlyFor15And19() throws Exception {
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, STATE) VALUES (4201, 9), (4202, 7)");

		// Only states 15 and 19 stamp FINISHTIME. State 8 is stored but leaves FINISHTIME null.
		post(SERVLET, "GBK", "action", "3", "orderId", "4201", "state", "15");
		post(SERVLET, "GBK", "action", "3", "orderId", "4202", "state", "8");

		assertEquals("15", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4201"));
		assertNotNull(value("SELECT FINISHTIME FROM RC_USER_ORDER WHERE ORDER_ID=4201"));
		assertEquals("8", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4202"));
		assertNull(value("SELECT FINISHTIME FROM RC_USER_ORDER WHERE ORDER_ID=4202"));
	}

	@Test
	public void acceptSetsTheOrderStateAndTheCompanysNewestDispatchFlag() throws Exception {
		sql("INSERT INTO RC_USER_ORDER (ORDER_ID, STATE) VALUES (4301, 62)");
		// Company 1001 has an older row, a-old, and a newer one, a-new. Company 1002 has b, which
		// is newest of all.
		sql("INSERT INTO RC_RESCUE_COMPANY_DISPATCH (ORDER_ID, RESCUE_COMPANY_CODE, TEMPLETE_ID, FLAG, CREATE_TIME) VALUES"
				+ " (4301, '1001', 'a-old', 3, NOW() - INTERVAL 1 HOUR), (4301, '1001', 'a-new', 0, NOW()),"
				+ " (4301, '1002', 'b', 0, NOW() + INTERVAL 1 MINUTE)");

		// acceptFlag becomes the order state, and only a-new, the newest row of company 1001,
		// takes FLAG 1. The other company's newer row stays at 0.
		post(SERVLET, "GBK", "action", "4", "orderId", "4301", "acceptFlag", "1", "rescueCode", "1001");

		assertEquals("1", value("SELECT STATE FROM RC_USER_ORDER WHERE ORDER_ID=4301"));
		assertEquals("1", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID='a-new'"));
		assertEquals("3", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID='a-old'"));
		assertEquals("0", value("SELECT FLAG FROM RC_RESCUE_COMPANY_DISPATCH WHERE TEMPLETE_ID='b'"));
	}
}
