package com.eltatro.diandeows.adviews;

import android.view.View;

/**
 * Toolbar forward button; steps the activity's web view forward when a forward entry exists.
 */
final class GoForwardClickListener implements View.OnClickListener
{
	final DiandeActivity activity;
	
	
	GoForwardClickListener(DiandeActivity activity) {
		
		this.activity = activity;
	}
	
	public final void onClick(View widget) {
		if (this.activity.webView.canGoForward()) {
			this.activity.webView.goForward();
		}
	}
}
