/*
 * Holds ad data that waits for its app to be installed. On a package-added broadcast naming that
 * package, it reports each match through ReportSender and drops it. The list is static and shared;
 * init must run before addReportData, since add on a null list throws, while onReceive just
 * returns until then.
 */
package com.eltatro.diandeows.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltatro.diandeows.AdType;
import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.request.ReportSender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 记下等待安装的广告应用；收到应用安装的广播（PACKAGE_ADDED）后上报并移除
 */
public final class AdReceiverHelper extends BroadcastReceiver {
	private static List<ReportData> pendingData;

	public static void init() {
		if (pendingData == null) {
			pendingData = new ArrayList<ReportData>();
		}
	}

	public static void addReportData(ReportData data) {
		pendingData.add(data);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (pendingData == null) {
			return;
		}
		// For package:com.example.game this gives com.example.game.
		String installedPackage = intent.getData().getSchemeSpecificPart();
		Iterator<ReportData> iterator = pendingData.iterator();
		while (iterator.hasNext()) {
			ReportData data = iterator.next();
			// Every matching entry is reported and removed, so a second install of the same
			// package reports nothing.
			if (installedPackage.equals(data.getPackageName())) {
				new ReportSender(context, AdType.BANNER, data.getAdCode()).report(data, null);
				iterator.remove();
			}
		}
	}
}
