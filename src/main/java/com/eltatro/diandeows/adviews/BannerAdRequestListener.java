/*
 * Callback for the banner's ad-slot status request. It logs failures. On success it loads an ad
 * sized for the screen, but only while the screen is on and the banner's window is visible. Loaded
 * ads are delivered to BannerAdListener.
 */
package com.eltatro.diandeows.adviews;

import com.eltatro.diandeows.AdSizeCalculator;
import com.eltatro.diandeows.callback.AdRequestCallback;
import com.eltatro.diandeows.util.Logger;

final class BannerAdRequestListener implements AdRequestCallback
{
	final DiandeBanner banner;

	
	BannerAdRequestListener(DiandeBanner banner) {
		
		this.banner = banner;
	}

	@Override
	public final void onFailure(String errorCode) {
		Logger.log("DiandeBanner", "banner请求广告位状态失败     errorCode=" + errorCode);
	}

	@Override
	public final void onSuccess(boolean result, String msg) {
		Logger.log("DiandeBanner", "banner请求广告位状态  ：result=" + result + "  onsucess=" + msg);
		// screenOn is kept up to date by DiandeBanner and its screen receiver.
		if (this.banner.screenOn) {
			// Sizes from the shorter screen side, so portrait and landscape give the same ad size;
			// for a 720x1280 screen, 720 is used.
			int[] s = AdSizeCalculator.calculateSize(this.banner.screenWidth < this.banner.screenHeight ? this.banner.screenWidth : this.banner.screenHeight);
			Logger.log("DiandeBanner", "WIDTH:" + s[0] + " HEIGHT:" + s[1]);
			// visible tracks window visibility from DiandeBanner.onWindowVisibilityChanged.
			if (this.banner.visible) {
				this.banner.adLoader.loadAd(s, new BannerAdListener(this.banner));
			}
		}
	}
}
