/*
 * Checks that, with nothing answering, each ReportSender request ends in its failure callback
 * exactly once. Outcomes implements all three callback interfaces and records each call by name.
 * The comparison uses a Set because each request runs on its own thread and may answer in any
 * order.
 */
package com.eltatro.diandeows.request;

import static com.eltatro.diandeows.StandIn.idleUntil;
import static org.junit.Assert.assertEquals;

import com.eltatro.diandeows.AdType;
import com.eltatro.diandeows.StandIn;
import com.eltatro.diandeows.bean.ReportData;
import com.eltatro.diandeows.callback.AdLoadCallback;
import com.eltatro.diandeows.callback.AdRequestCallback;
import com.eltatro.diandeows.callback.ImpressionCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportSenderTest {

	static final class Outcomes implements AdRequestCallback, AdLoadCallback, ImpressionCallback {
		final List<String> seen = new Vector<>();
		public void onSuccess(boolean result, String msg) { seen.add("status answered"); }
		public void onFailure(String errorCode) { seen.add("status failed"); }
		public void onAdLoaded(ReportData reportData) { seen.add("ad loaded"); }
		public void onAdFailed(String errorCode) { seen.add("ad failed"); }
		public void onImpressionSuccess() { seen.add("impression answered"); }
		public void onImpressionFailure() { seen.add("impression failed"); }
	}

	@Test
	public void unreachableServerEndsInTheFailureCallbacks() throws Exception {
		StandIn.start().stop(); // AppConfig now points at a port where nothing answers
		ReportSender sender = new ReportSender(RuntimeEnvironment.getApplication(), AdType.BANNER, "banner01");
		Outcomes outcomes = new Outcomes();
		sender.requestStatus(outcomes);
		sender.loadAd(new int[] { 320, 50 }, outcomes);
		sender.reportImpression("1001", "2001", "3001", outcomes);
		// idleUntil runs the replies posted to the main looper; three entries means one per
		// request.
		idleUntil(() -> outcomes.seen.size() == 3);
		// The status request fails through onFailure rather than onSuccess with result false,
		// because the connection itself fails.
		assertEquals(Set.of("status failed", "ad failed", "impression failed"), new HashSet<>(outcomes.seen));
	}
}
