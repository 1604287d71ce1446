/*
 * Drives one VPN session for the GUI and console front ends. It probes the server over HTTPS
 * through LogonAgent, starts an AvVpnService and trades numbered IPC messages with it, handling
 * each reply in notifyOnMessage. A session moves through probeVpnServer, the init and connect
 * messages, resumeSession, realm and logon, authentication, system interrogation, connection state
 * and update checks, network detection and the start-tunnel message, whose reply fills the monitor
 * rows. Fields hold the session (a cloned configuration, logon, connection state, timers,
 * credential and key caches), and cleanUpSession resets them. Failures and network, power or
 * user-switch events re-enter through restartSession and probeVpnServer.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.agent.BrandingAgent;
import com.dalvivik.connect.agent.OpswatAgent;
import com.dalvivik.connect.agent.UpdateAgent;
import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.api.APIVersion;
import com.dalvivik.connect.api.Agent;
import com.dalvivik.connect.api.AuthPrompt;
import com.dalvivik.connect.api.AuthReply;
import com.dalvivik.connect.api.Authenticator;
import com.dalvivik.connect.api.Client_Info;
import com.dalvivik.connect.api.ConnectionState;
import com.dalvivik.connect.api.Interrogation;
import com.dalvivik.connect.api.InterrogationResponse;
import com.dalvivik.connect.api.InterrogationResult;
import com.dalvivik.connect.api.Interrogation_Info;
import com.dalvivik.connect.api.Interrogation_Literal;
import com.dalvivik.connect.api.LicenseState;
import com.dalvivik.connect.api.Logon;
import com.dalvivik.connect.api.LogonAgent;
import com.dalvivik.connect.api.Realm;
import com.dalvivik.connect.api.RegisterDeviceResult;
import com.dalvivik.connect.api.RegisterDeviceState;
import com.dalvivik.connect.api.SecureHost;
import com.dalvivik.connect.api.SecureNetworkDetection;
import com.dalvivik.connect.api.Totp;
import com.dalvivik.connect.api.TunnelConnection;
import com.dalvivik.connect.api.Versions;
import com.dalvivik.connect.cli.AuthConsole;
import com.dalvivik.connect.cli.AuthenticationConsole;
import com.dalvivik.connect.cli.CLIUtil;
import com.dalvivik.connect.cli.CertConsole;
import com.dalvivik.connect.cli.ClientCertConsole;
import com.dalvivik.connect.cli.ConsolePrompt;
import com.dalvivik.connect.cli.DeviceAuthorizationConsole;
import com.dalvivik.connect.cli.InactivityWarnConsole;
import com.dalvivik.connect.cli.KeyStorePasswordConsole;
import com.dalvivik.connect.cli.RealmsConsole;
import com.dalvivik.connect.epc.EpcUpdateTimer;
import com.dalvivik.connect.epc.MicroInterrogator;
import com.dalvivik.connect.net.messages.IPC_Auth_Msg;
import com.dalvivik.connect.net.messages.IPC_Cert_Alert_Msg;
import com.dalvivik.connect.net.messages.IPC_ClientCert_Msg;
import com.dalvivik.connect.net.messages.IPC_Connect_Msg;
import com.dalvivik.connect.net.messages.IPC_Disconnect_Msg;
import com.dalvivik.connect.net.messages.IPC_Do_SI_Msg;
import com.dalvivik.connect.net.messages.IPC_Error_Msg;
import com.dalvivik.connect.net.messages.IPC_Init_Msg;
import com.dalvivik.connect.net.messages.IPC_KeyChainOperation_Msg;
import com.dalvivik.connect.net.messages.IPC_ReStart_Tunnel_Msg;
import com.dalvivik.connect.net.messages.IPC_Settings_Msg;
import com.dalvivik.connect.net.messages.IPC_SignData_Msg;
import com.dalvivik.connect.net.messages.IPC_Start_Tunnel_Msg;
import com.dalvivik.connect.net.messages.IPC_SystemEvent_Msg;
import com.dalvivik.connect.net.messages.IPC_TunnelOff_Msg;
import com.dalvivik.connect.net.messages.IPC_Tunnel_Status_Msg;
import com.dalvivik.connect.net.messages.common.IpcAuthItem;
import com.dalvivik.connect.net.messages.common.IpcCipherDetails;
import com.dalvivik.connect.net.messages.common.IpcEspCipherDetails;
import com.dalvivik.connect.net.messages.common.IpcObject;
import com.dalvivik.connect.net.messages.common.IpcProxyConfig;
import com.dalvivik.connect.net.messages.common.IpcSiItem;
import com.dalvivik.connect.net.messages.common.IpcSystemClientCertItem;
import com.dalvivik.connect.proxy.ProxyHandler;
import com.dalvivik.connect.tunnel.AvVpnService;
import com.dalvivik.connect.tunnel.AvVpnServiceListener;
import com.dalvivik.connect.tunnel.AvVpnServiceStatus;
import com.dalvivik.connect.ui.AuthDialog;
import com.dalvivik.connect.ui.AuthenticationDialog;
import com.dalvivik.connect.ui.CertDialog;
import com.dalvivik.connect.ui.CertDialogListener;
import com.dalvivik.connect.ui.ClientCertDialog;
import com.dalvivik.connect.ui.ClientCertListener;
import com.dalvivik.connect.ui.DeviceAuthorizationDialog;
import com.dalvivik.connect.ui.IAuth;
import com.dalvivik.connect.ui.IInactivityWarn;
import com.dalvivik.connect.ui.IKeyStorePassword;
import com.dalvivik.connect.ui.InactivityWarnDialog;
import com.dalvivik.connect.ui.KeyStorePasswordDialog;
import com.dalvivik.connect.ui.RealmsDialog;
import com.dalvivik.connect.util.AvEncryption;
import com.dalvivik.connect.util.BuiltinClientCertItem;
import com.dalvivik.connect.util.JarInstaller;
import com.dalvivik.connect.util.KeyChain;
import com.dalvivik.connect.util.NixScriptExecutor;
import com.dalvivik.connect.util.OSConstants;
import com.dalvivik.connect.util.SecureHostDetector;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.AuthItem;
import com.dalvivik.nixconnect.dao.ProxyInfo;
import com.dalvivik.nixconnect.dao.TunnelStat;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.exception.ServerCertException;
import com.dalvivik.nixconnect.exception.ServerCertHostnameMismatchException;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.TrayIcon;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

/**
 * Implements the tunnel service listener to receive IPC messages, a JAAS CallbackHandler for key
 * store password and text prompts, and the certificate and client-certificate dialog listeners.
 * The service and the dialogs therefore all call back into the same instance whose fields hold the
 * session.
 */
public class AvVpnServiceManager implements AvVpnServiceListener, CallbackHandler, CertDialogListener, ClientCertListener, MonitorRows {

    private final static String TAG = "AvVpnServiceManager";
    private final Logger mLogger = Logger.getInstance();
    /**
     * Fragments matched against server error descriptions in notifyOnError and notifyOnDisconnect.
     * The two handshake texts map to a certificate authentication message, and the expiry and
     * decrypt texts map to localized messages. A description containing genericError suppresses
     * the error dialog, and in performFallback it selects the unreachable message instead.
     */
    private final String sslHandshakeFailure = "ssl handshake failure";
    private final String certAuthFailure = "SSL handshake for client certificate authentication failed";
    private final String sessionExpired = "Configuration requires shutdown at credential expiration";
    private final String decryptError = "decrypt error";
    private final String genericError = "error:00000000:lib(0):func(0):reason(0)";

    private Context mAppContext;
    private HomeActivity mHomeActivity;
    /**
     * Stays null in console mode, so every tray check tests it for null first.
     */
    private SysTrayHandler mSysTrayHandler = null;
    /**
     * Console prompt for the connected session; created in onConnected and interrupted and dropped
     * in stopSession.
     */
    private ConsolePrompt mConsole = null;

    // Session/Tunnel State
    private VPNConfiguration mVpnCnfg = null;
    /**
     * Wall-clock millis when the tunnel connected; the duration row and the on-demand session
     * length are computed from it.
     */
    private long mSessionStartTime = 0;
    /**
     * Mirrors the status last set through setVpnServiceStatus, which also pushes it into AppState.
     */
    private AvVpnServiceStatus mTunnelStatus = AvVpnServiceStatus.DISCONNECTED;
    /**
     * True from the init message until notifyOnStartTunnel clears it after onConnected.
     * detectNetwork uses it to choose a start-tunnel request over a restart request, and
     * onConnected runs the post-connection program only while it is set.
     */
    private boolean mTunnelConnectMode = false;
    /**
     * When set, server certificate warnings from both the HTTPS probe and the service's
     * certificate alerts are accepted without a prompt.
     */
    private boolean mIgnoreCert = false;
    /**
     * Set by stopSession and cleared when a session starts or restarts. While set it stops SAML
     * polling, and it suppresses error dialogs and the network-failure retries in
     * notifyOnDisconnect.
     */
    private boolean userInitiatedDisconnect = false;
    /**
     * Handle of the SAML polling task so stopSession can cancel it.
     */
    private Future<?> samlTask;

    /**
     * Tracks why the tunnel was suspended. waitingToReconnectAfterACK waits for the tunnel-off
     * reply before restarting. waitingToReconnect marks a restart in flight so a duplicate event
     * does not start another. userDeactivated makes network and power events be ignored after a
     * user switch-out.
     */
    private enum ResumptionState {
        unknown, waitingToReconnect, waitingToReconnectAfterACK, userDeactivated
    }
    /**
     * Returned to unknown by probeVpnServer once a restart has reached the server.
     */
    private ResumptionState vpnStatus = ResumptionState.unknown;

    /**
     * Inactivity timeout taken from the start-tunnel reply; zero keeps the inactivity warning from
     * being shown.
     */
    private long mInactivityTimeout = 0;
    private IInactivityWarn mInactivityDlg = null;

    /**
     * Null until probeVpnServer starts a service and again after stopVpnService; sendMessage drops
     * messages while it is null.
     */
    private AvVpnService vpnService = null;
    /**
     * Client for the server's logon API. It is created in probeVpnServer and cleared by
     * cleanUpSession and before the proxy or certificate retries, so a retry builds a new one.
     */
    private LogonAgent logonAgent = null;
    /**
     * Fallback task that stops the service if the close acknowledgment does not arrive;
     * notifyOnDisconnect cancels it.
     */
    private TimerTask tStopService = null;
    /**
     * Delayed restart scheduled by performFallback; stopSession and a later fallback cancel it.
     */
    private TimerTask tReconnectSession = null;

    /**
     * Tunnel id from the init message; it is the AES key material for the team id in startTunnel
     * and for auto-submitted IPC passwords.
     */
    private long vpnID = 0;
    /**
     * Realms fetched by getRealms. They are kept so a realm refused in startLogon can reopen the
     * selection without fetching again.
     */
    private List<Realm> realmList = null;
    /**
     * Kept for the session so the recurring timer resends the same literals.
     */
    private Interrogation interrogation = null;
    /**
     * Latest connection state from the server; detectNetwork and startTunnel read it, so they run
     * only after it is set.
     */
    private ConnectionState connectionState = null;
    /**
     * Current logon; when it is non-null, resumeSession asks for its connection state instead of
     * starting a new logon.
     */
    private Logon logon = null;
    /**
     * Counts authentication servers seen in this logon. 0 means prompted credentials belong to the
     * proxy, 1 to the primary set, and 2 or more to the secondary set, as used in
     * cacheCredentials, sendAuthentication and the auth panels.
     */
    private byte authServerCount = 0;
    /**
     * Last client certificate request from the service; its sync id and certificate type are
     * reused by every reply and by notifyOnAuthSuccess.
     */
    private IPC_ClientCert_Msg clientCertMsg = null;

    /**
     * Key-chain entry name under which the serialized credential table is loaded at init and saved
     * after the tunnel starts.
     */
    private final static String KEYCHAIN_KEY = "ConnectionDetails";
    /**
     * Saved credentials keyed by profile display name. They are loaded from the key chain at init,
     * updated in notifyOnConnectionState, pruned by updateHashedAuthKeys and written back after
     * the tunnel starts.
     */
    private final Hashtable<String, AuthItem> hashedAuthKeys = new Hashtable<String, AuthItem>();
    /**
     * Private keys keyed by the leaf certificate sent to the service, so a later sign request
     * naming that certificate finds its key; Certificate equality compares encoded forms.
     */
    private final Hashtable<Certificate, Key> hashedPrivateKeys = new Hashtable<Certificate, Key>();

    /**
     * Recurring interrogation period in seconds taken from the interrogation result; 0 means no
     * recurring scans.
     */
    private long epcUpdateInterval = 0;
    /**
     * Millis of the last interrogation post, used by notifyOnTunnelStatus to detect a skipped
     * recurring update.
     */
    private long lastEpcUpdateTime = 0;
    private EpcUpdateTimer epcUpdateTimer = null;

    /**
     * Set once a tunnel has started and by secure network detection. While set, performFallback
     * schedules a restart instead of disconnecting, and sendAuthentication may reuse saved
     * credentials.
     */
    private boolean mIsReconnectMode = false;
    /**
     * Reason shown when a fallback ends in a disconnect; taken from the probe exception message or
     * the tunnel error description.
     */
    private String mFallbackReason = null;

    // Tunnel Stats
    private final ArrayList<TunnelStat> generalInfoList = new ArrayList<TunnelStat>();
    /**
     * The monitor sections are read by MonitorRows index, so the order in which initConnectionInfo
     * adds rows decides which row each index reaches.
     */
    private final ArrayList<TunnelStat> sessionInfoList = new ArrayList<TunnelStat>();
    private final ArrayList<TunnelStat> networkInfoList = new ArrayList<TunnelStat>();
    private final ArrayList<TunnelStat> statsInfoList = new ArrayList<TunnelStat>();
    private final ArrayList<TunnelStat> cipherInfoList = new ArrayList<TunnelStat>();
    private final ArrayList<TunnelStat> espCipherInfoList = new ArrayList<TunnelStat>();
    /**
     * Status fields printed as a one-line JSON object by updateStats in on-demand mode.
     */
    private final Map<String, String> ondemandInfoMap = new HashMap<String, String>();

    // General
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private static AvVpnServiceManager mInstance = null;
    private AppState mAppState = null;
    private I18NResourceManager mI18NMgr = null;
    /**
     * A single timer thread runs the stop-service fallback, the delayed restart and the deny
     * delay, one after another.
     */
    private Timer mTimer = null;

    /**
     * Lazily creates the shared instance on first call. The constructor is public as well, so
     * other instances can be made directly.
     */
    public static AvVpnServiceManager getInstance() {
        if (mInstance == null) {
            mInstance = new AvVpnServiceManager();
        }
        return mInstance;
    }

    /**
     * setAppContext must be called before any session method, since most of them read the context
     * and app state.
     */
    public AvVpnServiceManager() {
        mI18NMgr = I18NResourceManager.getInstance();
        mTimer = new Timer();
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * In console mode no tray handler is set, which makes the tray branches elsewhere skip.
     */
    public void setAppContext(Context context) {
        mAppContext = context;
        mAppState = context.getAppState();
        if (!mAppState.isConsoleMode()) {
            mSysTrayHandler = SysTrayHandler.getInstance();
        }
    }

    public HomeActivity getHomeActivity() {
        return mHomeActivity;
    }

    public void setHomeActivity(HomeActivity activity) {
        mHomeActivity = activity;
    }

    public LogonAgent getLogonAgent() {
        return logonAgent;
    }

    /**
     * Lets other classes queue work on the same pool that handles IPC messages.
     */
    public void executeOnExecutor(Runnable command) {
        executor.execute(command);
    }

    /**
     * Resets all per-session state and is synchronized on this instance. The logon is ended on the
     * server only when one exists and the mode is not on-demand. The service, reconnect mode,
     * resumption state and pending timer tasks are left as they are, so callers deal with those
     * separately.
     */
    private synchronized void cleanUpSession() {
        if (logonAgent != null) {
            if (logon != null && mAppState.getMode() != AppState.Mode.ONDEMAND) {
                logonAgent.endLogon();
            }
            logonAgent = null;
        }

        mVpnCnfg = null;
        mSessionStartTime = 0;
        mTunnelStatus = AvVpnServiceStatus.DISCONNECTED;
        mTunnelConnectMode = false;
        mIgnoreCert = false;

        vpnID = 0;
        realmList = null;
        interrogation = null;
        connectionState = null;
        logon = null;
        authServerCount = 0;
        clientCertMsg = null;

        hashedAuthKeys.clear();
        hashedPrivateKeys.clear();

        // Both timers are stopped so a recurring interrogation or an inactivity warning from the
        // old session cannot fire into the next one.
        resetEpcUpdateTimer();
        resetInactivityTimer();

        generalInfoList.clear();
        sessionInfoList.clear();
        networkInfoList.clear();
        statsInfoList.clear();
        cipherInfoList.clear();
        espCipherInfoList.clear();
        ondemandInfoMap.clear();

        // TOTP management stays off until a later start-tunnel reply in GUI mode turns it on
        // again.
        mAppContext.getAppState().setTotpEnabled(false);
    }

    /**
     * Forgets the logon and server count so the next resumeSession starts a fresh logon, while the
     * rest of the session is kept.
     */
    private void resetAuth(){
        logon = null;
        authServerCount = 0;
    }
    
    /**
     * Clears the interval and last-update time too, so notifyOnTunnelStatus no longer retries a
     * skipped update.
     */
    private void resetEpcUpdateTimer() {
        epcUpdateInterval = 0;
        lastEpcUpdateTime = 0;

        if (epcUpdateTimer != null) {
            mLogger.logDebug(TAG, "Stopping RecurEPC Timer ...");
            epcUpdateTimer.cancel();
            epcUpdateTimer = null;
        }
    }

    /**
     * Cancels any open inactivity warning so onIdleChange can show a new one later.
     */
    private void resetInactivityTimer() {
        if (mInactivityDlg != null) {
            mInactivityDlg.cancel();
            mInactivityDlg = null;
        }
    }

    /**
     * Adds placeholder rows in the order the GeneralRows and SessionRows indices expect;
     * onConnected and notifyOnConnectionState later overwrite them by index. Its only caller
     * empties the lists first through cleanUpSession, since this method appends.
     */
    private void initConnectionInfo() {
        generalInfoList.add(new TunnelStat(mAppContext.getString("configuration"), ""));
        generalInfoList.add(new TunnelStat(mAppContext.getString("server"), ""));
        generalInfoList.add(new TunnelStat(mAppContext.getString("tls_proxy"), mAppContext.getString("common_na")));
        generalInfoList.add(new TunnelStat(mAppContext.getString("status"), ""));

        sessionInfoList.add(new TunnelStat(mAppContext.getString("realm"), mAppContext.getString("common_na")));
        sessionInfoList.add(new TunnelStat(mAppContext.getString("community"), mAppContext.getString("common_na")));
        sessionInfoList.add(new TunnelStat(mAppContext.getString("zone"), mAppContext.getString("common_na")));
        sessionInfoList.add(new TunnelStat(mAppContext.getString("redirection_mode"), ""));
        sessionInfoList.add(new TunnelStat(mAppContext.getString("transport"), ""));
        sessionInfoList.add(new TunnelStat(mAppContext.getString("compression"), ""));

        // Ondemand
        ondemandInfoMap.put("odtClientVersion", "");
        // The on-demand keys all start empty and are filled as the session progresses, so the
        // printed object keeps a fixed set of keys.
        ondemandInfoMap.put("odtConnectionName", "");
        ondemandInfoMap.put("odtConnectionStatus", "");
        ondemandInfoMap.put("odtIpAddress", "");
        ondemandInfoMap.put("odtRedirectionMode", "");
        ondemandInfoMap.put("odtSessionLength", "");
        ondemandInfoMap.put("odtBytesTransferred", "");
    }

    /**
     * Entry point for a new connection. It wipes the previous session, sets up the rows, clones
     * the stored configuration and probes the server, with CONNECTING as the status shown once the
     * server answers.
     */
    public void startSession(String teamId, boolean ignoreCert) {
        // Cleanup first
        cleanUpSession();
        initConnectionInfo();

        setVpnServiceStatus(AvVpnServiceStatus.DETECTING);
        // Cloned so credentials and realm chosen during logon stay on the session copy until
        // notifyOnAuthSuccess copies them back.
        mVpnCnfg = mAppState.getVpnConfig().clone();
        generalInfoList.get(MonitorRows.GeneralRows.Configuration.value()).setValue(mVpnCnfg.getDisplayName());

        generalInfoList.get(MonitorRows.GeneralRows.Server.value()).setValue(mVpnCnfg.getHostAddress());

        // Reuse an existing logon if a team id is provided
        if (teamId != null && !teamId.isBlank()) {
            // A team id builds a logon marked as needing sub-authentication, with a relative logon
            // location. resumeSession then asks the server for that logon's connection state
            // before trying any new logon; for example, id 42 gives location /__api__/logon/42.
            logon = new Logon();
            logon.setSubauthenticate(true);
            logon.setLogonid(teamId);
            logon.setLocation("/__api__/logon/" + teamId);
        }

        // Check if IgnoreCert parameter is provided
        mIgnoreCert = ignoreCert;

        ondemandInfoMap.put("odtClientVersion", Util.getAppVersion());
        ondemandInfoMap.put("odtConnectionName", mVpnCnfg.getDisplayName());

        // Cleared so errors during the new attempt are reported and SAML polling can run.
        userInitiatedDisconnect = false;
        probeVpnServer(mVpnCnfg.getHostAddress(), AvVpnServiceStatus.CONNECTING);
    }

    /**
     * Probes the same server again while keeping the session state, including the logon. Fallback
     * and the network, power and user-switch handlers use it, with RECONNECTING shown once the
     * server answers.
     */
    private void restartSession() {
        setVpnServiceStatus(AvVpnServiceStatus.DETECTING);

        userInitiatedDisconnect = false;
        probeVpnServer(mVpnCnfg.getHostAddress(), AvVpnServiceStatus.RECONNECTING);
    }

    /**
     * Disconnects on user request or after fatal errors. In console mode it interrupts the prompt.
     * It then cancels SAML polling and any pending restart, sends the disconnect message (type 16)
     * and schedules a task that stops the service and runs onDisconnect if no close acknowledgment
     * arrives.
     */
    public void stopSession() {
        // Interrupt first
        if (mAppState.isConsoleMode()) {
            if (mConsole != null) {
                try {
                    mConsole.interrupt();
                } catch (Exception ex) {}
            }
            mConsole = null;
        }

        setVpnServiceStatus(AvVpnServiceStatus.DISCONNECTING);
        userInitiatedDisconnect = true;

        // SAML cleanup if any
        if (samlTask != null) {
            samlTask.cancel(true);
            samlTask = null;
        }

        if (tReconnectSession != null) {
            tReconnectSession.cancel();
        }

        IPC_Disconnect_Msg disconnMsg = new IPC_Disconnect_Msg();
        sendMessage((byte) 16, disconnMsg);

        // Wait for the disconnect ack before stopping the service
        int waitForCloseAck = vpnService != null ? 10 * 3600 : 0;

        // Just in case close ack was never received stop service
        if (tStopService != null) {
            tStopService.cancel();
        }
        // With a running service the task fires after 10 * 3600 = 36000 ms, about 36 seconds;
        // without one the delay is 0 and it runs at once. Any earlier pending task was cancelled
        // just above, so only one is pending at a time.
        tStopService = new TimerTask() {

            @Override
            public void run() {
                stopVpnService();
                onDisconnect();
            }
        };
        mTimer.schedule(tStopService, waitForCloseAck);
    }

    /**
     * The new service reports back through notifyOnMessage; its init message, type 1, is handled
     * in notifyOnInit.
     */
    private void startVpnService() {
        vpnService = new AvVpnService(mAppContext, this);
        vpnService.startService();
    }

    /**
     * Nulling the field makes sendMessage drop later messages instead of passing them to a stopped
     * service.
     */
    private void stopVpnService() {
        if (vpnService != null) {
            vpnService.stopService();
            vpnService = null;
        }
    }

    /**
     * Checks that the server answers by asking for its API version on an executor thread, and
     * records any proxy used. With a version it restarts after an event, starts a service or
     * resumes logon. A proxy-auth failure prompts for proxy credentials, a certificate failure
     * prompts about the certificate, and anything else goes to performFallback. The status
     * argument is shown only after a successful answer.
     */
    private void probeVpnServer(String hostAddress, final AvVpnServiceStatus status) {
        // The agent is reused across attempts unless a proxy or certificate branch cleared it, in
        // which case a new one is built for the host.
        if (logonAgent == null) {
            logonAgent = new LogonAgent(hostAddress);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                APIVersion version = null;
                int statusCode = 0;
                ServerCertException cert_error = null;

                try {
                    Triple<APIVersion, Integer, Proxy> response = logonAgent.getAPIVersion();
                    version = response.getLeft();
                    statusCode = response.getMiddle();
                    Proxy proxy = response.getRight();

                    mAppState.setUsingProxy(proxy != null && proxy != Proxy.NO_PROXY);
                    mAppState.setProxy(proxy);
                    mLogger.logDebug(TAG, "Version Status: " + statusCode);
                } catch (Exception ex) {
                    // The exception text is kept as the fallback reason. A message about too many
                    // authentication attempts is treated as status 407, so the proxy credentials
                    // prompt appears again.
                    mFallbackReason = ex.getMessage();
                    if (mFallbackReason != null && mFallbackReason.contains("too many authentication attempts")) {
                        statusCode = 407;
                    }

                    // A hostname mismatch is already a certificate exception; other failures are
                    // searched for a certificate problem inside an SSL handshake failure.
                    if (ex instanceof ServerCertHostnameMismatchException) {
                        cert_error = (ServerCertException) ex;
                    } else {
                        cert_error = ServerCertException
                                .retrieveFromSSLHandShakeException(ex);
                    }
                }

                if (version != null) {
                    // Show proxy server on the UI if it's used
                    generalInfoList.get(MonitorRows.GeneralRows.Proxy.value()).setValue(mAppState.isUsingProxy() ?
                            mAppState.getProxy().toString() : mAppContext.getString("common_na"));

                    setVpnServiceStatus(status);
                    // A restart triggered by a network, power or user-switch event finds the
                    // service still running, so only network detection runs again. A null service
                    // means a first start, and otherwise logon resumes on the running service.
                    if (vpnStatus == ResumptionState.waitingToReconnect) {
                        vpnStatus = ResumptionState.unknown;
                        detectNetwork();
                    } else if (vpnService == null) {
                        startVpnService();
                    } else {
                        resumeSession();
                    }
                } else if (statusCode == 407) {
                    // Proxy Auth required
                    logonAgent = null;
                    // The agent is dropped before the prompt so the retry after it builds a new
                    // one.
                    showProxyAuthDialog(status);
                } else if (cert_error != null) {
                    // Server Cert problem
                    logonAgent = null;
                    showServerCertDialog(hostAddress, cert_error, status);
                } else {
                    // Reached on timeouts and other failures that give neither a version, a 407,
                    // nor a certificate problem.
                    performFallback();
                }
            }
        });
    }

    /**
     * Prompts for proxy credentials, saves them when both parts are non-empty and probes again
     * with the same status. Cancelling or leaving the user name empty ends the session. In console
     * mode the console object is used directly, without a showDialog call.
     */
    private void showProxyAuthDialog(final AvVpnServiceStatus status) {
        String username = Util.getProxyAuthUsername();

        IAuth ad = null;
        if (mAppState.isConsoleMode()) {
            ad = new AuthConsole(true);
        } else {
            ad = new AuthDialog(mHomeActivity.getRootFrame());

            if (username != null && username.length() > 0) {
                ad.setUserName(username);
            }
            ad.showDialog(true);
        }

        if (!ad.isCanceled() && ad.getUserName().length() != 0) {
            username = ad.getUserName();
            String password = ad.getPassword();

            if (username != null && username.length() > 0
                    && password != null && password.length() > 0) {
                Util.setProxyAuth(username, password);
            }

            probeVpnServer(mVpnCnfg.getHostAddress(), status);
        } else {
            mLogger.logDebug(TAG, "User canceled proxy auth");
            // No choice except exit
            onDisconnect();
        }
    }

    /**
     * Handles a certificate problem found by the HTTPS probe. This local listener differs from the
     * class's own certificate callbacks. Accepting adds the certificate under the server name,
     * choosing always also writes it to a file, and either way the server is probed again;
     * rejecting ends the session. The ignore flag accepts at once with sync id 0, since no service
     * request is being answered.
     */
    private void showServerCertDialog(final String server, final ServerCertException error, final AvVpnServiceStatus status) {
        mLogger.logWarn(TAG, "Certificate warning for '" + server + "': "
                + error.getCertErrorMessage());

        CertDialogListener certListener = new CertDialogListener() {

            @Override
            public void onRejectCertificate(short syncID, X509Certificate x509Cert) {
                onDisconnect();
            }

            @Override
            public void onAcceptCertificate(short syncID, X509Certificate x509Cert) {
                updateTrustStore(server, x509Cert);
                probeVpnServer(mVpnCnfg.getHostAddress(), status);
            }

            @Override
            public void onTrustCertificateAlways(short syncID, X509Certificate x509Cert) {
                updateTrustStore(server, x509Cert, true);
                probeVpnServer(mVpnCnfg.getHostAddress(), status);
            }
        };

        if (mIgnoreCert) {
            mLogger.logDebug(TAG, "Certificate Warning Ignored");
            certListener.onAcceptCertificate((short) 0, error.getServerCert());
        } else if (mAppState.isConsoleMode()) {
            new CertConsole(certListener, error.getServerCert(), error.getCertError()); // display cert error

        } else {
            // Built and shown on the Swing event thread, as this method runs on an executor thread
            // from the probe.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    CertDialog certDlg = new CertDialog(mHomeActivity.getRootFrame(), certListener, error.getServerCert(), error.getCertError()); // display cert error
                    showDialog(certDlg);
                }
            });
        }
    }

    /**
     * Shows the main window first, then keeps the dialog's x but sets its y to the window's top
     * plus the title bar height, so the dialog opens just below the window's title bar.
     */
    public void showDialog(JDialog dialog) {
        mHomeActivity.showWindow(true);

        // Set location based on window not the screen otherwise it will always be centered
        Point dlgPoint = dialog.getLocation();
        Point winPoint = mHomeActivity.getRootFrame().getLocation();
        dialog.setLocation(dlgPoint.x, winPoint.y + Util.getTitleBarHeight());
        dialog.setVisible(true);
        dialog.requestFocusInWindow();
    }

    /**
     * Public single-argument form that uses the generic error title.
     */
    public void showErrorDialog(String mesg) {
        showErrorDialog(mAppContext.getString("generic_error"), mesg);
    }

    /**
     * Logs the message, then shows it from an executor thread so the caller goes on at once. The
     * info and warning variants below show on the caller's thread instead.
     */
    private void showErrorDialog(final String title, final String mesg) {
        mLogger.logError(TAG, mesg);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mAppState.isConsoleMode()) {
                    CLIUtil.showErrorDialog(title, mesg);
                } else {
                    GUIUtil.showErrorDialog(mHomeActivity.getRootFrame(), title, mesg);
                }
            }
        });
    }

    private void showInfoDialog(final String title, final String mesg) {
        if (mAppState.isConsoleMode()) {
            CLIUtil.showInfoDialog(title, mesg);
        } else {
            GUIUtil.showInfoDialog(mHomeActivity.getRootFrame(), title, mesg);
        }
    }

    private void showWarningDialog(final String title, final String mesg) {
        if (mAppState.isConsoleMode()) {
            CLIUtil.showWarningDialog(title, mesg);
        } else {
            GUIUtil.showWarningDialog(mHomeActivity.getRootFrame(), title, mesg);
        }
    }

    /**
     * Stores the UI state and forwards it to the connection and monitor views when they exist;
     * both can be null before the window is built.
     */
    private void updateUIState(AppState.UiState uiState) {
        mAppState.setAppUIState(uiState);

        if (mHomeActivity != null) {
            ConnectionFragment connectionFrag = mHomeActivity.getConnection();
            if (connectionFrag != null) {
                connectionFrag.updateUIState(uiState);
            }

            MonitorFragment monitorFrag = mHomeActivity.getMonitor();
            if (monitorFrag != null) {
                monitorFrag.onRecieveTunnelUpdate(uiState);
            }
        }
    }

    /**
     * Refreshes the profile name shown in the connection view; onDisconnect calls it after a
     * session ends.
     */
    private void updateProfiles() {
        if (mHomeActivity != null) {
            ConnectionFragment connectionFrag = mHomeActivity.getConnection();
            if (connectionFrag != null) {
                connectionFrag.setProfileName();
            }
        }
    }

    /**
     * Updates both the session copy and the stored configuration, so the setting applies now and
     * to later sessions.
     */
    public void updateNotificationStatus(boolean showNotification) {
        if (mVpnCnfg != null) {
            mVpnCnfg.setDisplayNotification(showNotification);
        }

        VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
        if (vpnCnfg != null) {
            vpnCnfg.setDisplayNotification(showNotification);
        }
    }

    /*** EPC Data Privacy ***/
    public boolean isDeviceAuthorization() {
        // False before a connection state arrives; afterwards it follows the server's request to
        // show the data privacy warning.
        return connectionState != null && connectionState.isShowDataPrivacyWarning();
    }

    public String getDataPrivacyWarning() {
        return connectionState != null ? connectionState.getDataPrivacyWarning() : null;
    }

    /*** Notifications ***/
    private void onConnected(final IpcObject ipcMsg) {
        // Handles a start-tunnel reply. It marks the session connected, records the start time and
        // inactivity timeout, runs the post-connection program on a connect that followed an init
        // message, shows the proxy script notice on Linux, and rebuilds the monitor rows before
        // publishing them. A console prompt is created when none exists or the last one has ended.
        if (mAppState.isConsoleMode() && (mConsole == null || !mConsole.isAlive())) {
            mConsole = new ConsolePrompt(mAppContext);
        }

        setVpnServiceStatus(AvVpnServiceStatus.CONNECTED);
        updateUIState(AppState.UiState.CONNECTED);

        // Hide the dialog after successful connect
        if (mSysTrayHandler != null && mSysTrayHandler.isSupported() && mSysTrayHandler.isRegistered()) {
            // The window is hidden only when a registered tray icon exists to reopen it.
            mHomeActivity.showWindow(false);
        }

        mSessionStartTime = System.currentTimeMillis();

        IPC_Start_Tunnel_Msg startTunnelMsg = (IPC_Start_Tunnel_Msg) ipcMsg;
        mInactivityTimeout = startTunnelMsg.getInactivityTimeout();

        // Set from notifyOnInit until notifyOnStartTunnel clears it after this method, so the
        // program runs for a start-tunnel reply that follows an init message.
        if (mTunnelConnectMode) {
            final String binary = startTunnelMsg.getRunProg();
            final String params = startTunnelMsg.getRunParam();
            final String runDir = startTunnelMsg.getRunDir();
            if (binary != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runPostConnectionScripts(binary, params, runDir);
                    }
                });
            }
        }

        // Manually handle notifications on Linux
        if (SysInfo.isLinux()) {
            // On Linux the proxy auto-config URL is shown when the profile asks for notifications;
            // the notice is shown from an executor thread.
            if (mVpnCnfg.isDisplayNotification()) {
                // Display Auto Config Script
                final String pacUrl = startTunnelMsg.getPacUrl();
                if (pacUrl != null) {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (mAppState.isConsoleMode()) {
                                CLIUtil.emptyLine();
                                CLIUtil.displayText(mAppContext.getString("setProxyNotice"));
                                CLIUtil.displayText(pacUrl);
                                CLIUtil.emptyLine();
                            } else {
                                NotificationDialog nDlg = new NotificationDialog(mHomeActivity.getRootFrame(), AvVpnServiceManager.this);
                                nDlg.showNotice(mAppContext.getString("setProxyNotice"), pacUrl);
                                showDialog(nDlg);
                            }
                        }
                    });
                }
            }
        }

        // Show Server IP address if not using Proxy
        String remoteAddress = startTunnelMsg.getRemoteAddress();
        if (!mAppState.isUsingProxy() && remoteAddress != null
                && !mVpnCnfg.getHostAddress().contains(remoteAddress)) {
            generalInfoList.get(MonitorRows.GeneralRows.Proxy.value()).setName(mAppContext.getString("server_ip"));
            generalInfoList.get(MonitorRows.GeneralRows.Proxy.value()).setValue(remoteAddress);
        }

        // An unset realm is shown as not applicable.
        String realm = mVpnCnfg.getLoginGroup();
        if (realm == null || realm.isBlank()) {
            realm = mAppContext.getString("common_na");
        }

        sessionInfoList.get(MonitorRows.SessionRows.LoginGroup.value()).setValue(realm);
        sessionInfoList.get(MonitorRows.SessionRows.Redirection.value()).setValue(GUIUtil.getRedirctionMode(mAppContext, startTunnelMsg.getMode()));
        // Transport starts as the no-ESP text and is replaced below only when ESP is enabled and
        // details were sent.
        sessionInfoList.get(MonitorRows.SessionRows.Transport.value()).setValue(mAppContext.getString("esp_mode_null")); // update later
        sessionInfoList.get(MonitorRows.SessionRows.Compression.value()).setValue(mAppContext.getString(startTunnelMsg.isZEnabled() ? "enabled" : "disabled"));

        // The network rows are rebuilt on each connect, so rows from a previous connection do not
        // remain.
        networkInfoList.clear();
        networkInfoList.add(new TunnelStat(mAppContext.getString("client_ip"), startTunnelMsg.getVpnAddress()));
        networkInfoList.add(new TunnelStat(mAppContext.getString("mtu"), String.valueOf(startTunnelMsg.getMtu())));

        // Only the first DNS server row carries the label. For example, servers a and b give the
        // rows (dnsServers, a) and (empty, b), which read as one labelled group; suffixes follow
        // the same rule.
        if (startTunnelMsg.getDnsServerList() != null) {
            int i = 0;
            for (String dnsServer : startTunnelMsg.getDnsServerList()) {
                String key = i++ == 0 ? mAppContext.getString("dnsServers") : "";
                networkInfoList.add(new TunnelStat(key, dnsServer));
            }
        }

        if (startTunnelMsg.getDnsSuffixList() != null) {
            int i = 0;
            for (String domain : startTunnelMsg.getDnsSuffixList()) {
                String key = i++ == 0 ? mAppContext.getString("dnsSuffixes") : "";
                networkInfoList.add(new TunnelStat(key, domain));
            }
        }

        if (startTunnelMsg.isRIPEnabled()) {
            networkInfoList.add(new TunnelStat(mAppContext.getString("ra_proxy"), mAppContext.getString("enabled")));
        }

        cipherInfoList.clear();
        IpcCipherDetails cipherIno = startTunnelMsg.getCipherDetails();
        if (cipherIno != null) {
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_name"), cipherIno.getName()));
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_protocol"), cipherIno.getProto()));
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_auth"), cipherIno.getAuth()));

            // show elliptic curve only if it is non empty, otherwise don't show it
            String ec = cipherIno.getEC();
            if ((ec != null) && (!ec.isEmpty())) {
                cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_elliptic_curve"), ec));
            }
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_key_exchange"), cipherIno.getKeyEx()));
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_key_exchange_bits"), cipherIno.getKeyExBts()));
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_encryption"), cipherIno.getEnc()));
            cipherInfoList.add(new TunnelStat(mAppContext.getString("cipher_mac"), cipherIno.getMac()));
        }

        espCipherInfoList.clear();
        IpcEspCipherDetails espCipherIno = startTunnelMsg.getEspCipherDetails();
        // ESP rows appear only when ESP is enabled and details were sent; with GCM the MAC row
        // shows the AEAD text instead of a MAC name.
        if (startTunnelMsg.isEspEnabled() && espCipherIno != null) {
            sessionInfoList.get(MonitorRows.SessionRows.Transport.value()).setValue(GUIUtil.getEspMode(mAppContext, espCipherIno.getMode()));
            espCipherInfoList.add(new TunnelStat(mAppContext.getString("esp_cipher"), GUIUtil.getEspCipher(mAppContext, espCipherIno.getName())));
            espCipherInfoList.add(new TunnelStat(mAppContext.getString("esp_mac"),
                    espCipherIno.isGCMEnabled() ? mAppContext.getString("esp_mac_aead") : GUIUtil.getEspMac(mAppContext, espCipherIno.getMac())));
        }

        // Ondemand
        ondemandInfoMap.put("odtConnectionStatus", "1"); // connected
        ondemandInfoMap.put("odtIpAddress", startTunnelMsg.getVpnAddress());
        ondemandInfoMap.put("odtRedirectionMode", String.valueOf(startTunnelMsg.getMode()));
        // Session length is the elapsed millis since mSessionStartTime, which was set just above,
        // so here it is near zero; notifyOnTunnelStatus keeps it current.
        ondemandInfoMap.put("odtSessionLength", String.valueOf(System.currentTimeMillis() - mSessionStartTime));

        updateStats();

        // Started only now, once the rows it displays are filled; a prompt that is already running
        // is left as it is.
        if (mAppState.isConsoleMode() && !mConsole.isAlive()) {
            mConsole.start();
        }

        // Help URL
        Map<String, String> attribMap = startTunnelMsg.getExtendedAttributesList();
        // The help URL is written to preferences on each connect, as an empty string when the
        // attribute is absent, which overwrites a URL stored by an earlier session.
        String helpUrl = attribMap.get("EVPN_HELP_URL");
        SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("HelpURL", helpUrl != null ? helpUrl : "");
        editor.commit();
    }

    /**
     * Ends the session locally. In console mode it exits the process, printing a disconnected
     * status line first in on-demand mode. In GUI mode it resets the status and views, shows the
     * window, drops reconnect mode and the fallback reason, clears stored credentials according to
     * profile policy and then cleans up the session.
     */
    public void onDisconnect() {
        // In console mode simply exit
        if (mAppState.isConsoleMode()) {
            if (mAppState.getMode() == AppState.Mode.ONDEMAND) {
                // Explicitly send {"odtConnectionStatus":"0"} not via updateStats()
                System.out.println("{\"odtConnectionStatus\":\"0\"}");
            }
            System.exit(0);
            return;
        }

        setVpnServiceStatus(AvVpnServiceStatus.DISCONNECTED);
        updateUIState(AppState.UiState.DEFAULT);
        updateProfiles();

        // Reveal the dialog after disconnect and we have tray i.e. no headless mode
        if (mSysTrayHandler != null && mSysTrayHandler.isSupported()) {
            mHomeActivity.showWindow(true);
        }

        // Cleared so the next failure disconnects instead of scheduling a restart.
        mIsReconnectMode = false;
        mFallbackReason = null;

        // Cleanup user credentials container cause of disable store creds policy
        VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
        // Works on the stored configuration, not the session copy. When stored credentials are
        // disabled, both credential sets are wiped and the profiles written. Otherwise, without
        // remember-credentials, only the passwords are cleared in memory and nothing is written
        // here.
        if (vpnCnfg != null) {
            if (vpnCnfg.isDisableCreds()) {
                // Wipe out everything from config
                vpnCnfg.setUsername(null);
                vpnCnfg.setPassword(null);
                vpnCnfg.setDomain(null);
                vpnCnfg.setUsername2(null);
                vpnCnfg.setPassword2(null);
                vpnCnfg.setDomain2(null);

                // Store the cleared entries permanently
                SimpleProvider cr = mAppContext.getContentResolver();
                cr.writeVpnProfiles();
            } else if (!vpnCnfg.isRememberCreds()) {
                // Wipe out just passwords not username
                vpnCnfg.setPassword(null);
                vpnCnfg.setPassword2(null);
            }
        }

        cleanUpSession();
    }

    /**
     * Chooses between retrying and giving up after a failure. In reconnect mode the status becomes
     * SUSPENDED and restartSession runs 5 * 1000 = 5000 ms later, replacing any pending restart.
     * Otherwise an error dialog is shown and the session ends, using the unreachable message with
     * the host when the reason is empty or contains genericError, and the reason itself otherwise.
     */
    private void performFallback() {
        mLogger.logDebug(TAG, "performFallback() ...");
        if (mIsReconnectMode) {
            mLogger.logInfo(TAG, "AutoReconnect is enabled, reconnecting session in 5 seconds ...");
            setVpnServiceStatus(AvVpnServiceStatus.SUSPENDED);

            if (tReconnectSession != null) {
                tReconnectSession.cancel();
            }
            tReconnectSession = new TimerTask() {

                @Override
                public void run() {
                    restartSession();
                }
            };
            mTimer.schedule(tReconnectSession, 5 * 1000);
        } else {
            mLogger.logError(TAG, "AutoReconnect is disabled, disconnecting session ...");

            if (mFallbackReason == null || mFallbackReason.isBlank() || mFallbackReason.contains(genericError)) {
                showErrorDialog(String.format(mAppContext.getString("ERROR_UNREACHABLE"), mAppState.getVpnConfig().getHostAddress()));
            } else {
                showErrorDialog(mAppContext.getString("server_error"), mFallbackReason);
            }
            onDisconnect();
        }
    }

    /**
     * Adds the server's connection list as admin profiles and writes the profiles to storage.
     */
    private void createVPNConfigurations(List<TunnelConnection> tunnelConnections) {
        SimpleProvider cr = mAppContext.getContentResolver();
        cr.addAdminConfigurations(tunnelConnections);

        cr.writeVpnProfiles();
    }

    /**
     * Removes every admin profile tied to the current configuration's id when the server returns
     * an empty list.
     */
    private void removeAllAdminConfigurations() {
        SimpleProvider cr = mAppContext.getContentResolver();
        cr.removeAllAdminConfigurations(mAppState.getVpnConfig().getID());
        cr.writeVpnProfiles();
    }

    /**
     * Removes admin profiles of this configuration that are missing from the server list;
     * notifyOnStartTunnel then adds the list again.
     */
    private void removeMissingAdminConfigurations(List<TunnelConnection> tunnelConnections) {
        SimpleProvider cr = mAppContext.getContentResolver();
        cr.removeMissingAdminConfigurations(mAppState.getVpnConfig()
                .getID(), tunnelConnections);
        cr.writeVpnProfiles();
    }

    // Update the credential cache to sync with the vpn profiles
    private void updateHashedAuthKeys() {
        // Runs on a SwingWorker background thread and drops each cached entry whose profile no
        // longer exists or does not remember credentials. For example, keys Home and Work, where
        // Work does not remember, leave only Home. Enumerations from Hashtable.keys are not
        // fail-fast, so the removals in the loop do not throw.
        SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                SimpleProvider cr = mAppContext.getContentResolver();
                Enumeration<String> keys = hashedAuthKeys.keys();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    VPNConfiguration vpnCnfg = cr.getVpnProfileByName(key);
                    if ((vpnCnfg != null) && vpnCnfg.isRememberCreds()) {
                        continue;
                    }
                    hashedAuthKeys.remove(key);
                }
                return null;
            }
        };
        task.execute();
    }

    private void updateStats() {
        if (mAppState.getMode() == AppState.Mode.ONDEMAND) {
            int status;
            switch (mAppState.getTunnelStatus()) {
                case DISCONNECTING:
                case DISCONNECTED:
                    status = 0;
                    break;
                case CONNECTED:
                    status = 1;
                    break;
                default:
                    status = 99;
                    break;
            }
            ondemandInfoMap.put("odtConnectionStatus", String.valueOf(status));

            // Send post format data
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            ondemandInfoMap.forEach((k, v) -> builder.append("\"").append(k).append("\":\"").append(v).append("\","));
            // Drops the trailing comma after the last pair; an empty map would leave just the
            // braces.
            if (builder.charAt(builder.length() - 1) == ',') {
                builder.delete(builder.length() - 1, builder.length());
            }
            builder.append("}");
            System.out.println(builder.toString());

            return;
        }

        // Don't break it down and keep it here so its easy to remember monitor rules
        boolean showSession = false;
        boolean showNetwork = false;
        boolean showStats = false;
        boolean showCipher = false;
        boolean showEspCipher = false;

        if (mTunnelStatus == AvVpnServiceStatus.CONNECTED) {
            if (!sessionInfoList.isEmpty()) {
                showSession = true;
            }

            if (!networkInfoList.isEmpty()) {
                showNetwork = true;
            }

            if (!statsInfoList.isEmpty()) {
                showStats = true;
            }

            if (!cipherInfoList.isEmpty()) {
                showCipher = true;
            }

            if (!espCipherInfoList.isEmpty()) {
                showEspCipher = true;
            }
        }

        // The console prompt gets rows only once it exists, which is from onConnected on; the GUI
        // path needs the monitor view to be present.
        if (mAppState.isConsoleMode()) {
            if (mConsole != null) {
                mConsole.onRecieveTunnelStats(generalInfoList, (showSession ? sessionInfoList : null), (showNetwork ? networkInfoList : null),
                        (showStats ? statsInfoList : null), (showCipher ? cipherInfoList : null), (showEspCipher ? espCipherInfoList : null));
            }
        } else if (mHomeActivity != null) {
            MonitorFragment monitorFrag = mHomeActivity.getMonitor();
            if (monitorFrag != null) {
                monitorFrag.onRecieveTunnelStats(generalInfoList, (showSession ? sessionInfoList : null), (showNetwork ? networkInfoList : null),
                        (showStats ? statsInfoList : null), (showCipher ? cipherInfoList : null), (showEspCipher ? espCipherInfoList : null));
            }
        }
    }

    /**
     * Handles the service's init message. It keeps the tunnel id and enters connect mode, asks the
     * service to load the saved credential table (operation 1), and sends the connect message
     * (type 3) with the host, the user-agent tag CT, the ESP and compression switches and an
     * optional proxy.
     */
    private void notifyOnInit(IpcObject ipcMsg) {
        vpnID = ((IPC_Init_Msg) ipcMsg).getVpnID();

        mTunnelConnectMode = true;

        // Load the stored key chain
        sendKeyChainOperation((byte) 1, KEYCHAIN_KEY, null);

        // Send Connect Msg
        String applianceHostName = mVpnCnfg.getHostAddress();
        String userAgent = "CT";
        boolean disableEsp = !Util.isESPEnabled(mAppContext);
        boolean disableZ = !Util.isCompressionEnabled(mAppContext);
        boolean disableProxy = Util.disableProxy();
        IpcProxyConfig proxyCnfg = null;

        // When the global proxy file exists and a proxy is detected for the host, its host:port
        // string is split on the colon and used for the HTTP, SSL and FTP entries. For example,
        // proxy.lan:3128 sets all three to proxy.lan and 3128, while SOCKS and the auto-config URL
        // come from the saved proxy info.
        if (GUIUtil.isGlobalProxyFileExists()) {
            ProxyHandler proxyHandler = new ProxyHandler();
            String proxy = proxyHandler.detectProxy(applianceHostName);
            if (proxy != null) {
                String[] prop = proxy.split(":");
                ProxyInfo proxyInfo = GUIUtil.readProxyInfo();
                proxyInfo.setHTTPProxyHost(prop[0]);
                proxyInfo.setHTTPProxyPort(prop[1]);
                proxyInfo.setSSLProxyHost(prop[0]);
                proxyInfo.setSSLProxyPort(prop[1]);
                proxyInfo.setFTPProxyHost(prop[0]);
                proxyInfo.setFTPProxyPort(prop[1]);

                proxyCnfg = new IpcProxyConfig(proxyInfo.getConnectionType(), false, proxyInfo.getAutoCnfgProxyURL(), null,
                        proxyInfo.getHTTPProxyHost(), proxyInfo.getHTTPProxyPort(), proxyInfo.getSSLProxyHost(),
                        proxyInfo.getSSLProxyPort(), proxyInfo.getFTPProxyHost(), proxyInfo.getFTPProxyPort(),
                        proxyInfo.getSOCKSProxyHost(), proxyInfo.getSOCKSProxyPort());
            }
        }

        IPC_Connect_Msg connMsg = new IPC_Connect_Msg(applianceHostName, userAgent, disableEsp, disableZ, disableProxy, proxyCnfg);
        sendMessage((byte) 3, connMsg);
    }

    /**
     * Handles an error message from the service during a session. By default it disconnects and
     * shows a dialog, but a user-initiated disconnect or all three codes being zero suppress both.
     * Logon errors (type 3) are ignored once connected. While reconnecting, the listed errno
     * values or code 65304 turn into a fallback, the latter after dropping the logon and the
     * recurring interrogation. Descriptions are then mapped to localized texts.
     */
    private void notifyOnError(IpcObject ipcMsg) {
        IPC_Error_Msg errorMsg = (IPC_Error_Msg) ipcMsg;
        boolean shouldDisconnect = true;
        boolean showErrorDialog = true;
        boolean fallbackNeeded = false;

        byte errorType = errorMsg.getType();
        long errorCode = errorMsg.getECode();
        long exCode = errorMsg.getExCode();
        long sCode = errorMsg.getSCode();
        String errorDesc = errorMsg.getEDesc();
        String errorDialogTitle = null;

        if (userInitiatedDisconnect || (errorCode == 0 && exCode == 0 && sCode == 0)) {
            shouldDisconnect = false;
            showErrorDialog = false;
        }

        switch (errorType) {
            case 1:
                errorDialogTitle = mAppContext.getString("system_error");
                break;
            case 2:
                errorDialogTitle = mAppContext.getString("system_error");
                break;
            case 3:
                errorDialogTitle = mAppContext.getString("logon_error");

                if (mTunnelStatus == AvVpnServiceStatus.CONNECTED) {
                    // Treat Logon error same as Tunnel error once tunnel is connected
                    shouldDisconnect = false;
                    showErrorDialog = false;
                } else if (mTunnelStatus == AvVpnServiceStatus.RECONNECTING) {
                    if (errorCode == OSConstants.ECONNRESET || errorCode == OSConstants.ETIMEDOUT
                            || errorCode == OSConstants.ECONNREFUSED || errorCode == OSConstants.EHOSTUNREACH) {
                        // Network failure while reconnecting, don't complain
                        // and depending on auto-reconnect policy continue performing reconnect attempts
                        shouldDisconnect = false;
                        showErrorDialog = false;
                        fallbackNeeded = true;
                    } else if (errorCode == 65304)
                    {
                        // Try again with a fresh authentication
                        shouldDisconnect = false;
                        showErrorDialog = false;
                        fallbackNeeded = true;

                        resetAuth();
                        resetEpcUpdateTimer();
                    }
                }

                // Handshake failures become the certificate authentication message before the code
                // checks below, which can still replace it.
                if (errorDesc != null && (errorDesc.contains(sslHandshakeFailure) || errorDesc.equalsIgnoreCase(certAuthFailure))) {
                    errorDesc = mAppContext.getString("ERROR_CERT_AUTH_FAILURE");
                }

                // A nonzero code with no extended or server code wraps the original text into the
                // unreachable message with the host. With either of those codes set, the text
                // comes from the logon error table for the code.
                if (errorCode != 0) {
                    if (exCode == 0 && sCode == 0) {
                        errorDesc = String.format(mAppContext.getString("ERROR_UNREACHABLE_REASON"), mAppState.getVpnConfig().getHostAddress(), errorDesc);
                    } else {
                        errorDesc = GUIUtil.getLogonErrorStringForCode(mAppContext, (int) errorCode);
                        mLogger.logError(TAG, "Logon Error: " + errorDesc);
                    }
                }
                break;
            case 4:
                errorDialogTitle = mAppContext.getString("server_error");
                if (errorDesc != null) {
                    if (errorDesc.equalsIgnoreCase(sessionExpired)) {
                        errorDesc = mAppContext.getString("ERROR_SESSION_EXPIRED");
                    } else if (errorDesc.contains(decryptError)) {
                        errorDesc = mAppContext.getString("ERROR_VPN_FAILURE");
                    }
                }
                break;
            default:
                errorDialogTitle = mAppContext.getString("generic_error");
                break;
        }

        // After a disconnect request, only logon errors still show their dialog here.
        if (shouldDisconnect) {
            stopSession();
            if (errorType != 3) {
                showErrorDialog = false;
            }
        }

        // Blank descriptions and those containing genericError never reach the dialog.
        if ((showErrorDialog) && (errorDesc != null && !errorDesc.isBlank() && !errorDesc.contains(genericError))) {
            showErrorDialog(errorDialogTitle, errorDesc);
        }

        // The service is stopped before the fallback, so a restart through probeVpnServer finds no
        // service and starts a new one.
        if (fallbackNeeded) {
            stopVpnService();
            performFallback();
        }
    }

    /**
     * A type 3 message from the service continues logon in resumeSession on an executor thread.
     */
    private void notifyOnConnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                resumeSession();
            }
        });
    }

    /**
     * Answers a server certificate alert from the service. It sends result 1 without a prompt when
     * the certificate is already in the local trust store or warnings are ignored. Otherwise a
     * console or GUI prompt calls back into onAcceptCertificate, onTrustCertificateAlways or
     * onRejectCertificate with the alert's sync id.
     */
    private void notifyOnCertAlert(IpcObject ipcMsg) {
        mLogger.logDebug(TAG, "notifyCertAlert() ...");
        IPC_Cert_Alert_Msg certAlertMsg = (IPC_Cert_Alert_Msg) ipcMsg;

        KeyStore trustStore = mAppContext.getTrustStore();
        String alias = null;
        try {
            alias = trustStore.getCertificateAlias(certAlertMsg.getX509Cert());
        } catch (KeyStoreException e) {
            mLogger.logError(TAG, e);
        }
        if ((alias != null)) {
            mLogger.logDebug(TAG, "Certificate found in local truststore");
            sendCertAlert((byte) 1, certAlertMsg.getSyncID());
        } else if (mIgnoreCert) {
            mLogger.logDebug(TAG, "Certificate Warning Ignored");
            sendCertAlert((byte) 1, certAlertMsg.getSyncID());
        } else if (mAppState.isConsoleMode()) {
            new CertConsole(this, certAlertMsg);
        } else {
            CertDialog certDlg = new CertDialog(mHomeActivity.getRootFrame(), this, certAlertMsg);
            showDialog(certDlg);
        }
    }

    /*** Connection Setup ***/
    private void resumeSession() {
        // Continues logon after the service connects or the server is reached again. With a known
        // logon it first asks for that logon's connection state. A state means the license is held
        // and the session proceeds, after micro-interrogation in on-demand mode; status 503
        // triggers a fallback; any other failure forgets the logon. Without a logon it starts one
        // for the configured realm or asks for the realm list.
        if (logon != null) {
            // Validate if ConnectionState is cached
            try {
                if (logon.getLocation().startsWith("https://")) {
                    URI uri = new URI(logon.getLocation());
                    logon.setLocation(uri.getPath());
                }

                logonAgent.setLocation(new URI("https://" + mVpnCnfg.getHostAddress() + logon.getLocation()));
            } catch (URISyntaxException ex) {
            }

            Pair<ConnectionState, Integer> response = logonAgent.getConnectionState();
            connectionState = response.getLeft();
            int statusCode = response.getRight();
            mLogger.logDebug(TAG, "ConnectionState Status: " + statusCode);

            if (connectionState == null) {
                if (statusCode == 503) {
                    performFallback();
                    return;
                }
                mLogger.logError(TAG, "Session is not licensed, authenticating user ...");
                resetAuth();
                resetEpcUpdateTimer();
            } else {
                mLogger.logInfo(TAG, "License acquired, tunnel will connect now.");

                // In ondemand mode only run the micro-interrogation
                if (mAppState.getMode() == AppState.Mode.ONDEMAND) {
                    HashMap<String, Object> mi = logonAgent.getMicroInterrogation();
                    if (mi != null) {
                        MicroInterrogator microInterrogator = new MicroInterrogator(mi);
                        HashMap<String, Object> miResponse = microInterrogator.Run(mAppState.isConsoleMode());
                        logonAgent.postMicroInterrogation(miResponse);
                    }
                }

                notifyOnConnectionState(connectionState);
            }
        }

        // Checked again rather than using else, because the failure branch above clears logon and
        // must fall through to a new logon.
        if (logon == null) {
            // Get Logon Realms to start authentication
            String realm = mVpnCnfg.getLoginGroup();
            if (realm != null && !realm.isBlank()) {
                startLogon(realm);
            } else {
                getRealms();
            }
        }
    }

    /**
     * Fetches the realms, and ends the session with a system error when there are none. A single
     * default realm is chosen without asking. Otherwise a console or GUI prompt is given this
     * manager, and the choice comes back through notifyOnLoginGroupSelected.
     */
    private void getRealms() {
        mLogger.logDebug(TAG, "getRealms() ...");
        realmList = logonAgent.getRealms();
        if (realmList == null || realmList.isEmpty()) {
            mLogger.logError(TAG, "Failed to retrieve realms config.");
            stopSession();
            showErrorDialog(mAppContext.getString("EVPN_Error_System"));
        } else {
            if (realmList.size() == 1 && realmList.get(0).isDefault()) {
                notifyOnLoginGroupSelected(realmList.get(0).getName());
            } else if (mAppState.isConsoleMode()) {
                new RealmsConsole(this, realmList);
            } else {
                RealmsDialog realmDlg = new RealmsDialog(mHomeActivity.getRootFrame(), this, realmList);
                showDialog(realmDlg);
            }
        }
    }

    /**
     * Records the chosen realm on the session copy and starts the logon on an executor thread, off
     * the prompt's thread.
     */
    public void notifyOnLoginGroupSelected(final String realm) {
        if (mVpnCnfg != null) {
            mVpnCnfg.setLoginGroup(realm);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                startLogon(realm);
            }
        });
    }

    /**
     * Creates a logon in the given realm. Status 403 or 404 means the realm was refused, so the
     * realm list is fetched or shown again. A logon without an id switches to client certificate
     * authentication. Next the micro-interrogation is fetched, run and posted. A logon still
     * marked as needing sub-authentication goes to sendAuthentication with no reply, and otherwise
     * authentication is complete. Any exception ends the session.
     */
    private void startLogon(String realm) {
        mLogger.logDebug(TAG, "startLogon() ...");
        try {
            Realm r = new Realm();
            r.setName(realm);

            Pair<Logon, Integer> response = logonAgent.startLogon(r);
            logon = response.getLeft();
            int statusCode = response.getRight();
            mLogger.logDebug(TAG, "Logon Status: " + statusCode);

            if (logon == null) {
                if (statusCode == 403 || statusCode == 404) {
                    if (realmList == null) {
                        getRealms();
                    } else if (mAppState.isConsoleMode()) {
                        new RealmsConsole(this, realmList);
                    } else {
                        RealmsDialog realmDlg = new RealmsDialog(mHomeActivity.getRootFrame(), this, realmList);
                        showDialog(realmDlg);
                    }
                } else {
                    mLogger.logError(TAG, "Failed to create logon.");
                    stopSession();
                }
            } else {
                // Without a logon id use client certificate authentication
                if (logon.getLogonid() == null || logon.getLogonid().isBlank()) {
                    response = logonAgent.clientCertAuthentication(logon.getLocation());
                    logon = response.getLeft();
                    statusCode = response.getRight();
                    mLogger.logDebug(TAG, "Logon Status: " + statusCode);

                    if (logon == null) {
                        mLogger.logError(TAG, "Failed to create logon.");
                        stopSession();
                        showErrorDialog(mAppContext.getString("ERROR_CERT_AUTH_FAILURE"));
                        return;
                    }
                }

                HashMap<String, Object> mi = logonAgent.getMicroInterrogation();
                if (mi != null) {
                    MicroInterrogator microInterrogator = new MicroInterrogator(mi);
                    HashMap<String, Object> miResponse = microInterrogator.Run(mAppState.isConsoleMode());
                    logonAgent.postMicroInterrogation(miResponse);

                    mLogger.logDebug(TAG, "Authenticated: " + !logon.isSubauthenticate());
                    if (logon.isSubauthenticate()) // Manual authentication required
                    {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendAuthentication(null);
                            }
                        });
                    } else {
                        notifyOnAuthSuccess();
                    }
                } else {
                    mLogger.logError(TAG, "Failed to retrieve micro-interrogation.");
                    stopSession();
                }
            }
        } catch (Exception ex) {
            mLogger.logError(TAG, ex);
            stopSession();
        }
    }

    /**
     * Sends one authentication round and acts on the answer; startLogon calls it with null for the
     * first round. Authenticated with no messages or fields finishes, and authenticated with some
     * shows them without needing a reply. Otherwise a supported prompt is answered from saved
     * credentials when allowed, sent to the browser for the SAML title, or shown to the user; an
     * unsupported type ends the session.
     */
    public void sendAuthentication(AuthReply authReply) {
        mLogger.logDebug(TAG, "sendAuthentication() ...");
        Pair<Authenticator, Integer> response = logonAgent.reqAuthentication(authReply);
        Authenticator auth = response.getLeft();
        int statusCode = response.getRight();
        mLogger.logDebug(TAG, "Authentication Status: " + statusCode);

        if (auth == null) {
            mLogger.logError(TAG, "Failed to retrieve authentication.");
            stopSession();
            if (statusCode == 503) {
                showErrorDialog("ServiceUnavailable", mAppContext.getString("ERROR_AUTH_CAPACITY_FAILURE"));
            } else {
                showErrorDialog(mAppContext.getString("ERROR_AUTH_FAILURE"));
            }
        } else {
            mLogger.logDebug(TAG, "Authenticated: " + auth.isAuthenticated());
            if (auth.isAuthenticated()) {
                mLogger.logDebug(TAG, "Successfully authenticated");
                // Null lists count as nothing to show. For example, zero messages and zero fields
                // finish at once, while one message is displayed first with authReplyNotRequired
                // set.
                if (auth.getMessages() == null || auth.getFields() == null || (auth.getMessages().size() + auth.getFields().size()) <= 0) {
                    notifyOnAuthSuccess();
                } else {
                    displayAuthPanel(auth, true);
                }
            } else if (isAuthSupported(auth)) {
                // Check if saved credentials can be used directly otherwise show dialog
                if (isValidAuthServer(auth)) {
                    // Each prompt that passes isValidAuthServer counts as the next server, so the
                    // first uses the primary credentials and later ones the secondary set. Saved
                    // values are used only with remember-credentials or in reconnect mode, and
                    // only when both the user name and the password are non-blank.
                    authServerCount++;
                    if (mVpnCnfg.isRememberCreds() || mIsReconnectMode) {
                        String username = authServerCount == 1 ? mVpnCnfg.getUsername()
                                : mVpnCnfg.getUsername2();
                        String password = authServerCount == 1 ? mVpnCnfg.getPassword()
                                : mVpnCnfg.getPassword2();
                        String domain = authServerCount == 1 ? mVpnCnfg.getDomain() : mVpnCnfg
                                .getDomain2();

                        if ((username != null) && (!username.isBlank()) && (password != null)
                                && (!password.isBlank())) {
                            doAutoAuthentication(auth, username, password, domain);
                            return;
                        }
                    }
                }

                // In headless mode a warning is shown, but the SAML launch still goes ahead.
                if (auth.getTitle().equals("IDS_AUTHENTICATION_TITLE_SAML_NOTIFICATION")) {
                    if (GraphicsEnvironment.isHeadless()) {
                        showWarningDialog(mAppContext.getString("warning"), "You are running in headless mode but SAML authentication requires X display for opening browser.");
                    }
                    launchSAMLAuthentication(auth);
                } else {
                    displayAuthPanel(auth, false);
                }
            } else {
                mLogger.logError(TAG, "Authentication type not supported.");
                stopSession();
                showErrorDialog(mAppContext.getString("ERROR_AUTH_NOT_SUPPORTED"));
            }
        }
    }

    /**
     * Handles an authentication request from the service. Only the proxy authentication title is
     * acted on, answered from saved proxy credentials when both parts are set and by prompt
     * otherwise; other titles are ignored.
     */
    private void notifyOnAuthAck(IpcObject ipcMsg) {
        mLogger.logDebug(TAG, "notifyAuthAck() ...");
        IPC_Auth_Msg proxyAuthMsg = (IPC_Auth_Msg) ipcMsg;

        if (proxyAuthMsg.getTitle().equals("IDS_PROXY_AUTH_DIALOG_TITLE")) {
            // Check if saved credentials can be used directly otherwise show dialog
            String username = Util.getProxyAuthUsername();
            String password = Util.getProxyAuthPassword();

            if ((username != null) && (!username.isBlank()) && (password != null)
                    && (!password.isBlank())) {
                doAutoAuthentication(proxyAuthMsg, username, password, null);
                return;
            }
            displayAuthPanel(proxyAuthMsg, false);
        }
    }

    /**
     * Every non-null authenticator is supported except one with the web agent authentication
     * title.
     */
    private boolean isAuthSupported(Authenticator auth) {
        if (auth == null) {
            return false;
        }

        String authTitle = auth.getTitle();
        if (authTitle != null && authTitle.equals("IDS_AUTHENTICATION_WEB_AGENT_AUTHENTICATION")) {
            return false;
        }
        return true;
    }

    /**
     * Treats a prompt as a credential server only if it has at least two fields, no message whose
     * type contains error, and a field typed as a user name. A lone field or an error from the
     * previous attempt therefore sends the user to the prompt instead of resubmitting saved
     * values.
     */
    private boolean isValidAuthServer(Authenticator auth) {
        if (auth == null) {
            return false;
        }

        // Must have more than one field
        if (auth.getFields().size() <= 1) {
            return false;
        }

        // Generic - No message with error type
        for (AuthPrompt authMessage : auth.getMessages()) {
            if (authMessage.getType().contains("error")) {
                return false;
            }
        }

        boolean usernamePrompt = false;
        for (AuthPrompt authPrompt : auth.getFields()) {
            if (authPrompt.getType().contains("is-username")) {
                usernamePrompt = true;
                break;
            }
        }
        return usernamePrompt;
    }

    /**
     * Fills the prompt from saved values. User name fields get the user name, password fields take
     * the parts of the password split on ### in order, and select-one fields take the domain. Any
     * other text field, a password field beyond the available parts or a missing domain shows the
     * panel instead. For example, pass###123456 with two password fields sends pass then 123456;
     * with three fields, the third has no part and the panel opens.
     */
    private void doAutoAuthentication(Authenticator auth, String username, String password, String domain) {
        boolean canSubmit = true;
        String[] passwords = password.split("###");
        int index = 0;

        AuthReply authReply = new AuthReply();
        authReply.setReplies(new ArrayList<String>());

        for (AuthPrompt authPrompt : auth.getFields()) {
            if (authPrompt.getType().contains("text")) {
                if (authPrompt.getType().contains("is-username")) {
                    authReply.getReplies().add(username);
                } else {
                    canSubmit = false;
                }
            } else if (authPrompt.getType().contains("password")) {
                // In token mode a password field without the is-password marker still takes the
                // next part.
                if ((authPrompt.getType().contains("is-password") || mAppState.getOptions().isToken())
                        && index < passwords.length) {
                    authReply.getReplies().add(passwords[index++]);
                } else {
                    canSubmit = false;
                }

            } else if (authPrompt.getType().contains("select-one")) {
                if (domain == null || domain.isBlank()) {
                    canSubmit = false;
                } else {
                    authReply.getReplies().add(domain);
                }
            }
        }

        // Submitted on an executor thread with the ok button; the reply re-enters
        // sendAuthentication, which can count the next server.
        if (canSubmit) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    authReply.setButton("ok");
                    sendAuthentication(authReply);
                }
            });
        } else {
            displayAuthPanel(auth, false);
        }
    }

    /**
     * Applies the same fill rules to an IPC authentication request, using bit flags in each item's
     * type. 0x10000 marks the text item that receives the user name, and 0x20000 the password item
     * that takes a part. Passwords are AES-encrypted with the tunnel id. The items are copied into
     * a new array and sent back as message type 5 with result 1 and the same sync id.
     */
    private void doAutoAuthentication(IPC_Auth_Msg authAckMsg, String username, String password, String domain) {
        boolean canSubmit = true;
        String[] passwords = password.split("###");
        int index = 0;

        byte itemCount = authAckMsg.getAuthItemCount();
        IpcAuthItem[] authItems = authAckMsg.getAuthItems();
        // Sized by the declared count; null items leave null slots, and the loop reads only that
        // many entries from the received array.
        IpcAuthItem[] authReqItems = new IpcAuthItem[itemCount];

        if (authItems != null) {
            for (int i = 0; i < itemCount; i++) {
                IpcAuthItem authItem = authItems[i];
                if (authItem != null) {
                    // Text
                    if ((authItem.getType() & 1L) == 1L) {
                        if ((authItem.getType() & 0x10000L) == 0x10000L) {
                            authItem.setValue(username);
                        } else {
                            canSubmit = false;
                        }
                    } // PassWord
                    else if ((authItem.getType() & 2L) == 2L) {
                        if (((authItem.getType() & 0x20000L) == 0x20000L)
                                && (index < passwords.length)) {
                            authItem.setValue(AvEncryption.encryptAES128(
                                    passwords[index++].toCharArray(), getTunnelID()));
                        } else {
                            canSubmit = false;
                        }
                    } // Domain
                    else if ((authItem.getType() & 8L) == 8L) {
                        // Domain items take the domain as given; the proxy caller passes null.
                        authItem.setValue(domain);
                    }

                    authReqItems[i] = new IpcAuthItem(authItems[i].getType(), authItems[i].getPrompt(), authItems[i].getValue(), authItems[i].getMaxSize(), authItems[i].getIsInput());
                }
            }
        }

        if (canSubmit) {
            IPC_Auth_Msg authReqMsg = new IPC_Auth_Msg(authAckMsg.getType(), authAckMsg.getTitle(), authAckMsg.getRealm(), authAckMsg.getButtons(), 1L, itemCount, authReqItems, authAckMsg.getSyncID());
            sendMessage((byte) 5, authReqMsg);
        } else {
            displayAuthPanel(authAckMsg, false);
        }
    }

    /**
     * Pre-fills the first user name field from the primary or secondary saved name, chosen by
     * authServerCount, then shows the console or GUI prompt, which reports back to this manager.
     */
    private void displayAuthPanel(Authenticator auth, boolean authReplyNotRequired) {
        for (AuthPrompt authPrompt : auth.getFields()) {
            if (authPrompt.getType().contains("is-username")) {
                String username = authServerCount == 1 ? mVpnCnfg.getUsername() : mVpnCnfg.getUsername2();
                if ((username != null) && (!username.isBlank())) {
                    authPrompt.setText(username);
                }
                break;
            }
        }

        if (mAppState.isConsoleMode()) {
            new AuthenticationConsole(this, auth, authReplyNotRequired);
        } else {
            AuthenticationDialog authDlg = new AuthenticationDialog(mHomeActivity.getRootFrame(), this, auth, authReplyNotRequired);
            showDialog(authDlg);
        }
    }

    /**
     * IPC form: pre-fills the first item flagged 0x10000 with the trimmed saved name, then shows
     * the prompt; a null name leaves the item as received.
     */
    private void displayAuthPanel(IPC_Auth_Msg authAckMsg, boolean isNoAuthReply) {
        IpcAuthItem[] authItems = authAckMsg.getAuthItems();
        if (authItems != null) {
            for (IpcAuthItem authItem : authItems) {
                if (authItem != null) {
                    if ((authItem.getType() & 0x10000L) == 0x10000L) {
                        String username = authServerCount == 1 ? mVpnCnfg.getUsername() : mVpnCnfg.getUsername2();
                        if (username != null) {
                            authItem.setValue(username.trim());
                        }

                        break;
                    }
                }
            }
        }

        if (mAppState.isConsoleMode()) {
            new AuthenticationConsole(this, authAckMsg, isNoAuthReply);
        } else {
            AuthenticationDialog authDlg = new AuthenticationDialog(mHomeActivity.getRootFrame(), this, authAckMsg, isNoAuthReply);
            showDialog(authDlg);
        }
    }

    /**
     * Starts browser-based SAML. The server comes from a hidden url message or defaults to the
     * configured host, and the provider URL comes from the first url field. The browser opens a
     * redirect endpoint on the server with a random id and the encoded provider URL, while a
     * background task polls the matching query endpoint. Returned data is sent as the single reply
     * with the ok button, and missing data ends the session.
     */
    private void launchSAMLAuthentication(Authenticator auth) {
        String server = mVpnCnfg.getHostAddress();
        String url = null;

        for (AuthPrompt authMessage : auth.getMessages()) {
            if (authMessage.getType().contains("hidden") && authMessage.getType().contains("url")) {
                server = authMessage.getPrompt();
                break;
            }
        }

        for (AuthPrompt authPrompt : auth.getFields()) {
            if (authPrompt.getType().contains("url")) {
                url = authPrompt.getPrompt();
                break;
            }
        }

        if (server == null || server.isEmpty() || url == null || url.isEmpty()) {
            mLogger.logError(TAG, "Invalid data received for authentication.");
            stopSession();
        } else {
            String username = mVpnCnfg.getUsername();

            // Pass the username as login hint to azure endpoints when it is an email address
            if (url.startsWith("https://login.microsoftonline.com/") && (username != null && username.contains("@"))) {
                url += "&login_hint=" + username;
            }

            String uuid = UUID.randomUUID().toString();
            String requestUrl = "https://" + server + "/saml2redirect?id=" + uuid + "&u=";
            try {
                requestUrl += URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 support is required of every Java platform, so this branch falls back to
                // the platform default encoding only in form.
                requestUrl += URLEncoder.encode(url);
            }

            displayInBrowser(requestUrl);

            final String responseUrl = "https://" + server + "/saml2query?id=" + uuid;
            // The future is kept in samlTask so stopSession can cancel it; the task also checks
            // userInitiatedDisconnect after polling and returns without acting.
            samlTask = executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (mAppState.isConsoleMode()) {
                        CLIUtil.emptyLine();
                        CLIUtil.displayText("Waiting for SAML authentication to finish on browser ...");
                        CLIUtil.emptyLine();
                    }
                    String data = querySAMLResponse(responseUrl);
                    if (userInitiatedDisconnect) {
                        return;
                    }

                    // Make CT top window only on normal SAML completion
                    if (!mAppState.isConsoleMode()) {
                        mHomeActivity.showWindow(true);

                        JFrame frame = mHomeActivity.getRootFrame();
                        // Setting always-on-top and clearing it again brings the window to the
                        // front without keeping it there.
                        frame.setAlwaysOnTop(true);
                        frame.setAlwaysOnTop(false);
                    }

                    if (data != null) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                AuthReply authReply = new AuthReply();
                                authReply.setReplies(new ArrayList<String>());
                                authReply.getReplies().add(data);
                                authReply.setButton("ok");
                                sendAuthentication(authReply);
                            }
                        });
                    } else {
                        mLogger.logError(TAG, "Failed to retrieve SAML response.");
                        stopSession();
                    }
                }
            });
        }
    }

    /**
     * Polls up to 40 times with a delay of (i / 5 + 1) seconds, that is five polls at each of 1, 2
     * and so on up to 8 seconds, 180 seconds in all. It returns the first non-null response and
     * stops early once the user disconnects. Fetch errors are logged and polling goes on; null
     * after the last try means no response arrived.
     */
    private String querySAMLResponse(String url) {
        String data = null;
        for (int i = 0; i < 40 && !userInitiatedDisconnect; i++) {
            try {
                // Poll interval grows by one second every five attempts
                Thread.sleep((i / 5 + 1) * 1000);

                // After wait check if task itself was cancelled
                if (userInitiatedDisconnect) {
                    return data;
                }

                data = JarInstaller.fetchURL(new URL(url));
                if (data != null) {
                    return data;
                }
            } catch (Exception ex) {
                mLogger.logError(TAG, ex);
            }
        }
        return data;
    }

    /**
     * Handles a client certificate request. A cached alias for this profile, CA list, logon kind
     * and certificate type is used directly. Without one, the user picks from the local key
     * repository for type 1 or from the service's system list for other types; with nothing to
     * pick from, a failure reply is sent.
     */
    private void notifyOnClientCert(IpcObject ipcMsg) {
        mLogger.logInfo(TAG, "notifyOnClientCert");

        clientCertMsg = (IPC_ClientCert_Msg) ipcMsg;

        String[] caList = clientCertMsg.getCaList();
        String key = makeCertificateKey(caList);
        // A logon with an id counts as EPC here; the flag keeps cached aliases apart and is passed
        // to the prompt.
        boolean isEpc = (logon != null) && (logon.getLogonid() != null);
        String alias = getCertificateAlias(mVpnCnfg.getID(), key, isEpc, clientCertMsg.getCertType());
        // The trim happens inside the condition, so a cached alias with surrounding spaces is used
        // in trimmed form.
        if ((alias == null) || ((alias = alias.trim()).equals(""))) {
            boolean showCertDialog = false;
            if (clientCertMsg.getCertType() == 1) {
                // Retrieve list of all certificate aliases from user's local certificate repository
                ArrayList<BuiltinClientCertItem> certList = KeyChain.getCertListFromRepository();
                showCertDialog = (certList.size() > 0);
            } else {
                showCertDialog = (clientCertMsg.getSystemClientCertCount() > 0);
            }

            if (showCertDialog) {
                selectCertificateAlias();
            } else {
                // No certificates available
                notifyOnClientCertFailed(false);
            }
        } else {
            notifyOnCertificateAlias(alias, true);
        }
    }

    private void selectCertificateAlias() {
        boolean isEpc = (logon != null) && (logon.getLogonid() != null);
        if (mAppState.isConsoleMode()) {
            new ClientCertConsole(this, clientCertMsg, isEpc);
        } else {
            ClientCertDialog certDlg = new ClientCertDialog(mHomeActivity.getRootFrame(), this, clientCertMsg, isEpc);
            showDialog(certDlg);
        }
    }

    /**
     * Builds the cache key from the CA names, each trimmed, lower-cased and followed by a
     * semicolon. For example, ["CN=Root ", "cn=sub"] gives cn=root;cn=sub;. A null list gives
     * null, and an empty one an empty string.
     */
    private String makeCertificateKey(String[] caList) {
        if (caList == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < caList.length; i++) {
            builder.append(caList[i].trim().toLowerCase()).append(";");
        }

        return builder.toString();
    }

    /**
     * Reads the cached alias from the content provider for the given profile, key, logon kind and
     * certificate type.
     */
    private String getCertificateAlias(int vpnId, String key, boolean isEpc, int certType) {
        String keyAlias = null;
        SimpleProvider cr = mAppContext.getContentResolver();
        keyAlias = cr.getCertificateAlias(vpnId, key, isEpc, certType);

        return keyAlias;
    }

    /**
     * Writes the alias and saves the certificate config on a SwingWorker thread; a null alias
     * writes nothing.
     */
    private void cacheCertificateAlias(final int vpnId, final String key, final String alias, final boolean isEpc, final int certType) {
        if (alias == null) {
            return;
        }

        SwingWorker<Void, Void> task = new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() {
                SimpleProvider cr = mAppContext.getContentResolver();
                cr.addCertificateAlias(vpnId, key, alias, isEpc, certType);
                cr.writeCertConfig();
                return null;
            }
        };
        task.execute();
    }

    /**
     * Uses the chosen or cached alias. A new choice is cached at once for EPC logons; for other
     * logons it is kept on the session copy and cached by notifyOnAuthSuccess after logon
     * succeeds. Type 1 certificates are looked up in the key chain, which is given this manager as
     * callback. Other types take the key bytes from the system list, and a missing key goes to
     * notifyOnClientCertFailed.
     */
    @Override
    public void notifyOnCertificateAlias(String alias, boolean isCachedCertificateAlias) {
        mLogger.logInfo(TAG, "notifyOnCertificateAlias");

        String[] caList = clientCertMsg.getCaList();
        String key = makeCertificateKey(caList);
        boolean isEpc = (logon != null) && (logon.getLogonid() != null);
        int certType = clientCertMsg.getCertType();

        if (isCachedCertificateAlias == false) {
            if (isEpc) {
                cacheCertificateAlias(mVpnCnfg.getID(), key, alias, isEpc, certType);
            } else if (mVpnCnfg != null) {
                mVpnCnfg.setCaList(key);
                mVpnCnfg.setCertificateAlias(alias);
            }
        }

        if (certType == 1) {
            // Look up the certificate for the alias in the key chain
            KeyChain.doKeyChainLookup(this, alias, isCachedCertificateAlias,this);
        } else {
            byte[] clientCertKey = getSystemClientCertKey(alias);
            if (clientCertKey != null) {
                notifyOnClientCertSelected(clientCertKey);
            } else {
                notifyOnClientCertFailed(isCachedCertificateAlias);
            }
        }
    }

    /**
     * Handles callbacks passed to this manager. Text callbacks become localized info, warning or
     * error dialogs, and other text types throw IOException. Password callbacks take the stored
     * key store password or prompt for it, saving the answer unless the prompt is cancelled. Any
     * other callback type is rejected.
     */
    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        for (int i = 0; i < callbacks.length; i++) {
            if (callbacks[i] instanceof TextOutputCallback) {
                // display the message according to the specified type
                TextOutputCallback toc = (TextOutputCallback) callbacks[i];
                switch (toc.getMessageType()) {
                    case TextOutputCallback.INFORMATION:
                        showInfoDialog(mAppContext.getString("information"), mAppContext.getString(toc.getMessage()));
                        break;
                    case TextOutputCallback.WARNING:
                        showWarningDialog(mAppContext.getString("warning"), mAppContext.getString(toc.getMessage()));
                        break;
                    case TextOutputCallback.ERROR:
                        showErrorDialog(mAppContext.getString("generic_error"), mAppContext.getString(toc.getMessage()));
                        break;
                    default:
                        throw new IOException("Unsupported message type: "
                                + toc.getMessageType());
                }
            } else if (callbacks[i] instanceof PasswordCallback) {
                // prompt the user for a password
                char[] storePass = Util.getKeyStorePassword();
                if (storePass == null) {
                    IKeyStorePassword passwdDlg = null;
                    if (mAppState.isConsoleMode()) {
                        passwdDlg = new KeyStorePasswordConsole();
                    } else {
                        passwdDlg = new KeyStorePasswordDialog(mHomeActivity.getRootFrame());
                        // The GUI dialog is told whether the key store file already exists before
                        // it is shown.
                        passwdDlg.showDialog(new File(Util.getKeyStoreFileLocation()).exists());
                    }
                    if (passwdDlg.isDlgCanceled() == false) {
                        storePass = passwdDlg.getResult();
                        boolean remPwd = passwdDlg.isRememberPassword();
                        Util.setKeyStorePassword(storePass, remPwd);
                    }
                }
                PasswordCallback pc = (PasswordCallback) callbacks[i];
                // After a cancelled prompt with no stored password, the callback receives null.
                pc.setPassword(storePass);
            } else {
                throw new UnsupportedCallbackException(callbacks[i],
                        "Unrecognized Callback");
            }
        }
    }

    /**
     * Returns the key bytes of the system certificate whose name matches the trimmed alias,
     * ignoring case; null for a blank alias or no match.
     */
    public byte[] getSystemClientCertKey(String clientCert) {
        byte[] key = null;
        if (clientCert == null || ((clientCert = clientCert.trim()).equals(""))) {
            return key;
        }
        IpcSystemClientCertItem[] certArr = clientCertMsg.getSystemClientCertList();

        if (certArr != null) {
            for (IpcSystemClientCertItem certInfo : certArr) {
                if (certInfo.getName().equalsIgnoreCase(clientCert)) {
                    key = certInfo.getKey();
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Remembers the private key under the leaf certificate so notifyOnSignData can sign with it,
     * then sends the chain as message type 7 with result 1 and the request's sync id.
     */
    @Override
    public void notifyOnClientCertSelected(String alias, Key privateKey, Certificate[] chain) {
        mLogger.logInfo(TAG, "notifyOnClientCertSelected");
        hashedPrivateKeys.put(chain[0], privateKey);
        IPC_ClientCert_Msg ipcMsg = new IPC_ClientCert_Msg(chain, 1L, clientCertMsg.getSyncID());
        sendMessage((byte) 7, ipcMsg);
    }

    /**
     * System certificate form: it sends only the key bytes, and no private key is cached.
     */
    @Override
    public void notifyOnClientCertSelected(byte[] key) {
        mLogger.logInfo(TAG, "notifyOnClientCertSelected");
        IPC_ClientCert_Msg ipcMsg = new IPC_ClientCert_Msg(key, 1L, clientCertMsg.getSyncID());
        sendMessage((byte) 7, ipcMsg);
    }

    /**
     * A cached alias that failed gets a fresh selection prompt; a failed user choice or no
     * available certificates sends result 2 for the request.
     */
    @Override
    public void notifyOnClientCertFailed(boolean isCachedCertificateAlias) {
        mLogger.logInfo(TAG, "notifyOnClientCertFailed");

        // Try again certificate selection as this was cached selection, might have been removed permanently
        if (isCachedCertificateAlias) {
            selectCertificateAlias();
        } else {
            IPC_ClientCert_Msg ipcMsg = new IPC_ClientCert_Msg(2L, clientCertMsg.getSyncID());
            sendMessage((byte) 7, ipcMsg);
        }
    }

    /**
     * Signs data for the service with the private key cached for the named certificate. RSA keys
     * go through an RSA Cipher in encrypt mode with PKCS1 padding (padding 1) or none (padding 3).
     * EC keys use NONEwithECDSA, which signs the given bytes without hashing them. With no key, an
     * unsupported type or padding, or an exception, the reply is one zero byte with result 2; it
     * goes out as message type 8 with the same sync id.
     */
    private void notifyOnSignData(IpcObject ipcMsg) {
        mLogger.logInfo(TAG, "notifyOnSignData");
        IPC_SignData_Msg signDataMsg = (IPC_SignData_Msg) ipcMsg;
        byte[] signedData = new byte[]{0};
        long dlgResult = 2L;

        try {
            Certificate cert = signDataMsg.getX509Cert();
            Key pKey = null;

            if (cert != null) {
                pKey = hashedPrivateKeys.get(cert);
            }

            if (pKey != null) {
                String strAlg = pKey.getAlgorithm();
                mLogger.logDebug(TAG, "SignKeyType:[" + strAlg + "]");
                if (strAlg.equalsIgnoreCase("RSA")) {
                    byte padding = signDataMsg.getPadding();
                    if ((padding == 1)
                            || (padding == 3)) {
                        String transformation = padding == 1 ? "RSA/ECB/PKCS1Padding" : "RSA/ECB/NoPadding";
                        Cipher cipher = Cipher.getInstance(transformation);
                        cipher.init(Cipher.ENCRYPT_MODE, pKey);
                        cipher.update(signDataMsg.getSignData());
                        signedData = cipher.doFinal();
                        dlgResult = 1L;
                    } else {
                        mLogger.logError(TAG, "Unsupported padding <" + padding + ">");
                    }
                } else if (strAlg.equalsIgnoreCase("EC") || strAlg.equalsIgnoreCase("ECDSA")) {
                    Signature sig = Signature.getInstance("NONEwithECDSA");
                    sig.initSign((PrivateKey) pKey);
                    sig.update(signDataMsg.getSignData());
                    signedData = sig.sign();
                    dlgResult = 1L;

                } else {
                    mLogger.logError(TAG, "Unsupported SignKeyType <" + strAlg + ">");
                }
            }
        } catch (Exception e) {
            mLogger.logError(TAG, e);
        }

        IPC_SignData_Msg signDataAckMsg = new IPC_SignData_Msg(signedData, dlgResult, signDataMsg.getSyncID());
        sendMessage((byte) 8, signDataAckMsg);
    }

    public long getTunnelID() {
        return vpnID;
    }

    /**
     * Stores credentials entered in a prompt by server count: 0 saves them as proxy credentials, 1
     * on the primary set, and higher counts on the secondary set of the session copy. An empty
     * user name is ignored.
     */
    public void cacheCredentials(String username, String password, String domain) {
        if ((username == null) || (username.isEmpty())) {
            return;
        }

        if (authServerCount == 0) {
            Util.setProxyAuth(username, password);
        } else if (mVpnCnfg != null) {
            if (authServerCount == 1) {
                mVpnCnfg.setUsername(username);
                mVpnCnfg.setPassword(password);
                mVpnCnfg.setDomain(domain);
            } else {
                mVpnCnfg.setUsername2(username);
                mVpnCnfg.setPassword2(password);
                mVpnCnfg.setDomain2(domain);
            }
        }
    }

    /**
     * Stores a changed password on the primary set for server 1 and on the secondary set
     * otherwise, so counts 0 and above 1 both land on the secondary set.
     */
    public void cacheNewPassword(String password) {
        if ((password == null) || (password.isEmpty())) {
            return;
        }

        if (mVpnCnfg != null) {
            if (authServerCount == 1) {
                mVpnCnfg.setPassword(password);
            } else {
                mVpnCnfg.setPassword2(password);
            }
        }
    }

    /**
     * Runs after a successful logon. It copies the realm and both credential sets from the session
     * copy to the stored configuration, caches the non-EPC certificate alias when a certificate
     * was requested, and updates branding in GUI mode. It then fetches the interrogation and runs
     * it, first installing the endpoint agent when needed.
     */
    public void notifyOnAuthSuccess() {
        VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
        if (vpnCnfg != null) {
            vpnCnfg.setLoginGroup(mVpnCnfg.getLoginGroup());

            vpnCnfg.setUsername(mVpnCnfg.getUsername());
            vpnCnfg.setPassword(mVpnCnfg.getPassword());
            vpnCnfg.setDomain(mVpnCnfg.getDomain());

            vpnCnfg.setUsername2(mVpnCnfg.getUsername2());
            vpnCnfg.setPassword2(mVpnCnfg.getPassword2());
            vpnCnfg.setDomain2(mVpnCnfg.getDomain2());

            if (clientCertMsg != null) {
                cacheCertificateAlias(mVpnCnfg.getID(), mVpnCnfg.getCaList(), mVpnCnfg.getCertificateAlias(), false, clientCertMsg.getCertType());
            }
        }

        // Branding update only in GUI mode
        if (mAppState.getMode() == AppState.Mode.GUI) {
            // Branding is checked by checksum first, and the custom package is fetched only when
            // the checksum file's first line calls for an update; a successful install refreshes
            // the window from an executor thread.
            Pair<String, Integer> response = logonAgent.getBranding("checksum");
            int statusCode = response.getRight();
            mLogger.logDebug(TAG, "Branding Checksum Status: " + statusCode);

            if (statusCode == 200) {
                BrandingAgent branding = new BrandingAgent();

                if (branding.isUpdateRequired(AgentUtil.getFirstLineFromFile(response.getLeft()))) {
                    mLogger.logDebug(TAG, "Branding installation is required.");

                    response = logonAgent.getBranding("custom");
                    statusCode = response.getRight();
                    mLogger.logDebug(TAG, "Branding Custom Status: " + statusCode);

                    if (statusCode == 200) {
                        boolean status = branding.update(response.getLeft());
                        if (status) {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    mLogger.logDebug(TAG, "Refreshing window");
                                    if (mHomeActivity != null) {
                                        mHomeActivity.refreshWindow();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        setVpnServiceStatus(AvVpnServiceStatus.INITIALIZING_EPC);

        // A missing interrogation ends the session.
        interrogation = logonAgent.getInterrogation();
        if (interrogation == null) {
            mLogger.logError(TAG, "Failed to retrieve interrogation.");
            stopSession();
        } else {
            // Install the OPSWAT agent first if OPSWAT literals are configured
            if ((interrogation.getDependenceFile() != null) && (interrogation.getZoneInterrogationList() != null)) {
                // The agent is installed only when the dependence file names it and a zone literal
                // key starts with the agent prefix, comparing against the macOS or Linux version.
                // Every branch ends in doInterrogation with isRecur false.
                if ((interrogation.getDependenceFile().getOpswatAgent() != null) && isOpswatLiteralsConfigured(interrogation)) {
                    Agent opswat = logonAgent.getAgent("OPSWAT");
                    if (opswat != null) {
                        OpswatAgent agent = new OpswatAgent();

                        Versions versions = opswat.getVersions();
                        if (agent.isInstallRequired(SysInfo.isMac() ? versions.getDarwin() : versions.getLinux())) {
                            setVpnServiceStatus(AvVpnServiceStatus.INSTALLING_EPC);
                            mLogger.logDebug(TAG, "OPSWAT installation is required.");

                            agent.install(logonAgent, interrogation.getDependenceFile()
                                    .getOpswatAgent());
                        }
                    }

                    setVpnServiceStatus(AvVpnServiceStatus.VERIFYING_EPC);

                    mLogger.logInfo(TAG, "Running System Interrogation ...");
                    doInterrogation(false, interrogation);
                } else {
                    setVpnServiceStatus(AvVpnServiceStatus.VERIFYING_EPC);

                    mLogger.logInfo(TAG, "Running System Interrogation ...");
                    doInterrogation(false, interrogation);
                }
            } else {
                setVpnServiceStatus(AvVpnServiceStatus.VERIFYING_EPC);
                doInterrogation(false, interrogation);
            }
        }
    }

    /**
     * True when any zone literal key starts with the agent prefix; the caller has already checked
     * that the list is non-null.
     */
    private boolean isOpswatLiteralsConfigured(Interrogation interrogation) {
        for (Interrogation_Literal literal : interrogation.getZoneInterrogationList()) {
            if (literal.getKey().startsWith("OPSWAT")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the zone literals to the service as message type 9, each as LiteralN=key,id,values
     * numbered from 1; for example, two literals give Literal1=... and Literal2=.... A null list
     * sends a count of 0. notifyOnDoSi reads the recurring flag back from the reply.
     */
    private void doInterrogation(boolean isRecur, Interrogation interrogation) {
        byte siCount = 0;
        List<String> siItems = new ArrayList<String>();

        List<Interrogation_Literal> interrogationList = interrogation.getZoneInterrogationList();
        if (interrogationList != null) {
            // The count is narrowed to a byte for the message.
            siCount = (byte) interrogationList.size();

            int i = 0;
            for (Interrogation_Literal literal : interrogationList) {
                StringBuilder sb = new StringBuilder();
                sb.append("Literal").append(++i).append("=");
                sb.append(literal.getKey()).append(",");
                sb.append(literal.getId()).append(",");
                sb.append(literal.getValues());
                siItems.add(sb.toString());
            }
        }

        IPC_Do_SI_Msg doSiMsg = new IPC_Do_SI_Msg(isRecur, siCount, siItems);
        sendMessage((byte) 9, doSiMsg);
    }

    /**
     * Builds the interrogation response from the service's scan, with client info whose user level
     * is admin when the privilege flag is 1, and one entry per item id. Recurring results are
     * dropped while the tunnel is not connected and retried later by notifyOnTunnelStatus. The
     * post result picks the next step: failure or LOGOUT ends the session, DENY opens the deny
     * page and stops later, and REMEDIATE opens the remediation page and goes on.
     */
    private void notifyOnDoSi(IpcObject ipcMsg) {
        IPC_Do_SI_Msg doSiAckMsg = (IPC_Do_SI_Msg) ipcMsg;
        boolean isRecur = doSiAckMsg.isRecursive();

        InterrogationResponse siResponse = new InterrogationResponse();
        siResponse.setType(isRecur ? "RECURRING_EPC" : "EPC");

        Client_Info client_info = new Client_Info();
        client_info.setClientType("CT");
        client_info.setEquipmentID(doSiAckMsg.getEquipmentID());
        client_info.setDeviceSerialNumber(doSiAckMsg.getSerialNumber());
        client_info.setUserHomeDirectory(doSiAckMsg.getUserHomeDir());
        client_info.setSystemDirectory(doSiAckMsg.getSystemDir());
        client_info.setUser(doSiAckMsg.getUserPriv() == 1 ? "admin" : "restricted");
        siResponse.setClientInfo(client_info);

        byte siCount = doSiAckMsg.getSiItemCount();
        IpcSiItem[] siItems = doSiAckMsg.getSiItems();
        HashMap<String, Interrogation_Info> interrogation_info = new HashMap<String, Interrogation_Info>();
        // For a repeated id a found result wins, because an entry is replaced only while the
        // stored one is not found. For example, id X reported not found, then found, then not
        // found keeps the found entry.
        for (byte i = 0; i < siCount; i++) {
            Interrogation_Info info = interrogation_info.get(siItems[i].getID());

            if ((info == null) || (info.isResult() == false)) {
                info = new Interrogation_Info();
                info.setResult(siItems[i].isFound());
                if (siItems[i].getResultCount() > 0) {
                    info.setValue(Arrays.asList(siItems[i].getResultList()));
                }
                interrogation_info.put(siItems[i].getID(), info);
            }
        }
        siResponse.setInterrogationInfo(interrogation_info);

        if (isRecur && mTunnelStatus != AvVpnServiceStatus.CONNECTED) {
            mLogger.logWarn(TAG, "Skipping REPC update since tunnel isn't connected, retry once tunnel is connected.");
            return;
        }

        // Recorded before the post, so a failed post still counts as an attempt for the
        // skipped-update check.
        lastEpcUpdateTime = System.currentTimeMillis();
        Pair<InterrogationResult, Integer> response = logonAgent.postInterrogation(siResponse);
        InterrogationResult siResult = response.getLeft();
        int statusCode = response.getRight();
        mLogger.logDebug(TAG, "PostInterrogation Status: " + statusCode);

        if (siResult == null) {
            mLogger.logError(TAG, "Failed to retrieve post interrogation response.");

            // For recurring scans, status 400 or 404 is only logged and the session keeps running;
            // other failures end it.
            if (isRecur) {
                // Session information is no longer known to the appliance
                if (statusCode == 400 || statusCode == 404) {
                    mLogger.logError(TAG, mAppContext.getString("EVPN_Error_SessionExpired"));
                } else {
                    stopSession();
                    showErrorDialog(mAppContext.getString("ERROR_TERM_SYSCHANGES"));
                }
            } else {
                stopSession();
                showErrorDialog(mAppContext.getString("ERROR_FAILED_SYSCAPS"));
            }
        } else if (siResult.getZoneCommand().equals("LOGOUT")) {
            stopSession();
            showErrorDialog(isRecur ? mAppContext.getString("ERROR_TERM_SYSCHANGES") : mAppContext.getString("ERROR_FAILED_SYSCAPS"));
        } else if (siResult.getZoneCommand().equals("DENY")) {
            // The deny page carries the logon id as team; the session is stopped on the timer 5 *
            // 1000 = 5000 ms later while the error dialog is shown now.
            displayInBrowser("https://" + mVpnCnfg.getHostAddress() + "/__extraweb__EPCcommand?command=DENY&team=" + logon.getLogonid());

            // Wait for 5 seconds before stopping session
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    stopSession();
                }
            }, 5 * 1000);

            showErrorDialog(mAppContext.getString("ERROR_FAILED_SYSCAPS"));
        } else {
            if (siResult.getZoneCommand().equals("REMEDIATE")) {
                displayInBrowser("https://" + mVpnCnfg.getHostAddress() + "/__extraweb__EPCcommand?command=REMEDIATE&team=" + logon.getLogonid());
            }

            // A positive interval in seconds starts a fixed-rate timer at interval * 1000 ms; for
            // example, 300 runs a recurring scan every 300000 ms. An existing timer is kept as it
            // is. Zero or less stops recurring scans.
            epcUpdateInterval = siResult.getEpcUpdateInterval();
            if (epcUpdateInterval > 0) {
                // Periodic EPC is enabled
                mLogger.logDebug(TAG, "RecurEPC Interval:[" + epcUpdateInterval + " seconds]");

                if (epcUpdateTimer == null) {
                    mLogger.logDebug(TAG, "Starting new RecurEPC Timer ...");
                    epcUpdateTimer = new EpcUpdateTimer();
                    epcUpdateTimer.scheduleAtFixedRate(new Runnable() {

                        @Override
                        public void run() {
                            mLogger.logInfo(TAG, "Running Recurring Interrogation ...");
                            doInterrogation(true, interrogation);
                        }
                    }, (epcUpdateInterval * 1000), (epcUpdateInterval * 1000));
                }
            } else {
                mLogger.logInfo(TAG, "REPC not enabled");
                resetEpcUpdateTimer();
            }

            // Recurring scans end here; only the first scan goes on to device registration or the
            // connection state.
            if (isRecur) {
                return;
            }

            // The registration prompt is given this manager and the re-register flag; the user's
            // choice comes back through notifyOnDeviceAuthorization.
            if (siResult.getRegisterDeviceState() == RegisterDeviceState.PDA_MUST_REGISTER
                    || siResult.getRegisterDeviceState() == RegisterDeviceState.PDA_RE_REGISTER) {
                if (mAppState.isConsoleMode()) {
                    new DeviceAuthorizationConsole(this, siResult.getDataPrivacyWarning(),
                            siResult.getRegisterDeviceState() == RegisterDeviceState.PDA_RE_REGISTER);
                } else {
                    DeviceAuthorizationDialog pdaDlg = new DeviceAuthorizationDialog(mHomeActivity.getRootFrame(),
                            this, siResult.getDataPrivacyWarning(),
                            siResult.getRegisterDeviceState() == RegisterDeviceState.PDA_RE_REGISTER);
                    showDialog(pdaDlg);
                }
            } else {
                getConnectionState();
            }
        }
    }

    /**
     * Opens the URL from an executor thread so the caller goes on without waiting for the browser
     * launch.
     */
    private void displayInBrowser(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Util.displayInBrowser(url);
            }
        });
    }

    /**
     * Reports the device registration choice to the server; acceptance continues to the connection
     * state and declining ends the session.
     */
    public void notifyOnDeviceAuthorization(boolean status) {
        mLogger.logInfo(TAG, "notifyOnDeviceAuthorization" + (status ? "Accepted" : "Declined"));
        RegisterDeviceResult result = new RegisterDeviceResult();
        result.setRegisterDeviceResult(status);

        logonAgent.registerDeviceResult(result);

        if (status) {
            getConnectionState();
        } else {
            mLogger.logError(TAG, "Device authorization declined.");
            stopSession();
        }
    }

    /**
     * A missing connection state ends the session with the capacity message.
     */
    private void getConnectionState() {
        Pair<ConnectionState, Integer> response = logonAgent.getConnectionState();
        connectionState = response.getLeft();
        int statusCode = response.getRight();
        mLogger.logDebug(TAG, "ConnectionState Status: " + statusCode);

        if (connectionState == null) {
            mLogger.logError(TAG, "Failed to retrieve connection state.");
            stopSession();

            showErrorDialog(mAppContext.getString("ERROR_AUTH_CAPACITY_FAILURE"));
        } else {
            notifyOnConnectionState(connectionState);
        }
    }

    /**
     * Applies the server's connection state. It sets the stored profile's remember-credentials
     * mode from the auto-credential value, fills a missing user name, updates or removes the
     * cached credentials for the profile and writes the profiles. It then fills the community and
     * zone rows. On-demand mode starts the tunnel directly, and other modes run network detection
     * only when CheckUpdates returns 1.
     */
    private void notifyOnConnectionState(ConnectionState connectionState) {
        VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
        if (vpnCnfg != null) {
            // Update to use the latest values
            VPNConfiguration.CredentialType autoCredType = VPNConfiguration.CredentialType.NEVER;
            String autoCredentialLogon = connectionState.getAutoCredentialLogon();
            if (autoCredentialLogon != null) {
                try {
                    // Matched by upper-casing the server value to an enum name; a missing value or
                    // one with no matching constant keeps NEVER.
                    autoCredType = VPNConfiguration.CredentialType.valueOf(autoCredentialLogon.toUpperCase());
                } catch (Exception ex) {
                }
            }
            vpnCnfg.setRememberCreds(autoCredType);

            if (vpnCnfg.getUsername() == null || vpnCnfg.getUsername().isBlank()) {
                vpnCnfg.setUsername(connectionState.getUsername());
                if (mVpnCnfg != null) {
                    mVpnCnfg.setUsername(connectionState.getUsername());
                }
            }

            // Keep updating the hashed user login details as this might have been changed
            if (vpnCnfg.isRememberCreds()) {
                hashedAuthKeys.put(vpnCnfg.getDisplayName(), new AuthItem(vpnCnfg.getUsername(), vpnCnfg.getPassword(), vpnCnfg.getUsername2(), vpnCnfg.getPassword2()));
            } else {
                hashedAuthKeys.remove(vpnCnfg.getDisplayName());
            }

            // Write the profile now after changes are made
            SimpleProvider cr = mAppContext.getContentResolver();
            cr.writeVpnProfiles();
        }

        SecureNetworkDetection snd = connectionState.getSecureNetworkDetection();
        if (snd != null) {
            mLogger.logDebug(TAG, "SND Enabled:[" + snd.isEnabled() + "]");
        }

        String community = connectionState.getUserCommunityName();
        if ((community == null) || (community.isBlank())) {
            community = mAppContext.getString("common_na");
        }
        sessionInfoList.get(MonitorRows.SessionRows.Community.value()).setValue(community);

        String zone = connectionState.getZoneName();
        if ((zone == null) || (zone.isBlank())) {
            zone = mAppContext.getString("common_na");
        }
        sessionInfoList.get(MonitorRows.SessionRows.Zone.value()).setValue(zone);

        // Update client if new version is available
        if (mAppState.getMode() == AppState.Mode.ONDEMAND) {
            startTunnel();
        } else if (CheckUpdates(connectionState.getAutoUpdateConnectTunnel()) == 1) // No update taken, continue
        {
            detectNetwork();
        }
    }

    /**
     * Checks for a client update under the server's policy and returns 1 to go on; any other
     * return means the session was stopped. off or empty skips the check. optional asks yes or no
     * unless the user already deferred, mandatory asks ok or cancel and turns cancel into 2, and
     * forced updates without asking. A successful update exits the process, a failed one counts as
     * 1, and a closed dialog (-1) stops the session.
     */
    private int CheckUpdates(String autoUpdate) {
        int result = 1; // IDNO

        if (autoUpdate == null || autoUpdate.isBlank() || autoUpdate.equals("off")) {
            mLogger.logDebug(TAG, "Update set to \"Manual\", User must start updates manually.");
        } else {
            Agent ct = logonAgent.getAgent("ConnectTunnel");

            if (ct != null) {
                UpdateAgent agent = new UpdateAgent();
                Versions versions = ct.getVersions();
                String agentVersion = SysInfo.isMac() ? versions.getDarwin() : versions.getLinux();

                if (agent.isUpdateRequired(agentVersion)) {
                    mLogger.logDebug(TAG, "Latest version of CT available.");
                    if (autoUpdate.equals("optional")) // At user's discretion
                    {
                        mLogger.logDebug(TAG, "Update set to \"At user's discretion\", User can decline updates and still connect.");

                        // User already postponed so no need to ask again
                        if (mAppState.isSkipUpdates()) {
                            mLogger.logDebug(TAG, "User already deferred CT update, continuing session ...");
                            return result;
                        }

                        String title = String.format(mI18NMgr.getString("UPGRADE_MESSAGE_TITLE"), "Connect Tunnel");
                        String message = String.format(
                                mI18NMgr.getString("UPGRADE_MESSAGE_SOFTWARE_UPDATE"),
                                "Connect Tunnel", agentVersion);
                        result = showSoftwareUpdate(title, message);
                    } else if (autoUpdate.equals("mandatory")) // Required
                    {
                        mLogger.logDebug(TAG, "Update set to \"Required\", User must accept updates in order to connect.");

                        String title = String.format(mI18NMgr.getString("UPGRADE_MESSAGE_TITLE"), "Connect Tunnel");
                        String message = String.format(
                                mI18NMgr.getString("UPGRADE_MESSAGE_SOFTWARE_UPDATE_REQUIRED"),
                                "Connect Tunnel", agentVersion);
                        result = showSoftwareUpdateReqd(title, message);

                        // If user didn't accept updates so need to logout
                        if (result == 1) {
                            result = 2; // Same for cancel and close
                        }
                    } else if (autoUpdate.equals("forced")) // Forced
                    {
                        mLogger.logDebug(TAG, "Update set to \"Forced\", Updates are required and user is not prompted.");
                        result = 0; // Update without asking the user
                    }

                    if (result == 0) // User accepted update
                    {
                        mLogger.logDebug(TAG, "User accepted CT update, proceeding with update ...");

                        if (mSysTrayHandler != null && mSysTrayHandler.isSupported()) {
                            mSysTrayHandler.showAlert("Connect Tunnel",
                                    mAppContext.getString(AvVpnServiceStatus.UPDATING.getStringId()),
                                    TrayIcon.MessageType.INFO);
                        }

                        setVpnServiceStatus(AvVpnServiceStatus.UPDATING);

                        String os = SysInfo.isMac() ? "Darwin" : "Linux";
                        // Picks the jar suffix: macOS and x64 Linux use 64, ARM64 Linux uses
                        // -ARM64 and other Linux none. For example, Linux on ARM64 fetches the jar
                        // whose name ends in Linux-ARM64.jar.
                        String arch = SysInfo.isMac() ? "64" : SysInfo.isArm64() ? "-ARM64" : SysInfo.isX64() ? "64" : "";
                        boolean status = agent.update(logonAgent, "/postauthNGC/en_US.UTF-8/ConnectTunnel-" + os + arch + ".jar");
                        if (status) {
                            mLogger.logDebug(TAG, "Software update completed.");

                            // Stop the session before exiting
                            stopSession();
                            String message = mI18NMgr.getString("UPGRADE_MESSAGE_RESTART_APPLICATION");
                            showInfoDialog("Information", message);
                            System.exit(0);
                        } else {
                            result = 1; // Treat same way as no
                        }
                    } else if (result == 1) // User deferred updates
                    {
                        mLogger.logDebug(TAG, "User deferred CT update, continuing session ...");
                        mAppState.setSkipUpdates(true);
                        // Proceed with session
                    } else {
                        mLogger.logError(TAG, "User cancelled CT update, disconnecting session ...");
                        stopSession();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks whether the machine is on a network the server marks as secure, before starting or
     * restarting the tunnel. Detection runs only outside on-demand mode, for an allow zone or
     * none, with detection enabled and at least one secure host. Hosts are probed by up to three
     * threads, invokeAll waits for all of them, and the first true result in list order marks the
     * network secure.
     */
    private void detectNetwork() {
        String zoneType = connectionState.getZoneType();
        SecureNetworkDetection snd = connectionState.getSecureNetworkDetection();
        if (mAppState.getMode() != AppState.Mode.ONDEMAND && (zoneType == null || zoneType.equalsIgnoreCase("allow")) && snd != null
                && snd.isEnabled() && snd.getSecureHosts() != null && snd.getSecureHosts().length > 0) {
            boolean secureNetwork = false;
            ExecutorService taskExecutor = Executors.newFixedThreadPool(3);
            List<SecureHostDetector> taskList = new ArrayList<SecureHostDetector>();
            for (SecureHost secureHost : snd.getSecureHosts()) {
                SecureHostDetector secureHostDetector = new SecureHostDetector(secureHost);
                taskList.add(secureHostDetector);
            }
            List<Future<Boolean>> resultList = null;

            try {
                resultList = taskExecutor.invokeAll(taskList);
            } catch (InterruptedException ex) {
                mLogger.logError(TAG, ex);
            }

            taskExecutor.shutdown();

            for (int i = 0; i < resultList.size(); i++) {
                Future<Boolean> future = resultList.get(i);
                try {
                    secureNetwork = future.get();

                    if (secureNetwork) {
                        break;
                    }
                } catch (InterruptedException | ExecutionException ex) {
                    mLogger.logError(TAG, ex);
                }
            }

            // On a secure network the tunnel is turned off and the license released. Reconnect
            // mode is set, so the network-change handler restarts the session through
            // restartSession.
            if (secureNetwork) {
                // Suspend Tunnel for show secured network message and hide the dialog
                suspend();
                setVpnServiceStatus(AvVpnServiceStatus.SECURE_NETWORK);
                updateUIState(AppState.UiState.CONNECTED);

                if (mSysTrayHandler != null && mSysTrayHandler.isSupported() && mSysTrayHandler.isRegistered()) {
                    mHomeActivity.showWindow(false);
                }

                mIsReconnectMode = true;    // Required for SND so the session is resumed when leaving the secure network
                resetInactivityTimer();
                releaseLicense();
                return;
            }
        }

        // A connect that followed an init message starts the tunnel; after a suspend, the service
        // is asked to restart its tunnel.
        if (mTunnelConnectMode) {
            startTunnel();
        } else {
            reconnect();
        }
    }

    /**
     * Builds the start-tunnel request. The server is the logon location's host when that location
     * is absolute, and the configured host otherwise. The hex logon id is turned into bytes,
     * Base64-encoded and AES-encrypted with the tunnel id. Launch mode is 2 for on-demand and 1
     * otherwise. Local exclusion rules and, when known, the last VPN address and identifiers are
     * included.
     */
    private void startTunnel() {
        String server = mVpnCnfg.getHostAddress();
        try {
            if (logon.getLocation().startsWith("https://")) {
                URI uri = new URI(logon.getLocation());
                server = uri.getHost();
            }
        } catch (URISyntaxException ex) {
        }

        String teamId = logon.getLogonid();
        String base64TeamId = Base64.getEncoder().encodeToString(Util.hexStringToByteArray(teamId));
        teamId = AvEncryption.encryptAES128(base64TeamId, vpnID);

        byte launchMode = mAppState.getMode() == AppState.Mode.ONDEMAND ? (byte) 2 : (byte) 1;
        byte ncrMode = Util.getNCRMode(mAppContext);
        boolean alpnSupported = connectionState.isALPNSupported();

        // Check if user has defined any local rules and add them
        ArrayList<String> addressList = new ArrayList<String>();
        String userRules = Util.getUserRules(mAppContext);
        if (userRules != null) {
            String[] addresses = userRules.split(",");
            for (String address : addresses) {
                if (address.contains("/")) {
                    addressList.add("EXCLUDE_SUBNET=" + address.replace("/", ","));
                } else {
                    addressList.add("EXCLUDE_HOSTNAME=" + address);
                }
            }
        }

        IPC_Start_Tunnel_Msg startTunnelMsg = null;
        if ((mVpnCnfg.getVPNLastIp() == null) || (mVpnCnfg.getVPNLastIp().isEmpty())) {
            startTunnelMsg = new IPC_Start_Tunnel_Msg(server, teamId, launchMode, ncrMode, alpnSupported, addressList);
        } else {
            startTunnelMsg = new IPC_Start_Tunnel_Msg(server, teamId, launchMode, ncrMode, alpnSupported, addressList,
                    mVpnCnfg.getVPNLastIpType(), mVpnCnfg.getVPNLastIp(),
                    mVpnCnfg.getVPNGuid(), mVpnCnfg.getVPNAmid());
        }

        sendMessage((byte) 10, startTunnelMsg);
    }

    /**
     * Handles the start-tunnel reply. onConnected fills the views, then connect mode ends and
     * reconnect mode begins. The assigned address and identifiers are saved in the stored profile
     * for the next start. In GUI mode the admin profiles are synced with the server list and TOTP
     * is set. The credential cache is then pruned and the key chain sent with operation 2, or with
     * operation 3 and no value when the cache is empty.
     */
    private void notifyOnStartTunnel(IpcObject ipcMsg) {
        onConnected(ipcMsg);

        mTunnelConnectMode = false;
        mIsReconnectMode = true;

        IPC_Start_Tunnel_Msg startTunnelMsg = (IPC_Start_Tunnel_Msg) ipcMsg;
        VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
        if (vpnCnfg != null) {
            vpnCnfg.setVPNLastIpType(startTunnelMsg.getVpnIpType());
            vpnCnfg.setVPNLastIp(startTunnelMsg.getVpnAddress());
            vpnCnfg.setVPNGuid(startTunnelMsg.getVpnGuid());
            vpnCnfg.setVPNAmid(startTunnelMsg.getVpnAmid());

            SimpleProvider cr = mAppContext.getContentResolver();
            cr.writeVpnProfiles();
        }

        // Sync admin connections and TOTP state in GUI mode
        if (mAppState.getMode() == AppState.Mode.GUI) {
            List<TunnelConnection> tunnelConnections = logonAgent.getTunnelConnections();
            // A null list means the fetch failed and leaves the profiles as they are; an empty
            // list removes all admin profiles.
            if (tunnelConnections == null) {
                mLogger.logError(TAG, "Failed to retrieve custom connections.");
            } else if (tunnelConnections.isEmpty()) {
                removeAllAdminConfigurations();
            } else {
                removeMissingAdminConfigurations(tunnelConnections);
                createVPNConfigurations(tunnelConnections);
            }

            Totp totp = logonAgent.getTotp();
            mAppContext.getAppState().setTotpEnabled(totp != null && (totp.isUseBackupCodes() || totp
                    .isDeregister()));
            if (mHomeActivity != null) {
                ConnectionFragment connectionFrag = mHomeActivity.getConnection();
                if (connectionFrag != null) {
                    connectionFrag.manageTotp(mAppContext.getAppState()
                            .isTotpEnabled());
                }
            }
        }

        updateHashedAuthKeys();

        // Save latest Key Chain
        if (!hashedAuthKeys.isEmpty()) {
            sendKeyChainOperation((byte) 2, KEYCHAIN_KEY, hashedAuthKeys);
        } else {
            sendKeyChainOperation((byte) 3, KEYCHAIN_KEY, null);
        }
    }

    /**
     * Maps tunnel state values 1 to 5 to statuses. For state 5 it also retries a skipped recurring
     * scan and rebuilds the statistics rows.
     */
    private void notifyOnTunnelStatus(IpcObject ipcMsg) {
        IPC_Tunnel_Status_Msg tunnelStatusMsg = (IPC_Tunnel_Status_Msg) ipcMsg;
        byte state = tunnelStatusMsg.getState();

        switch (state) {
            case 1:
                setVpnServiceStatus(AvVpnServiceStatus.CONTACTING);
                break;
            case 2:
                setVpnServiceStatus(AvVpnServiceStatus.NEGOTIATING);
                break;
            case 3:
                setVpnServiceStatus(AvVpnServiceStatus.RECONNECTING);
                break;
            case 4:
                setVpnServiceStatus(AvVpnServiceStatus.RESUMING);
                break;
            case 5:
                setVpnServiceStatus(AvVpnServiceStatus.CONNECTED);
                break;
            default:
                // Nothing to do
        }

        if (state != 5) {
            return; // Nothing more to do unless we are connected
        }

        // Check and update recurring EPC
        if (epcUpdateInterval > 0 && ((System.currentTimeMillis() - lastEpcUpdateTime) / 1000) > (epcUpdateInterval)
                && (epcUpdateTimer != null)) {
            // Fires the recurring timer at once when more whole seconds than the interval have
            // passed since the last post, e.g. interval 300 with the last post 301 s ago. This
            // covers scans that notifyOnDoSi dropped while the tunnel was not connected.
            mLogger.logInfo(TAG, "Last REPC update was skipped, retrying now ...");
            epcUpdateTimer.fire();
        }

        statsInfoList.clear();
        long sB = tunnelStatusMsg.getTotalSentBytes();
        long rB = tunnelStatusMsg.getTotalRcvBytes();

        double sZB = tunnelStatusMsg.getSentZBytes();
        double rZB = tunnelStatusMsg.getRcvZBytes();

        // A compressed byte count above zero gives the ratio (total - compressed) / total, and
        // otherwise 1. The shown value is (1 - ratio) * 100 rounded to one decimal. For example,
        // 1000 sent with 400 compressed gives ratio 0.6 and shows 40.0, while no compression shows
        // 0.0.
        double sendCR = (sZB > 0) ? ((sB - sZB) / (double) (sB)) : 1.0d; // Compression case
        double rcvCR = (rZB > 0) ? ((rB - rZB) / (double) (rB)) : 1.0d; // Decompression case

        String sendSvStr = Double.toString(((double) Math.round(((1.0d - sendCR) * 100) * 10)) / 10);
        String rcvSvStr = Double.toString(((double) Math.round(((1.0d - rcvCR) * 100) * 10)) / 10);

        statsInfoList.add(new TunnelStat(mAppContext.getString("duration"), GUIUtil.getFormattedTime(System.currentTimeMillis() - mSessionStartTime)));
        statsInfoList.add(new TunnelStat(mAppContext.getString("ping_time"), tunnelStatusMsg.getPingMs() + " ms"));
        statsInfoList.add(new TunnelStat(mAppContext.getString("esp_on"), mAppContext.getString(tunnelStatusMsg.isEspOn() ? "active" : "inactive")));
        statsInfoList.add(new TunnelStat(mAppContext.getString("bytes_sent"), GUIUtil.getFormattedBytes(sB)));
        statsInfoList.add(new TunnelStat(mAppContext.getString("bytes_received"), GUIUtil.getFormattedBytes(rB)));
        statsInfoList.add(new TunnelStat(mAppContext.getString("compression_ratio"), "(" + sendSvStr + " | " + rcvSvStr + ") %"));
        statsInfoList.add(new TunnelStat(mAppContext.getString("packets_sent"), String.valueOf(tunnelStatusMsg.getTotalSentPkts())));
        statsInfoList.add(new TunnelStat(mAppContext.getString("packets_received"), String.valueOf(tunnelStatusMsg.getTotalRcvPkts())));

        // Ondemand
        ondemandInfoMap.put("odtSessionLength", String.valueOf(System.currentTimeMillis() - mSessionStartTime));
        // Bytes transferred is the sum of the sent and received totals.
        ondemandInfoMap.put("odtBytesTransferred", String.valueOf(sB + rB));

        updateStats();
    }

    /**
     * Routes service system events by type to the network, power, user-switch and idle handlers;
     * other types are ignored.
     */
    private void notifyOnSystemEvent(IpcObject ipcMsg) {
        IPC_SystemEvent_Msg sysEventMsg = (IPC_SystemEvent_Msg) ipcMsg;
        byte eventType = sysEventMsg.getEventType();
        byte eventSubType = sysEventMsg.getEventSubType();

        if (eventType == 1) {
            onNetworkConnectivityChange(eventSubType);
        } else if (eventType == 2) {
            onPowerChange(eventSubType);
        } else if (eventType == 3) {
            onUserSwitchChange(eventSubType);
        } else if (eventType == 4) {
            onIdleChange(eventSubType);
        }
    }

    /**
     * Ignored after a user switch-out or when disconnected. A connected or contacting tunnel is
     * turned off, and the restart waits for the tunnel-off reply in notifyOnTunnelOff. On a secure
     * network the session restarts now, unless a restart is already pending.
     */
    private void onNetworkConnectivityChange(byte subType) {
        mLogger.logDebug(TAG, "Received Network change event");
        if (vpnStatus == ResumptionState.userDeactivated || mTunnelStatus == AvVpnServiceStatus.DISCONNECTED) {
            return;
        }
        // Reconnect after the tunnel off acknowledgement
        if (mTunnelStatus == AvVpnServiceStatus.CONTACTING || mTunnelStatus == AvVpnServiceStatus.CONNECTED) {
            suspend();
            vpnStatus = ResumptionState.waitingToReconnectAfterACK;
        } else if (mTunnelStatus == AvVpnServiceStatus.SECURE_NETWORK) {
            if (vpnStatus != ResumptionState.waitingToReconnect) {
                vpnStatus = ResumptionState.waitingToReconnect;
                restartSession();
            }
        }
    }

    /**
     * Ignored after a user switch-out or when disconnected. Subtype 5 turns the tunnel off without
     * marking the user deactivated, subtype 2 ends the session, and subtypes 7 or 8 restart it
     * unless a restart is already pending.
     */
    private void onPowerChange(byte subType) {
        mLogger.logDebug(TAG, "Received Power event");
        if (vpnStatus == ResumptionState.userDeactivated || mTunnelStatus == AvVpnServiceStatus.DISCONNECTED) {
            return;
        }
        if (subType == 5) {
            // No need to set vpnStatus deactivated here in order to make sure session is reconnected on resume
            suspend();
        } else if (subType == 2) {
            stopSession();
        } else if (subType == 7 || subType == 8) {
            if (vpnStatus != ResumptionState.waitingToReconnect) {
                vpnStatus = ResumptionState.waitingToReconnect;
                restartSession();
            }
        }
    }

    /**
     * Subtype 2 turns the tunnel off and makes network and power events be ignored, while subtype
     * 1 restarts the session unless a restart is pending. Unlike those handlers, the deactivated
     * state does not stop this one.
     */
    private void onUserSwitchChange(byte subType) {
        mLogger.logDebug(TAG, "Received User Switch event");
        if (mTunnelStatus == AvVpnServiceStatus.DISCONNECTED) {
            return;
        }
        if (subType == 2) {
            suspend();
            vpnStatus = ResumptionState.userDeactivated;
        } else if (subType == 1) {
            if (vpnStatus != ResumptionState.waitingToReconnect) {
                vpnStatus = ResumptionState.waitingToReconnect;
                restartSession();
            }
        }
    }

    /**
     * Subtype 1 shows a single inactivity warning when a timeout is set. Subtype 2 closes the
     * warning and ends the session with an error naming the timeout. Subtype 3 only closes the
     * warning.
     */
    private void onIdleChange(byte subType) {
        if (subType == 1) {
            mLogger.logWarn(TAG, "Got Inactive Warning, notifying user ...");

            if ((mInactivityTimeout > 0) && (mInactivityDlg == null)) {
                if (mAppState.isConsoleMode()) {
                    mInactivityDlg = new InactivityWarnConsole(mAppContext.getString("EVPN_Warn_Inactivity"), mInactivityTimeout);
                } else {
                    mInactivityDlg = new InactivityWarnDialog(mHomeActivity.getRootFrame(), mAppContext.getString("EVPN_Warn_Inactivity"), mInactivityTimeout);
                    showDialog((JDialog) mInactivityDlg);
                }
            }
        } else if (subType == 2) {
            mLogger.logError(TAG, "Got Inactive Timeout, disconnecting session ...");

            resetInactivityTimer();
            stopSession();

            showErrorDialog(String.format(mAppContext.getString("EVPN_Error_Inactivity"), GUIUtil.getPlainTextTime(mInactivityTimeout)));
        } else if (subType == 3) {
            mLogger.logInfo(TAG, "Got Inactive Reset, hiding notification ...");
            resetInactivityTimer();
        }
    }

    /**
     * Asks the service to turn the tunnel off with message type 15 and shows SUSPENDED; a type 15
     * message from the service reaches notifyOnTunnelOff.
     */
    private void suspend() {
        setVpnServiceStatus(AvVpnServiceStatus.SUSPENDED);

        IPC_TunnelOff_Msg tunOffMsg = new IPC_TunnelOff_Msg();
        sendMessage((byte) 15, tunOffMsg);
    }

    /**
     * Asks the service to restart the existing tunnel with message type 11.
     */
    private void reconnect() {
        setVpnServiceStatus(AvVpnServiceStatus.RECONNECTING);

        IPC_ReStart_Tunnel_Msg reStartTunnelMsg = new IPC_ReStart_Tunnel_Msg();
        sendMessage((byte) 11, reStartTunnelMsg);
    }

    /**
     * Only a tunnel-off reply that a network change is waiting for starts a restart; any other
     * reply is ignored.
     */
    private void notifyOnTunnelOff() {
        if (vpnStatus == ResumptionState.waitingToReconnectAfterACK) {
            vpnStatus = ResumptionState.waitingToReconnect;
            restartSession();
        }
    }

    /**
     * Handles the close acknowledgment (type 16). It cancels the stop fallback and stops the
     * service, then ends the session quietly when no error is attached. Error type 2 is never
     * shown and is logged only for a nonzero code. Type 4 prefers the tunnel error text for a
     * nonzero extended code. When the disconnect was not user-initiated, the listed errno values
     * and extended codes 5, 9 and 12 fall back, and codes 2 and 13 fall back after dropping the
     * logon and recurring scan.
     */
    private void notifyOnDisconnect(IpcObject ipcMsg) {
        IPC_Disconnect_Msg disconnectMsg = (IPC_Disconnect_Msg) ipcMsg;

        if (tStopService != null) {
            tStopService.cancel();
        }

        stopVpnService();

        IPC_Error_Msg errorMsg = disconnectMsg.getErrorMessage();
        if (errorMsg == null) {
            onDisconnect();
        } else {
            boolean showErrorDialog = true;
            boolean fallbackNeeded = false;

            byte errorType = errorMsg.getType();
            long errorCode = errorMsg.getECode();
            long exCode = errorMsg.getExCode();
            long sCode = errorMsg.getSCode();
            String errorDesc = errorMsg.getEDesc();
            String errorDialogTitle = null;

            if (userInitiatedDisconnect || (errorCode == 0 && exCode == 0 && sCode == 0)) {
                showErrorDialog = false;
            }

            switch (errorType) {
                case 1:
                    errorDialogTitle = mAppContext.getString("system_error");
                    break;
                case 2:
                    if (errorCode != 0) {
                        errorDesc = GUIUtil.getIPCErrorStringForCode(mAppContext, (int) errorCode);
                        mLogger.logError(TAG, "IPC Error: " + errorDesc);
                    }
                    showErrorDialog = false;
                    errorDesc = null;
                    break;
                case 3:
                    errorDialogTitle = mAppContext.getString("logon_error");
                    if (errorDesc != null && (errorDesc.contains(sslHandshakeFailure) || errorDesc.equalsIgnoreCase(certAuthFailure))) {
                        errorDesc = mAppContext.getString("ERROR_CERT_AUTH_FAILURE");
                    }

                    if (errorCode != 0) {
                        if (exCode == 0 && sCode == 0) {
                            errorDesc = String.format(mAppContext.getString("ERROR_UNREACHABLE_REASON"), mAppState.getVpnConfig().getHostAddress(), errorDesc);
                        } else {
                            errorDesc = GUIUtil.getLogonErrorStringForCode(mAppContext, (int) errorCode);
                            mLogger.logError(TAG, "Logon Error: " + errorDesc);
                        }
                    }
                    break;
                case 4:
                    errorDialogTitle = mAppContext.getString("server_error");

                    if (errorDesc != null) {
                        if (errorDesc.equalsIgnoreCase(sessionExpired)) {
                            errorDesc = mAppContext.getString("ERROR_SESSION_EXPIRED");
                        } else if (errorDesc.contains(decryptError)) {
                            errorDesc = mAppContext.getString("ERROR_VPN_FAILURE");
                        }
                    }

                    if (exCode != 0) {
                        errorDesc = GUIUtil.getTunnelErrorStringForCode(mAppContext, (int) exCode);
                        mLogger.logError(TAG, "Tunnel Error: " + errorDesc);
                    }

                    if (!userInitiatedDisconnect) {
                        if (errorCode == OSConstants.ECONNRESET || errorCode == OSConstants.ETIMEDOUT
                            || errorCode == OSConstants.ECONNREFUSED || errorCode == OSConstants.EHOSTUNREACH
                            || exCode == 5L || exCode == 9L
                            || exCode == 12L) {
                            // Network is disconnected so continue our reconnect attempts
                            showErrorDialog = false;
                            fallbackNeeded = true;

                            // The tunnel error text becomes the reason shown if the fallback gives
                            // up.
                            mFallbackReason = errorDesc;
                        } else if (exCode == 2L
                                || exCode == 13L) {
                            // Try again with a fresh authentication
                            showErrorDialog = false;
                            fallbackNeeded = true;

                            mFallbackReason = errorDesc;

                            resetAuth();
                            resetEpcUpdateTimer();
                        }
                    }
                    break;
                default:
                    errorDialogTitle = mAppContext.getString("generic_error");
                    break;
            }

            if ((showErrorDialog) && (errorDesc != null && !errorDesc.isBlank() && !errorDesc.contains(genericError))) {
                showErrorDialog(errorDialogTitle, errorDesc);
            }

            if (fallbackNeeded) {
                performFallback();
            } else {
                onDisconnect();
            }
        }
    }

    /**
     * Serializes the value, AES-encrypts it with the OS user name's bytes as key material, and
     * sends it as message type 17 with the operation and entry name; load and empty-cache requests
     * pass a null value.
     */
    private void sendKeyChainOperation(byte operation, String key, Object value) {
        IPC_KeyChainOperation_Msg keychainMsg = new IPC_KeyChainOperation_Msg(operation, key,
                AvEncryption.encryptAES128(Util.serialize(value), SysInfo.getUserName().getBytes()));
        sendMessage((byte) 17, keychainMsg);
    }

    /**
     * Handles a key-chain reply and acts only on a successful load (operation 1). The decrypted
     * table is merged into the credential cache. The current profile's entry is found by display
     * name, or else by an older name stored in preferences under the display name. A saved
     * password is restored for each credential set only when its user name matches the session's.
     */
    private void notifyOnKeyChainOperation(IpcObject ipcMsg) {
        IPC_KeyChainOperation_Msg keychainMsg = (IPC_KeyChainOperation_Msg) ipcMsg;

        if (keychainMsg.getResult() && keychainMsg.getOperation() == 1) {
            Hashtable<String, AuthItem> hashedKeys = (Hashtable<String, AuthItem>) Util.deserialize(AvEncryption.decryptAES128(keychainMsg.getValue(), SysInfo.getUserName().getBytes()));
            if (hashedKeys != null) {
                hashedAuthKeys.putAll(hashedKeys);
            }

            // Fall back to credentials stored under a previous profile name
            AuthItem auth = hashedAuthKeys.get(mVpnCnfg.getDisplayName());
            if (auth == null) {
                SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
                String oldName = settings.getString(mVpnCnfg.getDisplayName(), null);
                if (oldName != null) {
                    auth = hashedAuthKeys.get(oldName);
                }
            }

            if (auth != null) {
                // With matching user names required, an entry saved for user a leaves the password
                // untouched when the profile now names user b.
                if (mVpnCnfg.getUsername() != null && auth.getUsername() != null
                        && mVpnCnfg.getUsername().equals(auth.getUsername())) {
                    mVpnCnfg.setPassword(auth.getPassword());
                }

                if (mVpnCnfg.getUsername2() != null && auth.getUsername2() != null
                        && mVpnCnfg.getUsername2().equals(auth.getUsername2())) {
                    mVpnCnfg.setPassword2(auth.getPassword2());
                }
            }
        }
    }

    /**
     * Forwards the new level to the monitor view and to the service as message type 14 carrying
     * the level minus 3; for example, 5 is sent as 2.
     */
    public void notifyOnLogLevelUpdated(byte logLevel) {
        mLogger.logInfo(TAG, "notifyOnLogLevelUpdated");
        if (mHomeActivity != null) {
            MonitorFragment monitorFrag = mHomeActivity.getMonitor();
            if (monitorFrag != null) {
                monitorFrag.onRecieveLogLevelUpdate(logLevel);
            }
        }

        IPC_Settings_Msg ipcMsg = new IPC_Settings_Msg((byte) (logLevel - 3));
        sendMessage((byte) 14, ipcMsg);
    }


    /**
     * Asks the service for a status update with message type 12, whose reply is handled in
     * notifyOnTunnelStatus; it does nothing when the tunnel is not connected.
     */
    public void requestStats() {
        mLogger.logInfo(TAG, "requestStats");
        if (mTunnelStatus != AvVpnServiceStatus.CONNECTED) {
            return;
        }

        IPC_Tunnel_Status_Msg tunnelStatusMsg = new IPC_Tunnel_Status_Msg();
        sendMessage((byte) 12, tunnelStatusMsg);
    }

    /**
     * Sends on an executor thread. With no service the message is dropped, and send errors are
     * only logged, so callers get no failure signal.
     */
    public void sendMessage(final byte msgType, final IpcObject ipcMsg) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (vpnService != null) {
                        vpnService.sendMessage(msgType, ipcMsg);
                    }
                } catch (Exception ex) {
                    mLogger.logError(TAG, ex);
                }
            }
        });
    }

    /**
     * Entry point for every message from the service, dispatched by type on an executor thread;
     * types without a case are ignored. Handlers for different messages can run at the same time,
     * since the pool may use several threads.
     */
    @Override
    public void notifyOnMessage(final byte msgType, final IpcObject ipcMsg) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                switch (msgType) {
                    case 1:
                        notifyOnInit(ipcMsg);
                        break;
                    case 2:
                        notifyOnError(ipcMsg);
                        break;
                    case 3:
                        notifyOnConnect();
                        break;
                    case 4:
                        notifyOnCertAlert(ipcMsg);
                        break;
                    case 5:
                        notifyOnAuthAck(ipcMsg);
                        break;
                    case 7:
                        notifyOnClientCert(ipcMsg);
                        break;
                    case 8:
                        notifyOnSignData(ipcMsg);
                        break;
                    case 9:
                        notifyOnDoSi(ipcMsg);
                        break;
                    case 10:
                        notifyOnStartTunnel(ipcMsg);
                        break;
                    case 12:
                        notifyOnTunnelStatus(ipcMsg);
                        break;
                    case 13:
                        notifyOnSystemEvent(ipcMsg);
                        break;
                    case 15:
                        notifyOnTunnelOff();
                        break;
                    case 16:
                        // Close Ack
                        notifyOnDisconnect(ipcMsg);
                        break;
                    case 17:
                        notifyOnKeyChainOperation(ipcMsg);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*** Status ***/
    private void setVpnServiceStatus(AvVpnServiceStatus status) {
        // Records the status unless it is unchanged; DISCONNECTED is applied again even when
        // repeated, so a second disconnect still refreshes the views. The text goes to the console
        // or the connection view, TOTP management is enabled only while connected, and the Status
        // row is updated. When the general rows are empty, they are rebuilt from the stored
        // configuration.
        if (mTunnelStatus == status && status != AvVpnServiceStatus.DISCONNECTED) {
            return;
        }

        mTunnelStatus = status;
        mAppState.setTunnelStatus(status);
        mAppState.setStatus(mAppContext.getString(status.getStringId()));

        if (mAppState.isConsoleMode()) {
            CLIUtil.showStatus(mAppState.getMode(), mAppState.getTunnelStatus(), mAppState.getStatus());
        } else if (mHomeActivity != null) {
            ConnectionFragment connectionFrag = mHomeActivity.getConnection();
            if (connectionFrag != null) {
                connectionFrag.showStatus(mAppState.getStatus());
                connectionFrag.manageTotp(mAppContext.getAppState()
                        .isTotpEnabled() && mTunnelStatus == AvVpnServiceStatus.CONNECTED);
            }
        }

        // Without a stored configuration only the status row is added.
        if (generalInfoList.isEmpty()) {
            VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
            if (vpnCnfg != null) {
                generalInfoList.add(new TunnelStat(mAppContext.getString("configuration"), vpnCnfg.getDisplayName()));
                generalInfoList.add(new TunnelStat(mAppContext.getString("server"), vpnCnfg.getHostAddress()));
                generalInfoList.add(new TunnelStat(mAppContext.getString("tls_proxy"), mAppContext.getString("common_na")));
            }
            generalInfoList.add(new TunnelStat(mAppContext.getString("status"), mAppState.getStatus()));
        } else {
            generalInfoList.get(MonitorRows.GeneralRows.Status.value()).setValue(mAppState.getStatus());
        }

        updateStats();
    }

    // Certificate dialog handling
    @Override
    public void onRejectCertificate(short syncID, X509Certificate x509Cert) {
        // Service certificate alert replies: 0 rejects, 1 accepts and 2 is sent for the always
        // choice. Accepting and the always choice both add the certificate under the configured
        // host without writing a file.
        sendCertAlert((byte) 0, syncID);
    }

    @Override
    public void onAcceptCertificate(short syncID, X509Certificate x509Cert) {
        sendCertAlert((byte) 1, syncID);
        updateTrustStore(mVpnCnfg.getHostAddress(), x509Cert);
    }

    @Override
    public void onTrustCertificateAlways(short syncID, X509Certificate x509Cert) {
        sendCertAlert((byte) 2, syncID);
        updateTrustStore(mVpnCnfg.getHostAddress(), x509Cert);
    }

    /**
     * Answers the alert whose sync id came with the request, using message type 4.
     */
    private void sendCertAlert(byte result, short syncID) {
        IPC_Cert_Alert_Msg certAlertAckMsg = new IPC_Cert_Alert_Msg(result, syncID);
        sendMessage((byte) 4, certAlertAckMsg);
    }

    /**
     * Parses DER bytes into an X.509 certificate and adds it; a parse failure adds nothing and is
     * not reported.
     */
    public void updateTrustStore(String server, byte[] derEncodedCert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            InputStream is = new ByteArrayInputStream(derEncodedCert);
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);
            updateTrustStore(server, cert);
        } catch (Exception ex) {
        }
    }

    public void updateTrustStore(String server, X509Certificate x509Cert) {
        updateTrustStore(server, x509Cert, false);
    }

    /**
     * Stores the certificate in the trust store under the server name, replacing a certificate
     * entry already held under that name. When permanent, it also writes the encoded certificate
     * to a randomly numbered file in the trust store folder.
     */
    public void updateTrustStore(String server, X509Certificate x509Cert, boolean permanent) {
        KeyStore trustStore = mAppContext.getTrustStore();

        try {
            trustStore.setCertificateEntry(server, x509Cert);
        } catch (KeyStoreException ex) {
            mLogger.logError(TAG, ex);
        }

        if (permanent) {
            try {
                String fileName = Integer.toString(new Random().nextInt(Integer.MAX_VALUE));
                File file = new File(Util.getTrustStoreFolder(), fileName);
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(x509Cert.getEncoded());
                fos.close();
            } catch (Exception ex) {
                mLogger.logError(TAG, ex);
            }
        }
    }

    /**
     * Tells the server to release the license and drop its connections; skipped when no agent
     * exists.
     */
    private void releaseLicense() {
        LicenseState license = new LicenseState();
        license.setDestroyConnections(true);
        license.setRelease(true);

        if (logonAgent != null) {
            logonAgent.releaseLicense(license);
        }
    }

    /**
     * Returns the chosen button index, 0 for yes and 1 for no; the GUI dialog returns -1 when
     * closed, which CheckUpdates handles as a cancel.
     */
    private int showSoftwareUpdate(String title, String mesg) {
        Object[] buttonOptions = {mAppContext.getString("common_yes"), mAppContext.getString("common_no")};

        if (mAppState.isConsoleMode()) {
            return CLIUtil.showOptionDialog(mesg, title, buttonOptions);
        }
        return JOptionPane.showOptionDialog(mHomeActivity.getRootFrame(), mesg, title,
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                GUIUtil.getImageIcon("resources/images/app.png"), buttonOptions, buttonOptions[0]);
    }

    /**
     * Returns 0 for ok and 1 for cancel, which CheckUpdates turns into 2; a closed GUI dialog
     * returns -1.
     */
    private int showSoftwareUpdateReqd(String title, String mesg) {
        Object[] buttonOptions = {mAppContext.getString("common_ok"), mAppContext.getString("common_cancel")};

        if (mAppState.isConsoleMode()) {
            return CLIUtil.showOptionDialog(mesg, title, buttonOptions);
        }
        return JOptionPane.showOptionDialog(mHomeActivity.getRootFrame(), mesg, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                GUIUtil.getImageIcon("resources/images/app.png"), buttonOptions, buttonOptions[0]);
    }

    /**
     * Runs the post-connection program from the start-tunnel reply. The command is trimmed, the
     * parameters are cut at the first carriage return, and an empty directory becomes the current
     * one. The shell line is cd dir; command params; for example, /opt/on-up.sh with a b\r\n and
     * no directory gives cd .; /opt/on-up.sh a b. A nonzero exit is only logged.
     */
    private void runPostConnectionScripts(String binary, String params, String runDir) {
        mLogger.logDebug(TAG, "runPostConnectionScripts() ...");
        // Check if post connection scripts is empty
        if ((binary == null) || ((binary = binary.trim()).equals(""))) {
            mLogger.logError(TAG, "PCS: No or Invalid command");
            return;
        }

        // Check if post connection script parameters is empty
        if (params == null) {
            params = "";
        } else if (params.indexOf("\r") != -1) {
            params = params.substring(0, params.indexOf("\r"));
        }

        // If post connection script start in directory is empty, then set run
        // directory to current directory
        if (runDir == null || (runDir.trim().equals(""))) {
            runDir = ".";
        }

        mLogger.logDebug(TAG, "PCS: Command: [" + binary + "]");
        mLogger.logDebug(TAG, "PCS: Params: [" + params + "]");
        mLogger.logDebug(TAG, "PCS: Start In Directory: [" + runDir + "]");

        NixScriptExecutor scriptExectr = new NixScriptExecutor();
        int retVal = 0;
        try {
            mLogger.logDebug(TAG, "PCS: Executing cmd ...");
            String pcsCmdStr = "cd " + runDir + "; " + binary + " " + params;
            retVal = scriptExectr.executeCommand(pcsCmdStr, true);
            if (retVal == 0) {
                mLogger.logDebug(TAG, "PCS: Executing Command was successful");
            } else {
                mLogger.logError(TAG, "PCS: Executing cmd Failed");
            }
        } catch (IOException e) {
            mLogger.logError(TAG, e);
        }
    }
}
