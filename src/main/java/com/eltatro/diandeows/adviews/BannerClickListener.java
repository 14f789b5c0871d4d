/*
 * Handles a tap on the banner by building a click URL from the current ad and opening
 * DiandeActivity with the ad, that URL and its package name as extras.
 */
package com.eltatro.diandeows.adviews;

import android.content.Intent;
import android.view.View;

import com.eltatro.diandeows.util.Logger;

final class BannerClickListener implements View.OnClickListener {
	final DiandeBanner banner;
	BannerClickListener(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public void onClick(View v) {
		Logger.log("DiandeBanner", "clicked");
		// Taps before any ad has loaded, or on an ad whose click URL is empty, start nothing.
		if (banner.adBean == null || "".equals(banner.adBean.getClickUrl())) {
			return;
		}

		String clickUrl = banner.adLoader.buildClickUrl(banner.adBean);
		Logger.log("DiandeBanner", clickUrl);

		Intent i = new Intent(banner.context, DiandeActivity.class);
		i.putExtra("bean", banner.adBean);
		i.putExtra("url", clickUrl);
		i.putExtra("pakckageName", banner.adBean.getPackageName());

		banner.context.startActivity(i);
	}
}
