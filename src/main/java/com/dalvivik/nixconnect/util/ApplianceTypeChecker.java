/*
 * Probes a server over HTTPS on background SwingWorkers to find which kind of appliance answers,
 * and reports the outcome to one listener. A start call launches a default worker on the given
 * address and, if asked, a second worker on port 4433. Each worker's done callback runs on the
 * Swing event thread and feeds into onWorkerFinish. That method maps the result, and which worker
 * produced it, to a listener call. A final answer cancels the remaining probes and installs a null
 * listener, which also marks the check as finished so later results are dropped.
 */
package com.dalvivik.nixconnect.util;

import com.dalvivik.connect.cli.AuthConsole;
import com.dalvivik.connect.ui.AuthDialog;
import com.dalvivik.connect.ui.IAuth;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

public class ApplianceTypeChecker {
    private static final String TAG = "ApplianceTypeChecker";
    private static final Logger logger = Logger.getInstance();

    /**
     * This is never null after construction, because setListener replaces null with a
     * NullApplianceTypeCheckerListener. Writes and dispatch both hold mListenerLock.
     */
    private ApplianceTypeCheckerListener mListener;
    private final Object mListenerLock = new Object();

    /**
     * Outcome of one probe. onWorkerFinish decides which listener call, if any, each value
     * produces, depending on which worker reported it.
     */
    private enum CheckResult
    {
        RESULT_UNKNOWN,
        RESULT_EX_AVENTAIL,
        RESULT_SRA,
        RESULT_UTM,
        RESULT_UNREACHABLE
    }

    private String mServer;
    /**
     * Port taken from the login page by PortParserWorker. It is reported when the parser or
     * custom-port worker returns RESULT_UTM.
     */
    private int mCustomPort;
    /**
     * onWorkerFinish compares these by identity to learn which probe finished, and clears each one
     * once its result is handled.
     */
    private Worker mDefaultWorker;
    private Worker mUtmSslvpnPortWorker;
    private Worker mUtmCustomPortWorker;
    private Worker mPortParserWorker;

    public ApplianceTypeChecker(ApplianceTypeCheckerListener listener)
    {
        setListener(listener);
    }

    public void checkApplianceTypeForServer(String server, boolean utmSupport)
    {
        if(server.indexOf("://") != -1 && !server.startsWith("https://")){
            throw new IllegalArgumentException("Invalid server syntax");
        }
        mServer = server;

        mDefaultWorker = new Worker(mServer);
        mDefaultWorker.execute();

        // The extra probe is skipped when the address already ends in :4433. Otherwise, for
        // example, host:443 also gets a worker on Util.serverWithoutPort(server) + ":4433".
        if (utmSupport && !mServer.endsWith(":4433"))
        {
            mUtmSslvpnPortWorker = new Worker(Util.serverWithoutPort(mServer) + ":4433");
            mUtmSslvpnPortWorker.execute();
        }
    }

    public String getServer()
    {
        return mServer;
    }

    /**
     * Interrupts the default and 4433 probes, then installs the null listener. Any result arriving
     * afterwards, including the cancelled workers' own done callbacks, is logged and dropped.
     */
    public void cancel()
    {
        if (mUtmSslvpnPortWorker != null)
        {
            mUtmSslvpnPortWorker.cancel(true);
        }

        if(mDefaultWorker != null)
        {
            mDefaultWorker.cancel(true);
        }

        setListener(null);
    }

    public void setListener(ApplianceTypeCheckerListener listener) {
        synchronized (mListenerLock) {
            if(listener == null)
            {
                mListener = new NullApplianceTypeCheckerListener();
            }
            else
            {
                mListener = listener;
            }
        }
    }

    /**
     * Dispatch happens under mListenerLock, so a concurrent setListener cannot swap the listener
     * mid-call. A NullApplianceTypeCheckerListener means cancel already ran: the result is
     * ignored, but the worker reference is still released below.
     */
    private void onWorkerFinish(Worker worker, CheckResult result) {
        synchronized (mListenerLock) {
            logger.logDebug(TAG, "onWorkerFinish(" + worker.mWorkerServer + "): " + result);
            if(mListener instanceof NullApplianceTypeCheckerListener)
            {
                logger.logDebug(TAG, "onWorkerFinish: cancelled; returning");
                return;
            }
            switch (result) {
                case RESULT_EX_AVENTAIL:
                    mListener.onDetectAventailEXAppliance(this);
                    // EX and SRA answers are final. cancel stops the other probes and mutes their
                    // later results.
                    cancel();
                    break;

                case RESULT_SRA:
                    mListener.onDetectDalviVikSRAAppliance(this);
                    cancel();
                    break;

                case RESULT_UTM:
                    // A UTM answer from the default address is reported without a port and leaves
                    // the checker active so a port parser can follow up. The other UTM sources
                    // report a port and end the check.
                    if (worker == mDefaultWorker) {
                        mListener.onDetectDalviVikUTMAppliance(this);
                        checkForCustomPort();
                    } else if (worker == mUtmSslvpnPortWorker) {
                        mListener.onDetectDalviVikUTMAppliance(this, 4433);
                        cancel();
                    } else if (worker == mUtmCustomPortWorker || worker == mPortParserWorker) {
                        mListener.onDetectDalviVikUTMAppliance(this, mCustomPort);
                        cancel();
                    }
                    break;

                case RESULT_UNKNOWN:
                    // In order to avoid duplicate notifications, the listener will only be notified for
                    // failure of the default worker
                    if(worker == mDefaultWorker)
                    {
                        mListener.onDetectUnknownApplianceType(this);
                    }
                    // otherwise, ignore failures for the extra checks
                    break;

                case RESULT_UNREACHABLE:
                    // In order to avoid duplicate notifications, the listener will only be notified for
                    // failure of the default worker
                    if(worker == mDefaultWorker)
                    {
                        mListener.onCouldNotReachAppliance(this);
                    }
                    // otherwise, ignore failures for the extra checks
                    break;

                default:
                    break;
            }
        }
        // Release the reference to the worker that has just finished
        if(worker == mDefaultWorker)
        {
            mDefaultWorker = null;
        }
        else if(worker == mUtmSslvpnPortWorker)
        {
            mUtmSslvpnPortWorker = null;
        }
        else if(worker == mUtmCustomPortWorker)
        {
            mUtmCustomPortWorker = null;
        }
        else if(worker == mPortParserWorker)
        {
            mPortParserWorker = null;
        }
    }

    /**
     * Parses the original server string. Its UTM result arrives with worker == mPortParserWorker
     * and is reported together with mCustomPort.
     */
    private void checkForCustomPort()
    {
        mPortParserWorker = new PortParserWorker(mServer);
        mPortParserWorker.execute();
    }

    /**
     * Base probe: doInBackground runs off the event thread and returns a CheckResult, and done
     * passes it to onWorkerFinish.
     */
    private class Worker extends SwingWorker<ApplianceTypeChecker.CheckResult, Void> {
        protected String mWorkerServer;

        private Worker(String server)
        {
            mWorkerServer = server;
        }

        /**
         * Builds a TLS context whose only trust manager is an AvX509TrustManager over the
         * application trust store. The same object is set as hostname verifier, so certificate and
         * hostname checks share its fallback rules. This must run before connecting.
         */
        protected void initSsl(HttpsURLConnection urlCon) throws NoSuchAlgorithmException, KeyManagementException {
            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");

            AvX509TrustManager trustMgr = new AvX509TrustManager(AvVpnServiceManager.getInstance().getAppContext().getTrustStore());
            TrustManager[] tms = {trustMgr};
            sslContext.init(null, tms, new SecureRandom());

            urlCon.setSSLSocketFactory(new AvSSLSocketFactory(sslContext));
            urlCon.setHostnameVerifier(trustMgr);
        }

        @Override
        protected CheckResult doInBackground()  {
            logger.logDebug(TAG, "detectAppliance(\"" + mWorkerServer + "\")");

            // When stronger ciphers are forced, the probe stops at once and reports an EX
            // appliance without any network traffic.
            if(Util.forceStrongerCiphers()){
                logger.logDebug(TAG, "Stronger ciphers are requested but are currently not available, please install \"JCE Unlimited Strength Jurisdiction Policy Files\".");
                return CheckResult.RESULT_EX_AVENTAIL;
            }
            try {
                URL serverUrl;
                HttpsURLConnection urlCon;

                //
                // First we'll try the realms configuration endpoint
                //
                if(!mWorkerServer.startsWith("https://")){
                    mWorkerServer = "https://" + mWorkerServer;
                }
                serverUrl = new URL(mWorkerServer + "/__api__/config/realms");
                urlCon = null;

                // Check for proxy settings
                Proxy proxy = Util.getProxy(serverUrl.getHost());
                logger.logDebug(TAG, "Using Proxy: " + proxy.toString());

                // NO_PROXY is compared by identity; any other Proxy from Util.getProxy is passed
                // to openConnection.
                if(proxy == Proxy.NO_PROXY)
                {
                    urlCon = (HttpsURLConnection)serverUrl.openConnection();
                }
                else
                {
                    urlCon = (HttpsURLConnection)serverUrl.openConnection(proxy);
                }

                initSsl(urlCon);

                // Each request waits at most 5 seconds to connect and 5 seconds per read.
                urlCon.setConnectTimeout(5000);
                urlCon.setReadTimeout(5000);
                urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());
                // exitCode starts at -1 so the first pass connects without prompting. authTries
                // counts credential prompts.
                int exitCode = -1;
                int authTries = 0;
                //
                // initialize proxy stuff
                //
                String username = Util.getProxyAuthUsername();
                String password = Util.getProxyAuthPassword();
                do{
                    // authTries++ compares before incrementing. With a limit of 2, the first two
                    // 407 replies each lead to a prompt. The third skips the prompt but raises
                    // authTries to 3, which the check below turns into RESULT_UNREACHABLE.
                    if (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION && authTries++ < GUIUtil.MAX_AUTH_TRIES)
                    {
                        IAuth ad = null;
                        AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
                        // Console mode prompts on the terminal. Otherwise an AuthDialog opens over
                        // the home frame, prefilled with any stored proxy user name.
                        if(vpnMgr.getAppContext().getAppState().isConsoleMode())
                        {
                            ad = new AuthConsole(true);
                        }
                        else
                        {
                            JFrame parent = vpnMgr.getHomeActivity().getRootFrame();
                            ad = new AuthDialog(parent);
                            if(username != null && username.length() > 0)
                            {
                                ad.setUserName(username);
                            }

                            // Keeps the dialog's own x position but moves it just below the parent
                            // window's title bar.
                            Point dlgPoint = ((JDialog)ad).getLocation();
                            Point winPoint = parent.getLocation();
                            ((JDialog)ad).setLocation(dlgPoint.x, winPoint.y + Util.getTitleBarHeight());
                            ad.showDialog(true);
                        }
                        // Cancelling, or leaving the user name empty, ends the probe as
                        // unreachable instead of retrying.
                        if(ad.isCanceled() || ad.getUserName().length() == 0)
                        {
                            logger.logDebug(TAG, "User canceled proxy auth");
                            return CheckResult.RESULT_UNREACHABLE;
                        }
                        else
                        {
                            username = ad.getUserName();
                            password = ad.getPassword();
                        }
                    }
                    if(authTries > GUIUtil.MAX_AUTH_TRIES)
                    {
                        logger.logDebug(TAG, "Too many authentication tries");
                        return CheckResult.RESULT_UNREACHABLE;
                    }
                    //
                    // authenticate to any proxies
                    //
                    if(username != null && username.length() > 0 &&
                       password != null && password.length() > 0)
                    {
                        // Credentials are applied only when both user name and password are
                        // non-empty. This happens on every pass, so new prompt input takes effect
                        // on the next connect.
                        Util.authenticateProxy(username, password);
                    }
                    try{
                        urlCon.connect();
                        exitCode = GUIUtil.EXIT_SUCCESS;
                    }
                    catch (SSLHandshakeException ssl){
                        logger.logError(TAG, ssl);
                        exitCode = GUIUtil.SSL_HANDSHAKE_FAILURE;
                    }
                    catch (IOException io){
                        logger.logError(TAG, io);
                        // A proxy 407 is recognised only by its text in the exception message, and
                        // it is the only outcome that repeats the loop. A hostname-mismatch
                        // message counts as a handshake failure.
                        if (io.toString().contains("407 Proxy Authentication Required")) {
                            exitCode = GUIUtil.EXIT_NEED_AUTHENTICATION;
                        }else if (io.toString().contains("HTTPS hostname wrong")){
                            exitCode = GUIUtil.SSL_HANDSHAKE_FAILURE;
                        }else{
                            exitCode = GUIUtil.INST_ERROR_FAILURE;
                        }
                    }
                }
                while (exitCode == GUIUtil.EXIT_NEED_AUTHENTICATION);

                if( exitCode != GUIUtil.EXIT_SUCCESS){
                    logger.logDebug(TAG, "Detection failure. Exit code <" + exitCode + ">");

                    // A handshake failure, such as a certificate the trust manager rejects, is
                    // read as an EX appliance; every other failure is read as unreachable.
                    return (exitCode == GUIUtil.SSL_HANDSHAKE_FAILURE)?CheckResult.RESULT_EX_AVENTAIL:CheckResult.RESULT_UNREACHABLE;
                }else{
                    // If reading the status throws, respCode stays 0 and the probe falls through
                    // to the domains endpoint.
                    int respCode = 0;// Response Code
                    try{
                        respCode = urlCon.getResponseCode();
                    }catch (Exception e){
                        logger.logError(TAG, e);
                    }
                    // A cancelled worker stops here instead of opening the second connection.
                    if (isCancelled()) return CheckResult.RESULT_UNKNOWN;

                    if (respCode == 200){
                        // Aventail EX realms endpoint responded
                        return CheckResult.RESULT_EX_AVENTAIL;
                    }else {
                        //
                        // Next we'll try the domains configuration endpoint
                        //
                        serverUrl = new URL(mWorkerServer + "/__api__/v1/config/domains");
                        // This second connection uses the same proxy and trust settings as the
                        // first one.
                        if(proxy == Proxy.NO_PROXY)
                        {
                            urlCon = (HttpsURLConnection) serverUrl.openConnection();
                        }
                        else
                        {
                            urlCon = (HttpsURLConnection) serverUrl.openConnection(proxy);
                        }
                        initSsl(urlCon);
                        urlCon.setConnectTimeout(5000);
                        urlCon.setReadTimeout(5000);
                        urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());

                        // getResponseCode connects implicitly. This request has no proxy-auth
                        // loop, so an IOException here reaches the outer catch as
                        // RESULT_UNREACHABLE.
                        respCode = urlCon.getResponseCode();
                        if (respCode == 200) {
                            // DalviVik SRA domains endpoint responded
                            return CheckResult.RESULT_SRA;
                        } else {
                            // Both of the requests failed
                            return CheckResult.RESULT_UNKNOWN;
                        }
                    }
                }
            } catch (IOException e) {
                // IOException, including a malformed URL, means unreachable. Other exceptions,
                // such as the TLS setup errors initSsl declares, fall to the next catch as
                // unknown.
                logger.logError(TAG, e);
                return CheckResult.RESULT_UNREACHABLE;
            } catch (Exception e) {
                logger.logError(TAG, e);
                return CheckResult.RESULT_UNKNOWN;
            }
        }

        @Override
        protected void done()
        {
            try
            {
                // get throws for a cancelled or failed worker, and that case is reported as
                // RESULT_UNKNOWN. onWorkerFinish ignores it unless it came from the default worker
                // of an active check.
                onWorkerFinish(this, get());
            }
            catch (Exception ignore)
            {
                onWorkerFinish(this, CheckResult.RESULT_UNKNOWN);
            }
        }
    }

    /**
     * Reads the appliance's SSL VPN login page and extracts a port from it. When one is found, it
     * sets mCustomPort and returns RESULT_UTM.
     */
    private class PortParserWorker extends Worker
    {
        private PortParserWorker(String server)
        {
            super(server);
        }

        @Override
        protected CheckResult doInBackground()
        {
            try
            {
                if(!mWorkerServer.startsWith("https://"))
                {
                    mWorkerServer = "https://" + mWorkerServer;
                }
                URL serverUrl = new URL(mWorkerServer + "/sslvpnLogin.html");
                // Opens the URL without the Proxy value the base worker selects, and without a
                // proxy-auth loop.
                HttpsURLConnection urlCon = (HttpsURLConnection)serverUrl.openConnection();
                initSsl(urlCon);
                urlCon.setConnectTimeout(5000);
                urlCon.setReadTimeout(5000);
                urlCon.setRequestProperty("User-Agent", Util.getUserAgentString());
                InputStream inStream = urlCon.getInputStream();
                String content = readResponseContents(inStream);

                // The pattern needs a quoted first argument followed by exactly six integers, and
                // it captures the fifth argument overall. For "new serviceObj('x',1,2,3,4433,5,6)"
                // the group is 4433. Only the first match is used.
                Pattern p = Pattern.compile("new serviceObj\\('.*',[0-9]+,[0-9]+,[0-9]+,([0-9]+),[0-9]+,[0-9]+\\)");
                Matcher m = p.matcher(content);
                if(m.find())
                {
                    // Written before the result is returned; onWorkerFinish reads it later on the
                    // event thread.
                    mCustomPort = Integer.parseInt(m.group(1));
                    return CheckResult.RESULT_UTM;
                }
                else
                {
                    return CheckResult.RESULT_UNKNOWN;
                }
            }
            catch (IOException e)
            {
                // onWorkerFinish ignores unreachable and unknown results from this worker, so a
                // failure here leaves the earlier port-less UTM report as the final answer.
                return CheckResult.RESULT_UNREACHABLE;
            }
            catch (Exception e)
            {
                logger.logError(TAG, e);
                return CheckResult.RESULT_UNKNOWN;
            }
        }

        /**
         * Collects the whole stream into a string in 4096-char chunks, decoding with the platform
         * default charset.
         */
        public String readResponseContents(InputStream contentStream) throws IOException {
            InputStreamReader in = new InputStreamReader(contentStream);
            StringBuilder out = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1)
            {
                out.append(buf, 0, n);
            }
            return out.toString();
        }
    }
}
