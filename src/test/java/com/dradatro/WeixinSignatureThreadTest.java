/*
 * Checks how WeixinSignatureThread keeps the static WeChat access token, jsapi ticket and time
 * stamp in Constants: startup fills them, a refresh that fails leaves them unchanged, and main
 * fetches and prints a new ticket. The tests share these static fields and the weixin.api.url
 * property, so the test that changes the property restores it.
 */
package com.dradatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dradatro.rrs.business.WeixinSignatureThread;
import com.dradatro.weixin.oauth.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The WeChat access token and jsapi ticket. */
public class WeixinSignatureThreadTest extends WebAppTestBase {

	@Test
	public void startUpFillsTheTokenTicketAndTimeStamp() throws Exception {
		await(() -> Constants.API_TICKET != null);
		assertNotNull(Constants.ACCESS_TOKEN);
		// TIME_STAMP is in seconds, so the millisecond clock is divided by 1000; the stamp must
		// fall within the last ten minutes and not lie in the future.
		long seconds = System.currentTimeMillis() / 1000 - Long.parseLong(Constants.TIME_STAMP);
		assertTrue(String.valueOf(seconds), seconds >= 0 && seconds < 600);
	}

	@Test
	public void aRefreshThatFailsKeepsTheTokenAndTicket() throws Exception {
		await(() -> Constants.API_TICKET != null);
		String token = Constants.ACCESS_TOKEN;
		String ticket = Constants.API_TICKET;
		String api = System.getProperty("weixin.api.url");
		// A path under /down makes the refresh fail, and the finally block restores the URL so
		// later tests reach the working API.
		System.setProperty("weixin.api.url", api + "/down");
		try {
			new WeixinSignatureThread().bulidApiAccessToken();
		} finally {
			System.setProperty("weixin.api.url", api);
		}
		assertEquals(token, Constants.ACCESS_TOKEN);
		assertEquals(ticket, Constants.API_TICKET);
	}

	@Test
	public void mainPrintsAFreshTicket() throws Exception {
		String before = Constants.API_TICKET;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			WeixinSignatureThread.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("ticket=" + Constants.API_TICKET, printed.toString("UTF-8").trim());
		assertTrue(Constants.API_TICKET.length() > 10 && !Constants.API_TICKET.equals(before));
	}
}
