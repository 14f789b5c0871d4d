/*
 * Web client for AdWebView that reveals the ad once its page has loaded. On each finished page, if
 * the hosting context is a live Activity, it shows the view's dialog when one is set, makes the
 * view visible and, when animateOnLoad is on, starts the grow-in animation and asks the banner to
 * report an impression. All link navigation stays inside the same view. The remaining overrides
 * only pass through to the default WebViewClient behaviour.
 */
package com.eltatro.diandeows.adviews;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltatro.diandeows.util.Logger;

final class AdWebViewClient extends WebViewClient
{
	/**
	 * The ad view whose context, dialog, animation and banner fields drive onPageFinished.
	 */
	final AdWebView adView;
	
	
	AdWebViewClient(AdWebView adWebview) {
		super();
		this.adView = adWebview;
	}

	@Override
	public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
	}

	@Override
	public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
		super.onFormResubmission(view, dontResend, resend);
	}

	@Override
	public final void onLoadResource(WebView view, String url) {
		Logger.log("DiandeAdWebView", "onLoadResource  = " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public final void onPageFinished(WebView view, String url) { 
		Logger.log("DiandeAdWebView", "onPageFinished");		
		// Everything below is skipped unless the context is an Activity that is neither finishing
		// nor restricted; in that case the view stays in whatever visibility it already had.
		if ((this.adView.context != null) && ((this.adView.context instanceof Activity)) && !((Activity) this.adView.context).isFinishing() && !((Activity) this.adView.context).isRestricted()) {
			// Display alert dialog
			if (this.adView.dialog != null) {
				this.adView.dialog.show();
			}
			// Show the webview once the page has loaded
			if (view != null) {
				try {
					view.setVisibility(View.VISIBLE);
				} catch (Exception vge) {
					Logger.log("DiandeAdWebView", "Error setting webview visibility due to overriding focus. It will be disabled.");
					view.setVisibility(View.VISIBLE);
				}
			}
			// The animation and the impression request are both gated on animateOnLoad.
			// DiandeBanner.requestAd then makes its own visibility, screen and loader checks
			// before reporting.
			if (this.adView.animateOnLoad) {
				if (this.adView.animationSet != null) {
					view.startAnimation(this.adView.animationSet);
				}
				if (this.adView.banner != null) {
					this.adView.banner.requestAd();
				}
			}
		}
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public final void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
	
	}

	@Override
	public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
		super.onTooManyRedirects(view, cancelMsg, continueMsg);
	}

	@Override
	public final void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		super.onUnhandledKeyEvent(view, event);
	}

	@Override
	public final boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		return super.shouldOverrideKeyEvent(view, event);
	}

	/**
	 * Loads every clicked URL in the same view and returns true to tell WebView the navigation has
	 * been handled.
	 */
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
