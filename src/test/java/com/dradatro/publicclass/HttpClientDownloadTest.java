/*
 * Runs HttpClientDownload against a JDK HttpServer on the loopback interface: a registered path
 * serves a fixed body that download must hold in memory and name by its last path segment, and an
 * unregistered path must make download return false.
 */
package com.dradatro.publicclass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dradatro.publicclass.common.HttpClientDownload;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Random;

import org.junit.Test;

public class HttpClientDownloadTest {

	@Test
	public void downloadReadsTheBodyIntoMemory() throws Exception {
		byte[] data = new byte[50000];
		new Random(7).nextBytes(data);
		// Port 0 lets the system pick a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/traffic/snapshot.bin", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			exchange.getResponseBody().write(data);
			exchange.close();
		});
		server.start();
		try {
			HttpClientDownload download = new HttpClientDownload();
			download.setFileUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/traffic/snapshot.bin?zone=1");
			assertTrue(download.download());
			assertArrayEquals(data, download.getData());
			// The query string is dropped, so the name is snapshot.bin and not
			// snapshot.bin?zone=1.
			assertEquals("snapshot.bin", download.getFileName());

			HttpClientDownload missing = new HttpClientDownload();
			missing.setFileUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/traffic/none.bin");
			assertFalse(missing.download());
		} finally {
			server.stop(0);
		}
	}
}
