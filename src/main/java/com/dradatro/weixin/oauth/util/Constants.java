package com.dradatro.weixin.oauth.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constants {
	/** WeChat API access token, refreshed by WeixinSignatureThread. */
	public static String ACCESS_TOKEN = null;
	/** jsapi ticket fetched with ACCESS_TOKEN. */
	public static String API_TICKET = null;
	/** Seconds since the epoch when the token and ticket were last fetched. */
	public static String TIME_STAMP = null;
	/** Runs the message jobs (dispatch, cancel and change messages). */
	public static ExecutorService poolExecutor = Executors.newFixedThreadPool(10);
}
