/*
 * Negative-button handler for the download prompt; it dismisses the dialog without starting a
 * download.
 */
package com.eltatro.diandeows.adviews;

import android.content.DialogInterface;

import com.eltatro.diandeows.reciever.AdReceiverHelper;

final class CancelDownloadListener implements DialogInterface.OnClickListener
{
	final DownloadHandler handler;
	
	
	CancelDownloadListener(DownloadHandler handler) {
		
		this.handler = handler;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The report is queued and the activity closed only when a package name came in the launch
		// intent; otherwise the page stays open.
		if (handler.activity.pendingPackageName != null && !"".equals(handler.activity.pendingPackageName)) {
			if(handler.activity.adBean != null) {
				 AdReceiverHelper.init();	
				 AdReceiverHelper.addReportData(handler.activity.adBean);
			}
			handler.activity.finish();
		}
	}
}
