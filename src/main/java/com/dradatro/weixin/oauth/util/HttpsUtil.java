/*
 * Sends one request per call over HttpURLConnection and reads the whole answer into a string in
 * the given charset. doPost and doGet both go through request, which writes a body and a JSON
 * content type only when a body is given. Any exception is logged with the method and URL and
 * gives null. The connection is disconnected in the finally block whether the call succeeds or
 * fails.
 */
package com.dradatro.weixin.oauth.util;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * HTTP and HTTPS calls to the outside services; a failed call gives null.
 */
public class HttpsUtil {
	private static Log log = LogFactory.getLog(HttpsUtil.class);

	/**
	 * Posts the JSON as the request body and returns the answer's text.
	 */
	public static String doPost(String url, JSONObject json, String charset) {
		return request(url, "POST", json.toJSONString(), charset);
	}

	public static String doGet(String url, String charset) {
		return request(url, "GET", null, charset);
	}

	private static String request(String url, String method, String body, String charset) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			// Waits at most 10 s to connect and 30 s between reads; a timeout lands in the catch
			// and gives null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json;charset=" + charset);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(charset));
				out.close();
			}
			// Codes of 400 and above are read from the error stream, so an API error body still
			// comes back as text instead of null. getErrorStream can return null, and the loop's
			// in != null check then yields an empty answer.
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while (in != null && (len = in.read(buf)) != -1) {
				data.write(buf, 0, len);
			}
			return new String(data.toByteArray(), charset);
		} catch (Exception e) {
			log.error(method + " " + url + " failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
