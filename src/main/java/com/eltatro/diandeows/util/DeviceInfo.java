/*
 * Reads the device serial from Build.SERIAL and the ANDROID_ID setting, the values the
 * landing-page test expects as SN and AI.
 */
package com.eltatro.diandeows.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public final class DeviceInfo {

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
