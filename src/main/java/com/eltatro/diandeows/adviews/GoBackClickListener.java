package com.eltatro.diandeows.adviews;

import android.view.View;

/**
 * Toolbar back button; steps the activity's web view back one page when it has history.
 */
final class GoBackClickListener implements View.OnClickListener
{
	final DiandeActivity activity;
	
	
	GoBackClickListener(DiandeActivity activity) {
		
		this.activity = activity;
	}
	
	public final void onClick(View widget) {
		if (this.activity.webView.canGoBack()) {
			this.activity.webView.goBack();
		}
	}
}
