/*
 * Full-screen translucent in-app browser for a clicked ad. onCreate reads the target URL, package
 * name and report bean from the launch intent, then builds a bottom toolbar with back, forward,
 * reload, open-in-browser and close buttons. Above the toolbar sits a WebView with a centred
 * progress spinner. The web view stays hidden until PageWebViewClient sees the page finish, and
 * ProgressWebChromeClient hides the spinner at 100%. Downloads started by the page go through
 * DownloadStartListener to DownloadHandler, which asks the user to confirm. The package-private
 * fields are the state those helper classes read and change.
 */
package com.eltatro.diandeows.adviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.util.DeviceInfo;
import com.eltatro.diandeows.util.Logger;

@SuppressWarnings("deprecation")
public class DiandeActivity extends Activity
{
	/**
	 * Read by the toolbar listeners and the web clients; set once in onCreate.
	 */
	WebView webView;
	ProgressBar progressBar;
	/**
	 * Stays empty if the activity is started without an intent.
	 */
	String url = "";
	/**
	 * A non-empty value makes the download dialogs queue adBean for reporting and finish the
	 * activity.
	 */
	String pendingPackageName = "";
	private String packageName;
	private int screenDensity;
	ReportData adBean;
	private int previewAnimRes;
	private int nextAnimRes;
	private int progressAnimRes;
	private int refreshAnimRes;
	private int outAnimRes;
	private int exitAnimRes;
	private int bannerRes;
	AlertDialog.Builder dialogBuilder;
	/**
	 * Created while the activity is constructed on the main thread, so download prompts are built
	 * on the UI thread.
	 */
	Handler handler = new DownloadHandler(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applied right after super.onCreate and before any view is created.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("url");
			// The device serial number and Android ID are appended as SN and AI query parameters,
			// so the incoming url is expected to already carry a query string.
			url += "&SN="+DeviceInfo.getSerialNumber();
			url += "&AI="+DeviceInfo.getAndroidId(DiandeActivity.this);
			// The extra key must match the spelling the launching code uses.
			pendingPackageName = intent.getStringExtra("pakckageName");
			Logger.log("DiandeActivity", url);
			adBean = (ReportData) intent.getSerializableExtra("bean");
		}
		packageName = getPackageName();
		screenDensity = getResources().getDisplayMetrics().densityDpi;
		// Drawables are looked up by name in the host app's resources, so the host app must ship
		// them; getIdentifier returns 0 when a name is missing.
		previewAnimRes = getResources().getIdentifier("dianjing_preview_anim", "drawable", getPackageName());
		nextAnimRes = getResources().getIdentifier("dianjing_next_anim", "drawable", getPackageName());
		progressAnimRes = getResources().getIdentifier("dianjing_progress_anim", "drawable", getPackageName());
		refreshAnimRes = getResources().getIdentifier("dianjing_refresh_anim", "drawable", getPackageName());
		outAnimRes = getResources().getIdentifier("dianjing_out_anim", "drawable", getPackageName());
		exitAnimRes = getResources().getIdentifier("dianjing_exit_anim", "drawable", getPackageName());
		bannerRes = getResources().getIdentifier("dianjing_banner", "drawable", getPackageName());
		RelativeLayout container = new RelativeLayout(this);
		LinearLayout banner = new LinearLayout(this);
		// The id lets the web view be placed above this bar with RelativeLayout.ABOVE.
		banner.setId(0x1234);
		banner.setBackgroundResource(bannerRes);
		
		banner.setGravity(Gravity.CENTER_VERTICAL);
		// 40 dp converted to pixels by densityDpi / 160; at 240 dpi this gives 40 * 1.5 = 60 px.
		int bannerHeight = (int) (40.0 * (screenDensity / (double) DisplayMetrics.DENSITY_DEFAULT));
		RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, bannerHeight);
		bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(banner, bannerParameters);
		

		// 31 dp for the square buttons; at 240 dpi, 31 * 1.5 = 46.5, truncated to 46 px.
		int buttonBackgroundHeight = (int) (31.0 * (screenDensity / (double) DisplayMetrics.DENSITY_DEFAULT));
		
	    LinearLayout linebox1=new LinearLayout(this);
        // Weight 1 on each of the five boxes splits the bar width equally, with one button centred
        // in each.
        linebox1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
        linebox1.setOrientation(LinearLayout.HORIZONTAL);
        linebox1.setGravity(Gravity.CENTER);
	
	    Button previewButton = new Button(this);
		previewButton.setOnClickListener(new GoBackClickListener(this));
		previewButton.setBackgroundResource(previewAnimRes);
		linebox1.addView(previewButton,buttonBackgroundHeight,buttonBackgroundHeight);
		banner.addView(linebox1);
		
		 LinearLayout linebox2=new LinearLayout(this);
		 linebox2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		 linebox2.setOrientation(LinearLayout.HORIZONTAL);
		 linebox2.setGravity(Gravity.CENTER);
		
		Button forwardButton = new Button(this);
		forwardButton.setOnClickListener(new GoForwardClickListener(this));
		forwardButton.setBackgroundResource(nextAnimRes);
		linebox2.addView(forwardButton,buttonBackgroundHeight,buttonBackgroundHeight);
		banner.addView(linebox2);
		
		 LinearLayout linebox3=new LinearLayout(this);
		 linebox3.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		 linebox3.setOrientation(LinearLayout.HORIZONTAL);
		 linebox3.setGravity(Gravity.CENTER);
		
		Button refreshButton = new Button(this);
		refreshButton.setOnClickListener(new ReloadClickListener(this));
		refreshButton.setBackgroundResource(refreshAnimRes);
		linebox3.addView(refreshButton,buttonBackgroundHeight,buttonBackgroundHeight);
		banner.addView(linebox3);
		
		 LinearLayout linebox4=new LinearLayout(this);
		 linebox4.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		 linebox4.setOrientation(LinearLayout.HORIZONTAL);
		 linebox4.setGravity(Gravity.CENTER);
		
		Button openInBrowserButton = new Button(this);
		openInBrowserButton.setOnClickListener(new OpenInBrowserClickListener(this));
		openInBrowserButton.setBackgroundResource(outAnimRes);
		linebox4.addView(openInBrowserButton,buttonBackgroundHeight,buttonBackgroundHeight);
		banner.addView(linebox4);
		
		 LinearLayout linebox5=new LinearLayout(this);
		 linebox5.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1));
		 linebox5.setOrientation(LinearLayout.HORIZONTAL);
		 linebox5.setGravity(Gravity.CENTER);

		Button closeButton = new Button(this);
		closeButton.setOnClickListener(new CloseClickListener(this));
		closeButton.setBackgroundResource(exitAnimRes);
		linebox5.addView(closeButton,buttonBackgroundHeight,buttonBackgroundHeight);
		banner.addView(linebox5);
		
		progressBar = new ProgressBar(this);
		android.graphics.drawable.Drawable drawable = getResources().getDrawable(progressAnimRes);
		progressBar.setIndeterminateDrawable(drawable);
		webView = new WebView(this);
		// Hidden until PageWebViewClient.onPageFinished shows it; until then only the spinner is
		// visible.
		webView.setVisibility(View.GONE);
		webView.setLongClickable(false);
		webView.setFocusable(true);
		webView.requestFocus();
		// Downloads are not started directly; the listener forwards the URL to handler, which
		// shows the confirm dialog.
		webView.setDownloadListener(new DownloadStartListener(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebViewClient(this));
		webView.setWebChromeClient(new ProgressWebChromeClient(this));
		webView.loadUrl(url);
		RelativeLayout.LayoutParams webViewParameters = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Fills the space above the bar, so the page never covers the toolbar.
		webViewParameters.addRule(RelativeLayout.ABOVE, banner.getId());
		container.addView(webView, webViewParameters);
		RelativeLayout.LayoutParams progressParameters = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Added last and centred, so the spinner is drawn over the web view.
		progressParameters.addRule(RelativeLayout.CENTER_IN_PARENT);
		container.addView(progressBar, progressParameters);
		setContentView(container);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
