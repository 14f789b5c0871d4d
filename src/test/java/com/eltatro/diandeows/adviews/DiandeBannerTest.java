/*
 * Exercises DiandeBanner against AdServer. It covers loading when the banner is built from code or
 * from a layout, and the impression after the creative page finishes. It checks that refresh
 * happens only after show() and while the screen is on, that the timer and screen receiver follow
 * attachment, and how clicks behave. Refresh ticks are run directly through the private
 * refreshTask, read by reflection, instead of waiting for the timer.
 */
package com.eltatro.diandeows.adviews;

import static com.eltatro.diandeows.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eltatro.diandeows.StandIn;
import com.eltatro.diandeows.request.ReportSender;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DiandeBannerTest {
	AdServer server;
	Activity activity;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		StandIn.showWindow(activity);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A banner made from code, on screen, once its ad has come. */
	static DiandeBanner shownBanner(Activity activity) throws InterruptedException {
		// Built from code with an ad code, the banner loads without any setAdCode call.
		DiandeBanner banner = new DiandeBanner(activity, "banner01");
		activity.setContentView(banner);
		// VISIBLE marks a loaded ad; with no ad the banner stays GONE, as
		// unknownAdCodeLeavesTheBannerHidden checks.
		idleUntil(() -> banner.getVisibility() == View.VISIBLE);
		return banner;
	}

	/** The banner's current refresh task, which its timer would run every 40 s. */
	static TimerTask refreshTask(DiandeBanner banner) throws ReflectiveOperationException {
		// Read at call time, so a test gets whichever task the banner holds at that moment.
		Field field = DiandeBanner.class.getDeclaredField("refreshTask");
		field.setAccessible(true);
		return (TimerTask) field.get(banner);
	}

	@Test
	public void bannerFromCodeLoadsItsAdAndReportsTheImpression() throws Exception {
		DiandeBanner banner = shownBanner(activity);
		String url = shadowOf(banner.adView).getLastLoadedUrl();
		// AdServer echoes the requested width and height into the creative URL, so this also
		// checks the size the banner asked for.
		assertEquals(server.baseUrl() + "creative?adId=1001&width=320&height=50", url);
		assertEquals(1, server.received("status?adCode=banner01&type=BANNER&pkg=com.eltatro.diandeows").size());
		idleUntil(() -> server.received("report?adId=1001&planId=2001&creativeId=3001&adCode=banner01&package=com.example.game").size() == 1);
		// The report goes out with the loaded ad, but the impression only once the creative page
		// has finished.
		assertEquals(0, server.received("impression").size());

		// Finishing the page shows adView with an animation and sends the impression.
		shadowOf(banner.adView).getWebViewClient().onPageFinished(banner.adView, url);
		assertEquals(View.VISIBLE, banner.adView.getVisibility());
		assertNotNull(banner.adView.getAnimation());
		idleUntil(() -> server.received("impression?adId=1001&planId=2001&creativeId=3001&adCode=banner01").size() == 1);
	}

	@Test
	public void unknownAdCodeLeavesTheBannerHidden() throws Exception {
		DiandeBanner banner = new DiandeBanner(activity, "nosuchcode");
		activity.setContentView(banner);
		// The server answers NO_AD for a code it has no slot for; the banner only logs this and
		// keeps no ad data.
		idleUntil(() -> ShadowLog.getLogsForTag("DiandeBanner").stream().anyMatch(log -> log.msg.equals("errorCode==NO_AD")));
		assertEquals(View.GONE, banner.getVisibility());
		assertNull(banner.adBean);
	}

	@Test
	public void bannerFromLayoutLoadsOnceItsAdCodeIsSet() throws Exception {
		// Built from a layout, the banner has no ad code and loads nothing until setAdCode is
		// called.
		DiandeBanner banner = new DiandeBanner(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(banner);
		banner.setAdCode("banner01");
		ReportSender loader = banner.adLoader;
		// A second setAdCode keeps the first loader, so only banner01 is ever requested.
		banner.setAdCode("other");
		assertSame(loader, banner.adLoader);
		idleUntil(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals(1, server.received("status").size());
		assertEquals(1, server.received("ad?adCode=banner01").size());
	}

	@Test
	public void shownBannerRefreshesWhileTheScreenIsOn() throws Exception {
		DiandeBanner banner = shownBanner(activity);
		TimerTask refreshTask = refreshTask(banner);

		// A tick before show() posts no refresh message.
		refreshTask.run();
		assertFalse("no refresh before show()", banner.refreshHandler.hasMessages(0));
		banner.show();
		refreshTask.run();
		// After show(), a tick brings a second ad request.
		idleUntil(() -> server.received("ad").size() == 2);

		// Screen-off, delivered on idle, stops later ticks from posting a refresh.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(activity.getMainLooper()).idle();
		refreshTask.run();
		assertFalse("no refresh while the screen is off", banner.refreshHandler.hasMessages(0));
	}

	@Test
	public void detachedBannerStopsItsTimerAndRefreshesAgainOnceReattached() throws Exception {
		DiandeBanner banner = shownBanner(activity);
		banner.show();
		Timer timer = banner.refreshTimer;
		// Replacing the content detaches the banner, which cancels its timer; a cancelled Timer
		// throws IllegalStateException on schedule.
		activity.setContentView(new View(activity));
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));

		activity.setContentView(banner);
		// Once reattached, a tick refreshes again without calling show() a second time.
		refreshTask(banner).run();
		idleUntil(() -> server.received("ad").size() == 2);
	}

	@Test
	public void bannerFromLayoutWithoutAdCodeRequestsNothing() throws Exception {
		DiandeBanner banner = new DiandeBanner(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(banner);
		banner.show();
		refreshTask(banner).run();
		shadowOf(banner.adView).getWebViewClient().onPageFinished(banner.adView, "about:blank");
		shadowOf(activity.getMainLooper()).idle();
		// received("") matches every request, so none of the calls above reached the server.
		assertTrue(server.received("").isEmpty());
	}

	@Test
	public void screenBroadcastsSwitchScreenOnWhileAttached() throws Exception {
		DiandeBanner banner = new DiandeBanner(activity, Robolectric.buildAttributeSet().build());
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// The screen receiver is registered only while the banner is attached: there is none
		// before setContentView and none after the banner is replaced.
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(screenOff).isEmpty());
		activity.setContentView(banner);
		activity.sendBroadcast(screenOff);
		shadowOf(activity.getMainLooper()).idle();
		// SCREEN_OFF clears screenOn, and USER_PRESENT sets it again.
		assertFalse(banner.screenOn);
		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		shadowOf(activity.getMainLooper()).idle();
		assertTrue(banner.screenOn);

		activity.setContentView(new View(activity));
		assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(screenOff).isEmpty());
	}

	@Test
	public void clickOpensTheLandingPageOnlyWithAnAd() throws Exception {
		DiandeBanner empty = new DiandeBanner(activity, Robolectric.buildAttributeSet().build());
		// A banner without ad data ignores clicks.
		empty.getChildAt(0).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		DiandeBanner banner = shownBanner(activity);
		banner.getChildAt(0).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(DiandeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(server.baseUrl() + "click?adId=1001&planId=2001&creativeId=3001&adCode=banner01", started.getStringExtra("url"));
		// The started Intent is the one passed, so the extra is the banner's own object, not a
		// copy; the package travels under the key pakckageName.
		assertSame(banner.adBean, started.getSerializableExtra("bean"));
		assertEquals("com.example.game", started.getStringExtra("pakckageName"));
	}

	@Test
	public void listenerIsKeptOnTheBannerAndItsWebView() {
		DiandeBanner banner = new DiandeBanner(activity, Robolectric.buildAttributeSet().build());
		AdListener listener = new AdListener() { };
		// setListener hands the same listener to both the banner and its adView.
		banner.setListener(listener);
		assertSame(listener, banner.listener);
		assertSame(listener, banner.adView.listener);
	}
}
