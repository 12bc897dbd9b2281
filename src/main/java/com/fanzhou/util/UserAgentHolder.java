/*
 * Blocking HTTP GETs through a client built from HttpClientFactory's default on each call, plus
 * network-state checks. httpGet turns every failure into null while getString throws; both close
 * the response. The network checks share activeNetwork, so a network that exists but is not
 * connected counts as none.
 */
package com.fanzhou.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.network.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 同步的 HTTP 请求，用应用的 OkHttp 客户端；网络状态。
 */
public class UserAgentHolder {

	/**
	 * 阻塞的 GET 请求。
	 * @return 响应体，失败或非 2xx 时为 null
	 */
	public static String httpGet(String url) {
		try {
			Response response = HttpClientFactory.createDefaultClient().build()
					.newCall(new Request.Builder().url(url).build()).execute();
			try {
				// The body is read inside the try, so the finally closes the response even when
				// reading throws; that exception is then caught below and null returned.
				return response.isSuccessful() && response.body() != null ? response.body().string() : null;
			} finally {
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The body of a GET of {@code url}; throws on a network error or a non-2xx status.
	 */
	public static String getString(String url) throws Exception {
		try (Response response = HttpClientFactory.createDefaultClient().build().newCall(new Request.Builder().url(url).build()).execute()) {
			if (!response.isSuccessful()) {
				// A 404, for instance, becomes an IOException with message "HTTP 404".
				throw new java.io.IOException("HTTP " + response.code());
			}
			return response.body().string();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return isNetworkConnected(context);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isNetworkConnected(Context context) {
		return activeNetwork(context) != null;
	}

	/** The connected network in use, or null. */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is still connecting is reported as none, so isWifiConnected and
		// isMobileConnected are false for it too.
		return info != null && info.isConnected() ? info : null;
	}
}
