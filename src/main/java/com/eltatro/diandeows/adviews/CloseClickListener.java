/*
 * Close button handler that finishes the ad browser activity.
 */
package com.eltatro.diandeows.adviews;

import android.view.View;

final class CloseClickListener implements View.OnClickListener
{
	final DiandeActivity activity;
	
	
	CloseClickListener(DiandeActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
