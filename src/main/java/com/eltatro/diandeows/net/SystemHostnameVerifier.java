/*
 * Hostname verifier that hands every check to the platform's default verifier, captured when the
 * class loads; the HttpHelper it is given is stored but plays no part in verification.
 */
package com.eltatro.diandeows.net;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class SystemHostnameVerifier implements HostnameVerifier {
	// Captured once so that installing this verifier as the default cannot make it call itself
	private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	final HttpHelper client;
	SystemHostnameVerifier(HttpHelper httpHelper) {
		client = httpHelper;
	}

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return PLATFORM_VERIFIER.verify(hostname, session);
	}
	
}
