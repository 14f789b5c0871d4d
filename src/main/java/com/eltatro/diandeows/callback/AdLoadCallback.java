/*
 * Outcome of ReportSender.loadAd on the main thread: ad data or an error code.
 */
package com.eltatro.diandeows.callback;

import com.eltatro.diandeows.bean.ReportData;

/**
 * 获取广告后的反馈
 */
public interface AdLoadCallback {
	public void onAdLoaded(ReportData reportData);

	public void onAdFailed(String errorCode);
}
