/*
 * A fixed-size WebView that shows banner ad pages. It starts hidden with JavaScript on, and uses
 * AdWebViewClient to make itself visible once a page finishes loading. It can also play a grow-in
 * animation and ask its owning DiandeBanner to report an impression. The package-private fields
 * are shared state that the client reads during onPageFinished.
 */
package com.eltatro.diandeows.adviews;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;

import com.eltatro.diandeows.util.Logger;

public final class AdWebView extends WebView
{
	/**
	 * When true, AdWebViewClient plays animationSet and calls banner.requestAd after each finished
	 * page.
	 */
	boolean animateOnLoad;
	Context context;
	private View anchorView;
	Dialog dialog;
	AdListener listener;
	AnimationSet animationSet;
	private ScaleAnimation scaleInAnimation;
	private ScaleAnimation holdAnimation;
	private int adWidth; 
	private int adHeight;
	DiandeBanner banner;
	
	/**
	 * Shared setup for the public constructor; banner is assigned only after this returns.
	 */
	private AdWebView(Context context, int width, int height, View anchorView) {
		super(context);
		
		this.context = context;
		dialog = null;
		animateOnLoad = true;
		if (animateOnLoad) {
			animationSet = new AnimationSet(true);
			// Scales only the height, from 0 to full over 1000 ms; the identity scale adds no
			// motion, but the set runs as long as its longest child, so it lasts 3000 ms.
			scaleInAnimation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			scaleInAnimation.setDuration(1000);
			holdAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f);
			holdAnimation.setDuration(3000);
			animationSet.addAnimation(scaleInAnimation);
			animationSet.addAnimation(holdAnimation);
		}
		this.anchorView = anchorView;
		adWidth = width;
		adHeight = height;
		Logger.log("DiandeAdWebView", "WIDTH:" + adWidth + " HEIGHT:" + adHeight);
		// Stays hidden until AdWebViewClient.onPageFinished makes it visible.
		setVisibility(GONE);
		// disable scroll bar
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new AdWebViewClient(this));
		setLongClickable(false);
		setFocusable(true);
		requestFocus();
		getSettings().setSupportZoom(false);
	}
	
	public AdWebView(Context context, int width, int height, View anchorView, DiandeBanner banner) {
		this(context, width, height, anchorView);
		this.banner = banner;
	}

	public final void setListener(AdListener l) {
		listener = l;
	}
	
	/**
	 * Ignores the parent's measure specs and always reports the ad size given at construction, so
	 * the view is exactly adWidth by adHeight pixels.
	 */
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.log("DiandeAdWebView", "MEASURE WIDTH:" + adWidth + "MEASURE HEIGHT" + adHeight);
		this.setMeasuredDimension(adWidth, adHeight);
	}
	
	/**
	 * Returns false, so the web view never consumes touches itself; the clickable wrapper in
	 * DiandeBanner handles them.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		return false;
	}

}
