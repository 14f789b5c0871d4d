/*
 * WebView download listener that passes the download URL to the activity's handler so the confirm
 * dialog is built there.
 */
package com.eltatro.diandeows.adviews;

import android.os.Message;
import android.webkit.DownloadListener;

final class DownloadStartListener implements DownloadListener
{
	final DiandeActivity activity;
	
	
	DownloadStartListener(DiandeActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Only the URL is forwarded; user agent, MIME type and length are not used.
        Message msg = new Message();
        msg.obj = url;
        this.activity.handler.sendMessage(msg);
	}
}
