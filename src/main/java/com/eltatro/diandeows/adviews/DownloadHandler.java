/*
 * Main-thread handler that turns a download URL from DownloadStartListener into a confirm dialog
 * on DiandeActivity. Confirm starts the download and cancel skips it; both may then finish the
 * activity.
 */
package com.eltatro.diandeows.adviews;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class DownloadHandler extends Handler
{	
    final DiandeActivity activity;
    
	DownloadHandler(DiandeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		// Normal dispatch runs first, then msg.obj is read as the download URL.
		super.dispatchMessage(msg);
		final String url = (String) msg.obj;
		// For an empty URL, finish() makes isFinishing() true, so the check below skips the
		// dialog.
		if (TextUtils.isEmpty(url)) {
			activity.finish();
		}
		if (activity != null && !activity.isFinishing()) {
			activity.dialogBuilder = new AlertDialog.Builder(activity);
			activity.dialogBuilder.setTitle("提示");
			activity.dialogBuilder.setMessage("是否确定下载？");
			activity.dialogBuilder.setPositiveButton("确定", new ConfirmDownloadListener(this, url));
			activity.dialogBuilder.setNegativeButton("取消", new CancelDownloadListener(this));
			// Back cannot dismiss the dialog; the user must press one of the two buttons, and each
			// closes it.
			activity.dialogBuilder.setCancelable(false);
			AlertDialog dialog = activity.dialogBuilder.create();
			dialog.show();
		}
	}

}
