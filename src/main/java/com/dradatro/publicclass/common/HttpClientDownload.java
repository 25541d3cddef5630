/*
 * Downloads one URL with an Apache commons-httpclient GET and keeps the whole response body in
 * memory rather than on disk. download sets 100-second connect and read timeouts on the instance's
 * connection manager and returns false on a non-200 status or any exception. It then derives
 * fileName from the last segment of the request path and copies the body into dataStream in chunks
 * of `buffer` bytes. The copy stops at end of stream or once another thread calls setStop(true).
 * After a download, callers read the bytes through getData or getDataStream.
 */
package com.dradatro.publicclass.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpClientDownload {

	private ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
	private MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
	/**
	 * Volatile so that setStop(true) from another thread is seen by the read loop in download;
	 * download never clears it, so later calls copy nothing once it is set.
	 */
	private volatile boolean stop = false;
	protected final Log log = LogFactory.getLog(HttpClientDownload.class);

	private String fileUrl = "http://umsa.careland.com.cn/tmc/get_zone_traffic_snapshoot.ums?cdid=30000&cpid=12&kcard=YOUR_KCARD&devidcode=YOUR_DEVIDCODE&actcode=YOUR_ACTCODE&verid=YOUR_VERID&zlibcomp=1";
	/**
	 * Size of the byte array allocated on each download call, and so the most bytes taken by one
	 * read.
	 */
	private int buffer = 1024 * 10;
	private String fileName = "TSPService.txt";

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getBuffer() {
		return buffer;
	}

	public void setBuffer(int buffer) {
		this.buffer = buffer;
	}

	/**
	 * dataStream is never reset by download, so repeated downloads on one instance append, and
	 * this returns everything accumulated so far.
	 */
	public byte[] getData() {
		return this.dataStream.toByteArray();
	}

	public ByteArrayOutputStream getDataStream() {
		return dataStream;
	}

	public void setDataStream(ByteArrayOutputStream dataStream) {
		this.dataStream = dataStream;
	}

	public boolean download() {

		HttpClient client = null;
		GetMethod httpGet = null;

		try {
			// 100000 ms is 100 seconds; setting it on the shared manager applies it to every
			// client built from that manager.
			manager.getParams().setConnectionTimeout(100000);// 连接超时时间,毫秒为单位
			manager.getParams().setSoTimeout(100000);// 读取超时时间,毫秒为单位

			client = new HttpClient(manager);
			httpGet = new GetMethod(this.fileUrl);
			if (client.executeMethod(httpGet) != HttpStatus.SC_OK) {
				return false;
			}

			// Example: path "/tmc/get_zone_traffic_snapshoot.ums" gives
			// "get_zone_traffic_snapshoot.ums"; path "/" gives "", which becomes ".htm" and then
			// "123.htm".
			String path = httpGet.getPath();
			int offset = path.lastIndexOf("/");
			if (offset != -1) {
				fileName = path.substring(offset + 1);
			} else {
				fileName = path;
			}

			if (fileName.indexOf(".") == -1) {
				fileName += ".htm";
			}

			if (fileName.equals(".htm")) {
				fileName = "123.htm";
			}

			InputStream in = httpGet.getResponseBodyAsStream();
			byte[] bytes = new byte[this.buffer];
			int len = 0;
			// stop is tested after each read, so the chunk read when stop is first seen is not
			// written.
			while ((len = in.read(bytes)) != -1 && !this.isStop()) {
				// 直接写入字节流
				this.dataStream.write(bytes, 0, len);
			}

			in.close();
		} catch (Exception e) {
			this.log.error(e);
			return false;
		} finally {
			// Runs on the early non-200 return as well, so the connection goes back to the manager
			// and idle ones are closed in every path.
			try {
				httpGet.releaseConnection();
				manager.closeIdleConnections(0);
			} catch (Exception e2) {
				this.log.error(2);
			}

		}

		return true;
	}

	/**
	 * Manual run: downloads one URL and prints "1" if download reported success.
	 */
	public static void main(String args[]) throws Exception {
		HttpClientDownload d = new HttpClientDownload();
		d.setFileUrl("http://api.map.baidu.com/?qt=cur&ie=utf-8&oue=3&res=json&wd=%E4%B8%8A%E6%B5%B7%E5%B8%82");
		if (d.download()) {
			System.out.println("1");
		}
	}
}
