/*
 * Talks to the ad server at AppConfig.serverUrl. Each public call builds a path and query, and
 * send fetches it on a new thread. It then posts a Reply holding the parsed JSON or the exception
 * text to the main looper, where run picks onJson or onError. Requests share no mutable state, so
 * several may be in flight and answer in any order.
 */
package com.eltatro.diandeows.request;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.eltatro.diandeows.AdType;
import com.eltatro.diandeows.AppConfig;
import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.callback.AdLoadCallback;
import com.eltatro.diandeows.callback.AdRequestCallback;
import com.eltatro.diandeows.callback.ImpressionCallback;
import com.eltatro.diandeows.net.HttpHelper;
import com.eltatro.diandeows.util.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * 与广告服务器通信：请求在后台线程发出，回调在主线程执行
 */
public final class ReportSender {
	private final AdType adType;
	private final String adCode;
	private final Handler mainHandler;
	private final HttpHelper httpHelper = new HttpHelper();

	public ReportSender(Context context, AdType adType, String adCode) {
		this.adType = adType;
		this.adCode = adCode;
		mainHandler = new Handler(context.getMainLooper());
	}

	/**
	 * 请求广告位状态
	 */
	public final void requestStatus(AdRequestCallback callback) {
		send("status?" + slot(), new RequestReply(callback));
	}

	/**
	 * 按尺寸 {宽, 高} 获取广告
	 */
	public final void loadAd(int[] size, final AdLoadCallback callback) {
		// E.g. size {320, 50} with code banner01 asks for
		// ad?adCode=banner01&type=BANNER&pkg=...&width=320&height=50.
		send("ad?" + slot() + "&width=" + size[0] + "&height=" + size[1], new Reply() {
			void onJson(JSONObject json) {
				// A reply with an error key counts as a failure even though the HTTP call worked;
				// otherwise its fields become a ReportData tagged with this sender's adCode.
				if (json.has("error")) {
					callback.onAdFailed(json.optString("error"));
				} else {
					callback.onAdLoaded(new ReportData(adCode, json));
				}
			}
			void onError(String errorCode) {
				callback.onAdFailed(errorCode);
			}
		});
	}

	public final String buildClickUrl(ReportData bean) {
		// The id query uses this sender's adCode, not the bean's; e.g. a clickUrl ending in click
		// gives click?adId=1001&planId=2001&creativeId=3001&adCode=banner01.
		return bean.getClickUrl() + "?" + ids(bean.getAdId(), bean.getPlanId(), bean.getCreativeId());
	}

	/**
	 * 上报广告数据，callback 可为 null
	 */
	public final void report(ReportData bean, AdRequestCallback callback) {
		// Same id query plus the encoded package; a null callback drops the reply.
		send("report?" + ids(bean.getAdId(), bean.getPlanId(), bean.getCreativeId()) + "&package=" + Uri.encode(bean.getPackageName()), new RequestReply(callback));
	}

	/**
	 * callback is used without a null check; a result that is false or missing counts as failure,
	 * just like a failed request.
	 */
	public final void reportImpression(String adId, String planId, String creativeId, final ImpressionCallback callback) {
		send("impression?" + ids(adId, planId, creativeId), new Reply() {
			void onJson(JSONObject json) {
				if (json.optBoolean("result")) {
					callback.onImpressionSuccess();
				} else {
					callback.onImpressionFailure();
				}
			}
			void onError(String errorCode) {
				callback.onImpressionFailure();
			}
		});
	}

	private String slot() {
		// pkg is read from AppConfig at each call, so a later change applies to later requests.
		return "adCode=" + Uri.encode(adCode) + "&type=" + adType + "&pkg=" + Uri.encode(AppConfig.packageName);
	}

	private String ids(String adId, String planId, String creativeId) {
		return "adId=" + Uri.encode(adId) + "&planId=" + Uri.encode(planId) + "&creativeId=" + Uri.encode(creativeId) + "&adCode=" + Uri.encode(adCode);
	}

	private void send(final String path, final Reply reply) {
		// serverUrl must end with a slash, since paths are appended to it directly.
		final String url = AppConfig.serverUrl + path;
		Logger.log("ReportSender", url);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Any Exception here leaves json null and keeps its text in error; this
					// includes a body that is not a JSON object.
					reply.json = fetch(url);
				} catch (Exception e) {
					reply.error = e.toString();
					Logger.log("ReportSender", url + " 请求失败 " + reply.error);
				}
				// Posted after success or after any Exception, so such a request calls back once,
				// on the main looper.
				mainHandler.post(reply);
			}
		}).start();
	}

	private JSONObject fetch(String url) throws Exception {
		HttpURLConnection connection = httpHelper.openConnection(url);
		if (connection == null) {
			throw new IOException("无法打开连接");
		}
		try {
			// getInputStream connects and throws for error statuses such as 404, so those end in
			// onError. Line breaks are dropped, which JSON parsing does not need.
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				text.append(line);
			}
			reader.close();
			return new JSONObject(text.toString());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * 服务器的应答，在主线程交给回调
	 */
	private abstract static class Reply implements Runnable {
		/**
		 * Written on the worker thread before the post and read on the main thread; exactly one of
		 * the two is set per request.
		 */
		JSONObject json;
		String error;

		abstract void onJson(JSONObject json);

		abstract void onError(String errorCode);

		public final void run() {
			if (json != null) {
				onJson(json);
			} else {
				onError(error);
			}
		}
	}

	/**
	 * 交给 AdRequestCallback 的应答（callback 可为 null）
	 */
	private static final class RequestReply extends Reply {
		private final AdRequestCallback callback;

		RequestReply(AdRequestCallback callback) {
			this.callback = callback;
		}

		void onJson(JSONObject json) {
			if (callback != null) {
				// A missing result reads as false, and a missing msg as an empty string.
				callback.onSuccess(json.optBoolean("result"), json.optString("msg"));
			}
		}

		void onError(String errorCode) {
			if (callback != null) {
				callback.onFailure(errorCode);
			}
		}
	}
}
