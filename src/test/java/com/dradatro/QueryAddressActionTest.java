/*
 * Checks the query command of QueryAddressAction: latitude and longitude go in as request
 * parameters, and the address comes back in the message field of the JSON answer, once for each of
 * two sample positions.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import org.junit.Test;

public class QueryAddressActionTest extends WebAppTestBase {

	private static String address(String latitude, String longitude) throws Exception {
		return JSON.parseObject(get("/QueryAddressAction.do?CMD=query&latitude=" + latitude + "&longitude=" + longitude)[1])
				.getString("message");
	}

	@Test
	public void queryAnswersTheAddressOfTheNearestPlace() throws Exception {
		assertEquals("广东省广州市海珠区阅江西路222号", address("23.1071", "113.3239"));
		assertEquals("上海市闵行区申贵路1500号", address("31.1950", "121.3190"));
	}
}
