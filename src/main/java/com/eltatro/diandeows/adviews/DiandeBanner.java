/*
 * A self-refreshing banner view that hosts an AdWebView inside a clickable wrapper. Building it
 * with an ad code, or later calling setAdCode, creates a ReportSender and requests the slot
 * status; BannerAdRequestListener then loads an ad. A daemon Timer runs BannerRefreshTask every 40
 * s, and refreshHandler reloads through BannerMessageCallback. Impressions are reported only while
 * the view, its ad view, the screen and the window are all visible. The timer and the screen
 * receiver follow attach and detach.
 */
package com.eltatro.diandeows.adviews;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltatro.diandeows.AdSizeCalculator;
import com.eltatro.diandeows.AdType;
import com.eltatro.diandeows.AppConfig;
import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.request.ReportSender;
import com.eltatro.diandeows.util.Logger;

import java.util.Timer;

public class DiandeBanner extends RelativeLayout
{
	Context context;
	/**
	 * A cancelled Timer cannot be scheduled again, so onAttachedToWindow replaces both the timer
	 * and the task.
	 */
	Timer refreshTimer;
	private BannerRefreshTask refreshTask;
	/**
	 * Set on detach so the next attach knows to rebuild the timer.
	 */
	private boolean refreshCancelled = false;
	AdWebView adView;
	/**
	 * Null until an ad code is supplied; requestAd and BannerMessageCallback check for this.
	 */
	ReportSender adLoader;
	private String packageName;
	AdListener listener;
	/**
	 * Seeded from PowerManager in init and then kept current by ScreenStateReceiver.
	 */
	boolean screenOn = false;
	private ScreenStateReceiver screenReceiver;
	int screenWidth = 0;
	int screenHeight = 0;
	private String adCode = "";
	/**
	 * Mirrors window visibility; it starts false and becomes true only through
	 * onWindowVisibilityChanged.
	 */
	boolean visible = false;
	/**
	 * Messages sent here are handled by BannerMessageCallback, which loads a new ad.
	 */
	Handler refreshHandler = new Handler(new BannerMessageCallback(this));
	
	ReportData adBean;
	
	
	/**
	 * The XML constructors pass an empty code, so no loader exists until setAdCode supplies one.
	 */
	public DiandeBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context, "");
	}

	public DiandeBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context, "");
	}
	
	/**
	 * init runs first because it stores adCode, which the ReportSender is then built with.
	 */
	public DiandeBanner(Context context, String adCode) {
		super(context);
		
		init(context, adCode);
		adLoader = new ReportSender(context, AdType.BANNER, this.adCode);
		
		loadAd();
	}
	
	/**
	 * 初始化各种设置
	 * @param context
	 */
	private void init(Context context, String adCode) {
		this.context = context;
		this.adCode = adCode;
		//默认刷新频率设置为40秒
		refreshTimer = new Timer(true);
		refreshTask = new BannerRefreshTask(this);
		// The first run is 40 s after creation and then every 40 s, on a daemon thread that does
		// not keep the process alive.
		refreshTimer.schedule(refreshTask, 40000L, 40000L);
		packageName = this.context.getPackageName();
		AppConfig.packageName = packageName;
		//获取屏幕宽度
		screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER_HORIZONTAL);
		setBackgroundColor(0x33000000);
		// The ad size uses the shorter screen side, the same rule as the ad listeners.
		int[] s = AdSizeCalculator.calculateSize(screenWidth <screenHeight ? screenWidth : screenHeight);
		// The banner is passed both as the anchor view and as the owner the web client calls back
		// into.
		adView = new AdWebView(this.context, s[0], s[1], this, this );
		LinearLayout linebox=new LinearLayout(context);
		linebox.setClickable(true);
		// Clicks are taken by the wrapper, since AdWebView never consumes touches.
		linebox.setOnClickListener(new BannerClickListener(this));
		linebox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		linebox.addView(adView);
		addView(linebox);
		//先隐藏
		setVisibility(GONE);
		screenReceiver = new ScreenStateReceiver(this);
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        screenOn = pm.isScreenOn();
	}

	/**
	 * Static helper so the listener classes can send a report through the banner's loader.
	 */
	static void reportAd(DiandeBanner banner, ReportData bean) {
		banner.adLoader.report(bean, new BannerReportCallback(banner));
	}

	/**
	 * 获取广告信息
	 */
	private void loadAd() {
		adLoader.requestStatus(new BannerAdRequestListener(this));
	}
	/**
	 * 显示广告位
	 */
	public final void show() {
		// requestAd does nothing until this makes the banner visible; markRequested is passed on
		// to the refresh task.
		setVisibility(VISIBLE);
		if (refreshTask != null) {
			refreshTask.markRequested();
		}
	}
	/**
	 * 设置广告请求监听
	 * @param l
	 */
	public final void setListener(AdListener l) {
		this.listener = l;
		if (adView != null) {
			adView.setListener(l);
		}
	}
	
	public final void setAdCode(String adCode) {
		// The ad code can be set only once: a banner that already has a non-empty code ignores
		// later calls, and null or empty arguments are ignored too.
		if (this.adCode == null || "".equals(this.adCode)) {
			if (adCode != null && !"".equals(adCode)) {
				this.adCode = adCode;
				adLoader = new ReportSender(this.context, AdType.BANNER, this.adCode);
				
				loadAd();
			} 
		}
	}
	 

	/**
	 * Each branch is a gate; a report is sent only when every condition passes, and any failing
	 * gate silently drops the request.
	 */
	public final void requestAd() {
		if (this.getVisibility() != View.VISIBLE) {
			// 广告位不可见
		} else if (this.adView.getVisibility() != View.VISIBLE) {
			// 广告 webview 不可见
		} else if (this.context.isRestricted()) {
			// 上下文受限
		} else if (!screenOn) {
			// 屏幕未打开
		} else if (!visible) {
			// 非当前可见区域
		} else if (adLoader == null) {
			// 未设置广告位
		} else {
			// Missing bean data is sent as empty strings rather than null.
			adLoader.reportImpression(adBean != null ? adBean.getAdId() : "", adBean != null ? adBean.getPlanId() : "", adBean != null ? adBean.getCreativeId() : "", new BannerImpressionListener(this));
		}
	}

	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Rebuilds the timer after a detach and copies requestPending from the old task so a
		// pending request is not lost.
		if (refreshCancelled) {
			// 重新加入窗口，恢复定时刷新
			BannerRefreshTask previous = refreshTask;
			refreshTimer = new Timer(true);
			refreshTask = new BannerRefreshTask(this);
			refreshTask.requestPending = previous.requestPending;
			refreshTimer.schedule(refreshTask, 40000L, 40000L);
			refreshCancelled = false;
		}
		// Registered on every attach and unregistered on every detach, so registrations stay
		// paired.
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenOnFilter.addAction(Intent.ACTION_USER_PRESENT);
		context.registerReceiver(screenReceiver, screenOnFilter);
		Logger.log("demouser", "onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops refreshes while off-window; the flag triggers a rebuild on the next attach.
		refreshTimer.cancel();
		refreshCancelled = true;
		try {
			context.unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			// 若未注册，会抛出异常，此处捕获并不做任何处理
		}
		Logger.log("demouser", "onDetachedFromWindow");
	}


	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if(visibility == View.VISIBLE) {
			visible = true;
			Logger.log("demouser", visible+"");
		} else {
			visible = false;
			Logger.log("demouser", visible+"");
		}
	}
}
