package com.eltatro.diandeows.adviews;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltatro.diandeows.util.Logger;

/**
 * Web client for DiandeActivity that reveals the hidden web view after each page load and keeps
 * every link inside the same view.
 */
final class PageWebViewClient extends WebViewClient
{
	final DiandeActivity activity;
	
	
	PageWebViewClient(DiandeActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The web view is created GONE, so the first finished page is what makes it appear; later
		// loads keep it visible.
		try {
            view.setVisibility(View.VISIBLE);
        } catch (Exception vge) {
            Logger.log("DiandeActivity", "Error setting webview visibility due to overriding focus. It will be disabled.");
            view.setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Returning true after loading the URL here stops the system from handing links to another
	 * app.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
