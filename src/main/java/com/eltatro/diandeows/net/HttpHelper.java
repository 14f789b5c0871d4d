/*
 * Opens an HttpURLConnection for a URL without connecting yet; ReportSender.fetch reads it and
 * disconnects. Any exception, such as a malformed URL or a failed TLS setup, is logged and gives
 * null, which fetch turns into an IOException.
 */
package com.eltatro.diandeows.net;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import com.eltatro.diandeows.util.Logger;

/**
 * 打开 http(s) 连接
 */
public final class HttpHelper {

	/**
	 * @return 连接，无法打开时为 null
	 */
	public final HttpURLConnection openConnection(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Only https connections get a fresh TLS context with SystemTrustManager and
			// SystemHostnameVerifier, and these are set on this one connection alone.
			if (connection instanceof HttpsURLConnection) {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, new TrustManager[] { new SystemTrustManager(this) }, null);
				((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
				((HttpsURLConnection) connection).setHostnameVerifier(new SystemHostnameVerifier(this));
			}
			return connection;
		} catch (Exception e) {
			Logger.log("HttpHelper", "打开连接失败 " + url + " " + e);
			return null;
		}
	}
}
