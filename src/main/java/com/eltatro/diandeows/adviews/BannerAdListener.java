/*
 * Receives the result of a banner ad request; a result with a non-empty URL is reported, loaded
 * into the banner's web view and shown, and any other result or failure is only logged.
 */
package com.eltatro.diandeows.adviews;

import android.view.View;

import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.callback.AdLoadCallback;
import com.eltatro.diandeows.util.Logger;

final class BannerAdListener implements AdLoadCallback {
	final DiandeBanner banner;
	BannerAdListener(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public void onAdLoaded(ReportData reportData) {
		// This is stored before the check, so an empty result still replaces the banner's earlier
		// ad, and later clicks see that empty ad.
		banner.adBean = reportData;
		if (banner.adBean != null && !"".equals(banner.adBean.getUrl())) {
            DiandeBanner.reportAd(banner, reportData);
            
			Logger.log("TAG", "返回的banner广告   adBean.getHtml5Str="+reportData.getUrl());
			
			banner.adView.loadUrl(banner.adBean.getUrl());

			banner.setVisibility(View.VISIBLE);
		} else {
			Logger.log("TAG", "返回的banner广告数据位空");
		}
	}

	@Override
	public void onAdFailed(String errorCode) {
		Logger.log("DiandeBanner", "errorCode==" + errorCode);
	}
}
