/*
 * Tracks the screen state for a visible banner: screen-off clears banner.screenOn and user-present
 * sets it, and BannerRefreshTask reads that flag to skip refreshes.
 */
package com.eltatro.diandeows.adviews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltatro.diandeows.util.Logger;

final class ScreenStateReceiver extends BroadcastReceiver {
	final DiandeBanner banner;
	ScreenStateReceiver(DiandeBanner diandeBanner) {
		banner = diandeBanner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			// Broadcasts that arrive while the banner is not visible are ignored, so screenOn
			// keeps its last value.
			if (banner.visible) {
				banner.screenOn = false;
				Logger.log("devuser", "屏幕关闭");
			}
		} else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			if (banner.visible) {
				banner.screenOn = true;
				Logger.log("devuser", "屏幕打开");
			}
		}
	}
}
