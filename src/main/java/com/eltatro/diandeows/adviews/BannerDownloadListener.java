/*
 * Both callbacks ignore their argument, so a finished or failed download causes no change to the
 * banner.
 */
package com.eltatro.diandeows.adviews;

import com.eltatro.diandeows.listener.DownloadListener2;

final class BannerDownloadListener implements DownloadListener2 {
	final DiandeBanner banner;
	BannerDownloadListener(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public void onDownloadSuccess(String path) {
	}

	@Override
	public void onDownloadFailure(String error) {
	}
}
