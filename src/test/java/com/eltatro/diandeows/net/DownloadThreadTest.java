/*
 * Checks that a DownloadThread filling a byte range of a pre-sized file keeps the range's last
 * byte when a read ends one byte before it. The result is compared with the bytes AdServer serves
 * for that download.
 */
package com.eltatro.diandeows.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.eltatro.diandeows.StandIn;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {

	@Test
	public void rangeEndingWithAFullReadKeepsItsLastByte() throws Exception {
		AdServer server = StandIn.start();
		try {
			URL url = new URL(server.baseUrl() + "download/1001.apk");
			byte[] served;
			try (InputStream in = url.openStream()) {
				served = in.readAllBytes();
			}
			File file = File.createTempFile("download", ".apk");
			Files.write(file.toPath(), new byte[served.length]);
			// 1025 bytes: the first read of 1024 ends one byte short of the range's inclusive end
			DownloadThread thread = new DownloadThread(url, file, 0, served.length - 1, () -> { });
			// The range end is inclusive, so 0 to 1024 covers all 1025 bytes; calling run() on the
			// test thread makes the download synchronous.
			thread.run();
			assertTrue(thread.isFinished());
			assertArrayEquals(served, Files.readAllBytes(file.toPath()));
		} finally {
			server.stop();
		}
	}
}
