/*
 * Drives DiandeActivity, the landing page, with the Intent that clicking a loaded DiandeBanner
 * starts. It checks the URL the page loads, its toolbar and the download dialog. It also checks
 * that DownloadService saves the file and hands it to the installer, and that AdReceiverHelper
 * reports the advertised app's install. Each test starts with one report already on the server,
 * sent by setUp's banner.
 */
package com.eltatro.diandeows.adviews;

import static com.eltatro.diandeows.StandIn.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.eltatro.diandeows.StandIn;
import com.eltatro.diandeows.reciever.AdReceiverHelper;
import com.eltatro.diandeows.services.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DiandeActivityTest {
	AdServer server;
	Application application;
	/** What a click on a banner that shows the stand-in's ad starts. */
	Intent clickIntent;

	@Before
	public void setUp() throws Exception {
		server = StandIn.start();
		application = RuntimeEnvironment.getApplication();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		StandIn.showWindow(host);
		DiandeBanner banner = DiandeBannerTest.shownBanner(host);
		// The banner's first child takes clicks; with an ad loaded it starts DiandeActivity, and
		// that Intent is kept for open().
		banner.getChildAt(0).performClick();
		clickIntent = shadowOf(host).getNextStartedActivity();
		// Waiting for the banner's own report makes later report counts start at exactly one.
		idleUntil(() -> server.received("report").size() == 1);
	}

	@After
	public void tearDown() {
		packageAdded("com.example.game"); // drops what the test left with AdReceiverHelper
		server.stop();
	}

	DiandeActivity open() {
		// Each call builds a fresh page from the same Intent, so one test can open several.
		return Robolectric.buildActivity(DiandeActivity.class, clickIntent).setup().get();
	}

	/** Starts a download in the landing page and answers its dialog with the given button. */
	DiandeActivity download(String url, int button) throws Exception {
		DiandeActivity page = open();
		// Calls the WebView's download listener the way a link to an APK would; only the url and
		// the mime type carry meaning here.
		shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "", "", "application/vnd.android.package-archive", 0);
		// Idles so that whatever the listener posted has run before the latest dialog is read.
		shadowOf(page.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定下载？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(page.getMainLooper()).idle();
		assertTrue("the ad has a package: the page closes", page.isFinishing());
		return page;
	}

	/** PACKAGE_ADDED as the system sends it; Robolectric keeps only the actions of a manifest receiver's filter, so it goes by name. */
	void packageAdded(String packageName) {
		// A package: URI carries the name as its scheme-specific part, which AdReceiverHelper
		// compares.
		application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName))
				.setClassName(application, AdReceiverHelper.class.getName()));
		// The broadcast is delivered on the main looper, so idling makes onReceive run before this
		// returns.
		shadowOf(application.getMainLooper()).idle();
	}

	static Button button(DiandeActivity page, int index) {
		// Each toolbar child wraps one button; by index they are back, forward, reload, open in
		// browser and close, as the tests use them.
		ViewGroup toolbar = page.findViewById(0x1234);
		return (Button) ((ViewGroup) toolbar.getChildAt(index)).getChildAt(0);
	}

	@Test
	public void landingPageLoadsTheClickUrlAndItsToolbarWorks() {
		DiandeActivity page = open();
		WebView webView = page.webView;
		// Expected: the intent's url with the &SN= and &AI= device values appended to its query.
		assertEquals(clickIntent.getStringExtra("url") + "&SN=" + Build.SERIAL + "&AI="
				+ Settings.Secure.getString(page.getContentResolver(), Settings.Secure.ANDROID_ID), shadowOf(webView).getLastLoadedUrl());

		// Full progress reported through the chrome client hides the bar, and reload shows it
		// again.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, page.progressBar.getVisibility());
		button(page, 2).performClick();
		assertEquals(1, shadowOf(webView).getReloadInvocations());
		assertEquals(View.VISIBLE, page.progressBar.getVisibility());

		button(page, 0).performClick();
		assertEquals("nothing to go back to", 0, shadowOf(webView).getGoBackInvocations());
		// Back calls goBack only when history allows it; two entries make that true, and after
		// going back, forward is possible too.
		shadowOf(webView).pushEntryToHistory(page.url);
		shadowOf(webView).pushEntryToHistory(server.baseUrl() + "landing?adId=1001");
		button(page, 0).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		button(page, 1).performClick();
		assertEquals(1, shadowOf(webView).getGoForwardInvocations());

		button(page, 3).performClick();
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(page.url), browser.getData());
		button(page, 4).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void confirmedDownloadIsSavedAndHandedToTheInstaller() throws Exception {
		String url = server.baseUrl() + "download/1001.apk";
		DiandeActivity page = download(url, DialogInterface.BUTTON_POSITIVE);
		Intent start = shadowOf(page).getNextStartedService();
		assertEquals(url, start.getStringExtra("url"));

		// Robolectric does not run started services, so the service is built from the captured
		// Intent. startId 1 goes to its DownloadTask, and the notification is looked up by id 1.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		NotificationManager notifications = service.getSystemService(NotificationManager.class);
		// The download runs off the main thread; its notification exists while it runs and is gone
		// by the end.
		idleUntil(() -> shadowOf(notifications).size() == 1);
		assertTrue(shadowOf(notifications).getNotification(1).contentView != null);
		idleUntil(() -> shadowOf(application).peekNextStartedActivity() != null);
		Intent installer = shadowOf(application).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		byte[] served;
		// Fetches the download again to compare it byte for byte with the file the installer
		// Intent points at.
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertEquals(1025, served.length);
		assertArrayEquals(served, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void downloadsThatCannotBeHad() throws Exception {
		DiandeActivity page = download("ftp://localhost/file.apk", DialogInterface.BUTTON_POSITIVE);
		assertNull("not http(s): no service", shadowOf(page).getNextStartedService());

		// The server answers 404 for an ad id it has no data for, so the service shows this toast
		// and starts no installer.
		page = download(server.baseUrl() + "download/9999.apk", DialogInterface.BUTTON_POSITIVE);
		Robolectric.buildService(DownloadService.class, shadowOf(page).getNextStartedService()).create().startCommand(0, 1);
		idleUntil(() -> "网络文件不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(application).getNextStartedActivity());
	}

	@Test
	public void installOfTheAdvertisedPackageIsReported() throws Exception {
		// Cancelled: no service starts, yet the install below is still expected to be reported.
		DiandeActivity page = download(server.baseUrl() + "download/1001.apk", DialogInterface.BUTTON_NEGATIVE);
		assertNull("cancel starts nothing", shadowOf(page).getNextStartedService());

		// A different package must not match; the sleep gives a wrongly sent report time to reach
		// the server.
		packageAdded("com.example.other");
		Thread.sleep(300);
		assertEquals(1, server.received("report").size());

		packageAdded("com.example.game");
		idleUntil(() -> server.received("report").size() == 2);
		// The count is two with the full query, because the banner's report in setUp and the
		// install's report carry the same ids and package.
		assertEquals(2, server.received("report?adId=1001&planId=2001&creativeId=3001&adCode=banner01&package=com.example.game").size());

		// The entry was removed on its first match, so a repeat install sends nothing.
		packageAdded("com.example.game");
		Thread.sleep(300);
		assertEquals("reported data is dropped", 2, server.received("report").size());
	}
}
