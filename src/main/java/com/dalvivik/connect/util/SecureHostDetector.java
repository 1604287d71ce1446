/*
 * Checks whether a secure host answers an HTTPS request with status 200. call builds the URL from
 * the host, opens the connection directly or through the proxy chosen for that host, then installs
 * a TLS context whose trust manager uses the app trust store and the host's fingerprint and
 * algorithm. It also sets timeouts and the user agent and applies proxy credentials if both are
 * set, before connecting. Any other status gives false, while connection, proxy or TLS failures
 * propagate as exceptions from call.
 */
package com.dalvivik.connect.util;

import com.dalvivik.connect.api.SecureHost;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.util.AvSSLSocketFactory;
import com.dalvivik.nixconnect.util.AvX509TrustManager;
import com.dalvivik.nixconnect.util.Util;

import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

public class SecureHostDetector implements Callable<Boolean> {
	private static final String TAG = "SecureHostDetector";
	private final Logger mLogger = Logger.getInstance();
	private final SecureHost secureHost;

	public SecureHostDetector(SecureHost secureHost) {
		this.secureHost = secureHost;
	}

	private void initSsl(HttpsURLConnection urlCon) throws NoSuchAlgorithmException, KeyManagementException {
		// init SSL --
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// The same trust manager also serves as hostname verifier.
		AvX509TrustManager trustMgr = new AvX509TrustManager(AvVpnServiceManager.getInstance().getAppContext().getTrustStore(), secureHost.getFingerprint(),
				secureHost.getAlgorithm());

		TrustManager []tms = { trustMgr };
		// No key managers are given, so no client certificate is offered.
		sslContext.init(null, tms, new SecureRandom());
		urlCon.setSSLSocketFactory(new AvSSLSocketFactory(sslContext));
		urlCon.setHostnameVerifier(trustMgr);
	}

	@Override
	public Boolean call() throws Exception {
			// Only the host is used, so the request targets the root path.
			URL url = new URL("https://" + secureHost.getHost());
			mLogger.logDebug(TAG, "connect() url<"+url+">");
			Proxy proxy = Util.getProxy(url.getHost());
			mLogger.logDebug(TAG, "Using Proxy: " + proxy.toString());

			HttpsURLConnection urlCon;
			if (proxy == Proxy.NO_PROXY) {
				urlCon = (HttpsURLConnection)url.openConnection();
			}else {
				urlCon = (HttpsURLConnection)url.openConnection(proxy);
			}

			// Socket factory and verifier must be set before connect takes effect.
			initSsl(urlCon);
			// The connect timeout and the read timeout are both set at 5000 ms.
			urlCon.setConnectTimeout(5000);
			urlCon.setReadTimeout(5000);
			urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());

			String username = Util.getProxyAuthUsername();
			String password = Util.getProxyAuthPassword();

			if (username != null && username.length() > 0 &&
					password != null && password.length() > 0) {
				Util.authenticateProxy(username, password);
			}
			urlCon.connect();
			return urlCon.getResponseCode() == 200;
	}
}
