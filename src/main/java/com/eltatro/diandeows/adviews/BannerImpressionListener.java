/*
 * Receives the outcome of submitting a banner impression and only logs it under the DiandeBanner
 * tag; neither outcome retries or changes banner state.
 */
package com.eltatro.diandeows.adviews;

import com.eltatro.diandeows.callback.ImpressionCallback;
import com.eltatro.diandeows.util.Logger;

final class BannerImpressionListener implements ImpressionCallback {
	final DiandeBanner banner;
	BannerImpressionListener(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public void onImpressionSuccess() {
		Logger.log("DiandeBanner", "提交impression数据成功");
	}
	@Override
	public void onImpressionFailure() {
		Logger.log("DiandeBanner", "提交impression数据失败！！！！！！！");
	}
}
