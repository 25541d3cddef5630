package com.dradatro;

import com.dradatro.publicclass.base.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the web application from src/main/webapp with its web.xml in an embedded Jetty, once per
 * test run, against the MariaDB and stand-ins that scripts/test.sh starts; every test starts
 * from empty tables.
 */
public abstract class WebAppTestBase {
	private static Server server;
	protected static String base;

	@BeforeClass
	public static synchronized void startServer() throws Exception {
		if (server != null) {
			return;
		}
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		Configuration.ClassList.setServerDefault(server).addBefore(
				"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.setParentLoaderPriority(true);
		webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
		server.setHandler(webapp);
		connector.setPort(0);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
		System.setProperty("weixin.link.url", base);
	}

	@Before
	public void emptyTables() throws Exception {
		for (String table : new String[] { "RC_WEIXIN_USER", "RC_RESCUE_COMPANY", "RC_RESCUE_VEHICLE",
				"RC_RESCUE_MANAGER", "RC_USER_ORDER", "RC_RESCUE_COMPANY_DISPATCH", "RC_RESCUE_VEHICLE_DISPATCHE",
				"RC_RESCUE_UPDATE", "RC_TEMPLETE_ORDER", "RC_NEW_AREA" }) {
			sql("DELETE FROM " + table);
		}
	}

	/** GET of a path of the application: the answer's status and body. */
	protected static String[] get(String path) throws Exception {
		return call(path, null, "UTF-8");
	}

	/** POST of a form to a path of the application, its values encoded in charset. */
	protected static String[] post(String path, String charset, String... namesAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
					.append(URLEncoder.encode(namesAndValues[i + 1], charset));
		}
		return call(path, form.toString(), charset);
	}

	private static String[] call(String path, String form, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (form != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes(charset));
			out.close();
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int len; in != null && (len = in.read(buf)) != -1;) {
			body.write(buf, 0, len);
		}
		return new String[] { String.valueOf(status), new String(body.toByteArray(), StandardCharsets.UTF_8) };
	}

	protected static Connection db() throws Exception {
		return DriverManager.getConnection(Config.get("jdbc.url"), Config.get("jdbc.user"), Config.get("jdbc.password"));
	}

	/** Runs an insert, update or delete; the values are its parameters. Returns a generated key or the count. */
	protected static long sql(String statement, Object... values) throws Exception {
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement(statement, PreparedStatement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			int count = ps.executeUpdate();
			ResultSet keys = ps.getGeneratedKeys();
			return keys.next() ? keys.getLong(1) : count;
		}
	}

	/** The first column of the first row, as a string; null when there is no row. */
	protected static String value(String query, Object... values) throws Exception {
		try (Connection conn = db(); PreparedStatement ps = conn.prepareStatement(query)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Waits up to ten seconds for a message job to make the condition true. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			Thread.sleep(100);
		}
	}

	/** What the WeChat stand-in printed so far. */
	protected static String wechatLog() throws Exception {
		return stubLog("wechat.stub.log");
	}

	/** What a stand-in printed so far; property names its log file. */
	protected static String stubLog(String property) throws Exception {
		return new String(Files.readAllBytes(Paths.get(System.getProperty(property))), StandardCharsets.UTF_8);
	}

	/** A WeChat user row; returns its ID. */
	protected static int weixinUser(String openId) throws Exception {
		return (int) sql("INSERT INTO RC_WEIXIN_USER (OPEN_ID, CREATE_TIME) VALUES (?, NOW())", openId);
	}
}
