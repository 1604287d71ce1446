/*
 * Probes a VPN server off the Swing event thread by requesting its /__api__/Version endpoint over
 * TLS through the configured proxy, and reports whether it answered and which host it resolved to.
 * doInBackground builds an OkHttp client with a custom trust manager and records any failure in
 * mException. When the proxy demands credentials, it retries after prompting on the console or in
 * a dialog. done then passes the result, resolved host and exception to the
 * ApplianceProbeListener, unless a hostname mismatch already cancelled the worker and reported it
 * through onFailVerifyHostname.
 */
package com.dalvivik.nixconnect.util;

import com.dalvivik.connect.cli.AuthConsole;
import com.dalvivik.connect.ui.AuthDialog;
import com.dalvivik.connect.ui.IAuth;
import com.dalvivik.nixconnect.exception.ServerCertException;
import com.dalvivik.nixconnect.exception.ServerCertHostnameMismatchException;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.Point;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApplianceProbe extends SwingWorker<Boolean, Void> implements
        TrustManagerListener {
    private static final String TAG = "ApplianceProbe";

    private final Logger mLogger = Logger.getInstance();

    private String mHostAddress;
    /**
     * Host reported to the listener; starts as the server string as given and changes only on a
     * 200 response with a Location header or a redirect to another host.
     */
    private String mResolvedHostAddress;
    private final ApplianceProbeListener mListener;
    /**
     * Last failure seen by doInBackground, handed to the listener from done; stays null after a
     * clean run.
     */
    private Exception mException = null;

    public ApplianceProbe(String server, ApplianceProbeListener listener) {
        mHostAddress = server;
        mResolvedHostAddress = server;
        mListener = listener;
    }

    /**
     * The only trust manager is an AvX509TrustManager over the application trust store, used for
     * both certificate checks and hostname verification; registering this probe as its listener
     * routes hostname mismatches to onFailVerifyHostname.
     */
    protected void initSsl(OkHttpClient.Builder builder)
            throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        AvX509TrustManager trustMgr = new AvX509TrustManager(
                AvVpnServiceManager.getInstance().getAppContext()
                        .getApplicationContext().getTrustStore());
        trustMgr.setListener(this);
        TrustManager tms[] = new TrustManager[] { trustMgr };
        sslContext.init(null, tms, new SecureRandom());

        builder.sslSocketFactory(new AvSSLSocketFactory(sslContext), trustMgr);
        builder.hostnameVerifier(trustMgr);
    }

    @Override
    protected Boolean doInBackground() {
        mLogger.logInfo(TAG, "Start Probing VPN Server: " + mHostAddress);

        // When stronger ciphers are forced, no request is sent and the probe reports success at
        // once.
        if (Util.forceStrongerCiphers()) {
            mLogger.logDebug(
                    TAG,
                    "Stronger ciphers are requested but are currently not available, please install "
                            + "\"JCE Unlimited Strength Jurisdiction Policy Files\".");
            return true;
        }

        Response response = null;
        try {
            // A bare host name gets an https scheme so the URL parses; the prefixed form also
            // stays in mHostAddress.
            if (!mHostAddress.startsWith("https://")) {
                mHostAddress = "https://" + mHostAddress;
            }

            URL serverUrl = new URL(mHostAddress + "/__api__/Version");
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            // Add proxy information
            Proxy proxy = Util.getProxy(serverUrl.getHost());
            mLogger.logDebug(TAG, "Using Proxy: " + proxy.toString());

            if (proxy == Proxy.NO_PROXY) {
                builder.proxy(Proxy.NO_PROXY);
            } else {
                builder.proxy(proxy);
            }

            initSsl(builder);

            builder.connectTimeout(5000L, TimeUnit.MILLISECONDS);
            OkHttpClient client = null;
            Request request = new Request.Builder().url(serverUrl)
                    .header("User-Agent", Util.getUserAgentString()).build();

            // exitCode starts at -1, so the first pass sends the request with the stored proxy
            // credentials and shows no prompt.
            int exitCode = -1;
            int authTries = 0;
            String username = Util.getProxyAuthUsername();
            String passwd = Util.getProxyAuthPassword();

            do {
                // The post-increment shows a prompt only while authTries is below MAX_AUTH_TRIES;
                // with a limit of 2, passes prompt at 0 and 1, and a third need-auth pass raises
                // it to 3 without prompting, so the check below returns false.
                if (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION
                        && authTries++ < GUIUtil.MAX_AUTH_TRIES) {
                    // proxy requires authentication, prompt user for credentials
                    IAuth ad = null;
                    AvVpnServiceManager vpnMgr = AvVpnServiceManager
                            .getInstance();
                    if (vpnMgr.getAppContext().getApplicationContext()
                            .getAppState().isConsoleMode()) {
                        ad = new AuthConsole(true);
                    } else {
                        JFrame parent = vpnMgr.getHomeActivity().getRootFrame();
                        ad = new AuthDialog(parent);
                        if (username != null && username.length() > 0) {
                            ad.setUserName(username);
                        }

                        // place the dialog just below the parent window's
                        // title bar
                        Point dlgPoint = ((JDialog) ad).getLocation();
                        Point winPoint = parent.getLocation();
                        ((JDialog) ad).setLocation(dlgPoint.x, winPoint.y
                                + Util.getTitleBarHeight());
                        ad.showDialog(true);
                    }

                    // An empty user name is treated like cancelling and ends the probe with false.
                    if (ad.isCanceled() || ad.getUserName().length() == 0) {
                        mLogger.logDebug(TAG, "User canceled proxy auth");
                        return false;
                    } else {
                        username = ad.getUserName();
                        passwd = ad.getPassword();
                    }
                }

                if (authTries > GUIUtil.MAX_AUTH_TRIES) {
                    mLogger.logDebug(TAG, "Too many authentication tries");
                    return false;
                }

                // build the client
                // add proxy user and passwd if available
                if (username != null && username.length() > 0 && passwd != null
                        && passwd.length() > 0) {
                    // The same builder is reused on every pass, so the latest credentials are
                    // applied to it before each client is rebuilt.
                    Util.authenticateProxy(builder, username, passwd);
                }
                client = builder.build();

                try {
                    response = client.newCall(request).execute();
                    exitCode = GUIUtil.EXIT_SUCCESS;
                } catch (SSLHandshakeException ssl) {
                    mLogger.logError(TAG, ssl);
                    mException = ssl;
                    exitCode = GUIUtil.SSL_HANDSHAKE_FAILURE;
                } catch (IOException io) {
                    mLogger.logError(TAG, io);
                    mException = io;
                    // A proxy authentication failure is recognised only by this message text; any
                    // other IO error ends the loop.
                    if (io.toString().contains(
                            "Failed to authenticate with proxy")) {
                        exitCode = GUIUtil.EXIT_NEED_AUTHENTICATION;
                    } else {
                        exitCode = GUIUtil.INST_ERROR_FAILURE;
                    }
                }
            } while (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION);

            if (exitCode != GUIUtil.EXIT_SUCCESS) {
                mLogger.logDebug(TAG, "Probe failure. Exit code <" + exitCode
                        + ">");
                // A handshake failure whose exception carries no ServerCertException still counts
                // as reachable (true); certificate errors and every other failure give false.
                return exitCode == GUIUtil.SSL_HANDSHAKE_FAILURE
                        && ServerCertException
                                .retrieveFromSSLHandShakeException(mException) == null;
            }

            int respCode = response.code();

            // Only HTTP 200 counts as success; the resolved host comes from a Location header if
            // present, or else from the final request's host when a redirect led to a different
            // host.
            if (respCode == HttpURLConnection.HTTP_OK) {
                String newUrl = response.header("Location");
                if (newUrl != null) {
                    mResolvedHostAddress = new URL(newUrl).getHost();
                } else {
                    if (!request
                            .url()
                            .host()
                            .equals(response.request().url().host())) {
                        mResolvedHostAddress = response.request().url().host();
                    }
                }

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            mLogger.logError(TAG, e);
            mException = e;
        } finally {
            // Runs on every exit path, including the early returns inside the try.
            if (response != null) {
                response.body().close();
            }
        }

        return false;
    }

    @Override
    protected void done() {
        // a cancelled probe has already notified the listener
        if (isCancelled()) {
            return;
        }

        // If get throws, result stays false and the listener still receives whatever exception was
        // recorded.
        Boolean result = false;
        try {
            result = get();
        } catch (Exception e) {
        }

        mLogger.logInfo(TAG, "Probe Result ["
                + result
                + (result ? "], Target VPN Server [" + mResolvedHostAddress
                        + "]" : "]"));
        mListener.onProbeResult(result, mResolvedHostAddress, mException);
    }

    // hostname verification failure with a certificate mismatch
    @Override
    public void onFailVerifyHostname(String host, X509Certificate cert) {
        // Cancelling makes done return early, so the listener is told only here, with the host and
        // certificate wrapped in a mismatch exception.
        cancel(true);

        mLogger.logInfo(TAG, "Probe Result [false]");
        mListener.onProbeResult(false, host,
                new ServerCertHostnameMismatchException(host, cert));
    }
}
