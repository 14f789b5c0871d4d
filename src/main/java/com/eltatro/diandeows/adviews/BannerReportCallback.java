/*
 * Receives the outcome of submitting a DiandeBanner's ad data and only logs it under the
 * DiandeBanner tag, so neither success nor failure changes the banner.
 */
package com.eltatro.diandeows.adviews;

import com.eltatro.diandeows.callback.AdRequestCallback;
import com.eltatro.diandeows.util.Logger;

final class BannerReportCallback implements AdRequestCallback {
	final DiandeBanner banner;
	BannerReportCallback(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public void onSuccess(boolean result, String msg) {
		Logger.log("DiandeBanner", "提交广告数据成功  result=" + result + "  msg=" + msg);
	}

	@Override
	public void onFailure(String errorCode) {
		Logger.log("DiandeBanner", "提交广告数据失败  errorCode=" + errorCode);
	}
}
