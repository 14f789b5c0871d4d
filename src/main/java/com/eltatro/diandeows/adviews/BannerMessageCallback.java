/*
 * Handler callback that loads a fresh banner ad when a message reaches the banner's
 * refreshHandler, as long as the window is visible and an ad code has created a loader.
 */
package com.eltatro.diandeows.adviews;

import android.os.Handler;
import android.os.Message;

import com.eltatro.diandeows.AdSizeCalculator;
import com.eltatro.diandeows.util.Logger;

final class BannerMessageCallback implements Handler.Callback
{
	final DiandeBanner banner;

	
	BannerMessageCallback(DiandeBanner banner) {
		
		this.banner = banner;
	}

	public final boolean handleMessage(Message msg) {
		int[] s = AdSizeCalculator.calculateSize(this.banner.screenWidth < this.banner.screenHeight ? this.banner.screenWidth : this.banner.screenHeight);
		Logger.log("DiandeBanner", "WIDTH:" + s[0] + " HEIGHT:" + s[1]);
		// adLoader is null for banners built from XML until setAdCode is called.
		if (this.banner.visible && this.banner.adLoader != null) {
			this.banner.adLoader.loadAd(s, new BannerAdListener(this.banner));
		}
		// Returning false lets Handler fall through to its own handleMessage as well.
		return false;
	}
}
