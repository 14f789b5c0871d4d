/*
 * AppConfig.serverUrl is static, so it keeps pointing at the last server started, even after
 * stop(). ReportSenderTest relies on this to reach a port where nothing answers.
 */
package com.eltatro.diandeows;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.AdServer;

/**
 * Starts the stand-in ad server (stubs/) on a free port, with AppConfig pointed at it, shows an
 * activity's window and waits for the library's callbacks on the paused main looper.
 */
public final class StandIn {

	public static AdServer start() throws IOException {
		// Port 0 lets the system pick a free port; baseUrl reads the chosen port back, so
		// AppConfig gets the real one.
		AdServer server = new AdServer(0, "stubs/ads.properties");
		AppConfig.serverUrl = server.baseUrl();
		return server;
	}

	/** Robolectric's window manager never marks a window visible to the app: do it as a device's would. */
	public static void showWindow(Activity activity) {
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each idle, so one that is already true returns at once.
		// Otherwise the main looper is idled about every 10 ms for up to 10 s.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
