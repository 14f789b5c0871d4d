/*
 * Immutable ad record: the six fields the server's ad reply carries, plus the ad code the request
 * used. Being Serializable lets it travel as an intent extra and come back into ReportSender calls
 * such as report and buildClickUrl.
 */
package com.eltatro.diandeows.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 服务器返回的广告数据，点击时随 intent 传给 DiandeActivity
 */
public final class ReportData implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String adCode;
	private final String adId;
	private final String planId;
	private final String creativeId;
	private final String url;
	private final String clickUrl;
	private final String packageName;

	public ReportData(String adCode, JSONObject json) {
		this.adCode = adCode;
		// A key missing from the reply becomes an empty string rather than null.
		adId = json.optString("adId");
		planId = json.optString("planId");
		creativeId = json.optString("creativeId");
		url = json.optString("url");
		clickUrl = json.optString("clickUrl");
		packageName = json.optString("packageName");
	}

	public final String getAdCode() {
		return adCode;
	}

	public final String getAdId() {
		return adId;
	}

	public final String getPlanId() {
		return planId;
	}

	public final String getCreativeId() {
		return creativeId;
	}

	public final String getUrl() {
		return url;
	}

	public final String getClickUrl() {
		return clickUrl;
	}

	public final String getPackageName() {
		return packageName;
	}
}
