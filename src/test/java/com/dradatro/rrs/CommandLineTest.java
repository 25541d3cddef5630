/*
 * Runs two command-line main methods with System.out captured and checks what each prints: a
 * numeric order id and a fixed line.
 */
package com.dradatro.rrs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dradatro.rrs.oper.RcTempleteOrder;
import com.dradatro.rrs.oper.UpdateNewMessage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The command-line checks. */
public class CommandLineTest {

	/**
	 * Output is captured as UTF-8, System.out is restored even if main throws, and the text is
	 * trimmed of its final line break.
	 */
	private static String printed(Runnable main) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString("UTF-8").trim();
	}

	@Test
	public void rcTempleteOrderPrintsAnIdOfTheTimeAndAHundredToNineHundredNinetyNine() throws Exception {
		long before = System.currentTimeMillis();
		long id = Long.parseLong(printed(() -> RcTempleteOrder.main(new String[0])));
		// The bounds accept the millisecond clock plus 100 to 999, and the failure message shows
		// how far the id lies past the start time.
		assertTrue(String.valueOf(id - before), id >= before + 100 && id <= System.currentTimeMillis() + 999);
	}

	@Test
	public void updateNewMessagePrintsLicenseAndStyle() throws Exception {
		assertEquals("黑A00000============11", printed(() -> UpdateNewMessage.main(new String[0])));
	}
}
