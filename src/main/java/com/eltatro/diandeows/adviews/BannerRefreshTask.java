/*
 * Timer tick for banner auto-refresh. It cancels the banner's timer once the host activity is
 * finishing. Otherwise it posts an empty message to the refresh handler, but only after a request
 * has been marked and while the screen is on.
 */
package com.eltatro.diandeows.adviews;

import android.app.Activity;
import android.os.Message;

import com.eltatro.diandeows.util.Logger;

import java.util.TimerTask;

final class BannerRefreshTask extends TimerTask {
	final DiandeBanner banner;
	/**
	 * Nothing here resets this flag, so after markRequested every later tick may post.
	 */
	boolean requestPending;

	BannerRefreshTask(DiandeBanner diandeBanner) {
		banner = diandeBanner;
		requestPending = false;
	}

	public final void markRequested() {
		requestPending = true;
	}

	@Override
	public final void run() {
		Logger.log("DiandeBanner", "执行timertask，但没有进入广告请求");

		if (banner.context != null) {
			if ((banner.context instanceof Activity)
					&& ((Activity) banner.context).isFinishing()) {
				banner.refreshTimer.cancel();
				return;
			}
		} else {
			banner.refreshTimer.cancel();
		}

		if (requestPending && banner.screenOn) {
			Logger.log("DiandeBanner", "执行timertask，进入了广告请求");

			Message msg = banner.refreshHandler.obtainMessage();
			msg.sendToTarget();
		}
	}
}
