package com.eltatro.diandeows.adviews;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Toolbar button that opens the ad URL in an external viewer through an ACTION_VIEW intent.
 */
final class OpenInBrowserClickListener implements View.OnClickListener
{
	final DiandeActivity activity;
	
	
	OpenInBrowserClickListener(DiandeActivity activity) {
		super();
		this.activity = activity;
	}
	
	public final void onClick(View view) {
		// Uses the launch URL with SN and AI appended in onCreate, not the page currently shown.
		Uri uri = Uri.parse(this.activity.url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
		this.activity.startActivity(browserIntent);
	}
}
