package com.eltatro.diandeows.adviews;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client that hides the activity's loading spinner once a page reports full progress.
 */
final class ProgressWebChromeClient extends WebChromeClient
{
	final DiandeActivity activity;

	
	ProgressWebChromeClient(DiandeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		// Only 100 hides the spinner; ReloadClickListener makes it visible again.
		if (newProgress == 100 && this.activity.progressBar != null) {
			this.activity.progressBar.setVisibility(View.GONE);
		}
	}
}
