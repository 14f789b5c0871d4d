/*
 * Positive-button handler for the download prompt. It starts DownloadService for the URL, then
 * closes the dialog and, if a package name was passed to the activity, queues the ad report and
 * finishes the activity.
 */
package com.eltatro.diandeows.adviews;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.eltatro.diandeows.reciever.AdReceiverHelper;
import com.eltatro.diandeows.services.DownloadService;

import java.util.UUID;

final class ConfirmDownloadListener implements DialogInterface.OnClickListener
{
	private final String url;
	final DownloadHandler handler;
	
	
	ConfirmDownloadListener(DownloadHandler handler, String url) {
		
		this.handler = handler;
		this.url = url;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))) {
			Intent i = new Intent(handler.activity, DownloadService.class);
			i.putExtra("url", url);
			// A random UUID is used as the file name, so repeated downloads of the same URL get
			// distinct names.
			i.putExtra("filename", UUID.randomUUID().toString());
			handler.activity.startService(i);
		}
		dialog.dismiss();
		// Same rule as the cancel path: the report and finish happen only with a non-empty pending
		// package name.
		if (handler.activity.pendingPackageName != null && !"".equals(handler.activity.pendingPackageName)) {
			if(handler.activity.adBean != null) {
				 AdReceiverHelper.init();	
			 	 AdReceiverHelper.addReportData(handler.activity.adBean);
			}
			handler.activity.finish();
		}
		
	}
}
