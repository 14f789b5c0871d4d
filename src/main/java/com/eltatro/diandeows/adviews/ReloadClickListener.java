package com.eltatro.diandeows.adviews;

import android.view.View;

/**
 * Toolbar reload button that shows the spinner again and reloads the current page.
 */
final class ReloadClickListener implements View.OnClickListener
{
	final DiandeActivity activity;
	
	
	ReloadClickListener(DiandeActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onClick(View widget) {
		// Shown before reload so ProgressWebChromeClient can hide it again at 100%.
		this.activity.progressBar.setVisibility(View.VISIBLE);
		this.activity.webView.reload();
	}
}
