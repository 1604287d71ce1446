/*
 * Command-line front end for the VPN client. The constructor parses the arguments into fields,
 * saves the debug flag and, on Linux, writes the global proxy settings. Then run() either prints
 * the stored profiles or connects. connect() picks a profile by name, then by server, then falls
 * back to the current default. When no profile matches, it creates and saves one on a SwingWorker
 * and re-enters connect() from done(). A profile of unknown appliance type is handed to
 * ApplianceTypeChecker, whose listener callbacks save the detected type and call connect() again.
 * Every error path ends in showErrorAndExit, which terminates the process.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.cli.CLIUtil;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.ProxyInfo;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.ApplianceTypeChecker;
import com.dalvivik.nixconnect.util.ApplianceTypeCheckerListener;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

/**
 * Implements the detection listener so that ApplianceTypeChecker results come back into this
 * object and resume connect().
 */
public class ConsoleActivity implements ApplianceTypeCheckerListener {

    private final Logger mLogger = Logger.getInstance();
	private final static String TAG = "ConsoleActivity";

	// optional parameters
	public static final String PARAM_HELP = "--help";
	public static final String SPARAM_HELP = "-h";
	public static final String PARAM_MODE = "--mode";
	public static final String SPARAM_MODE = "-m";
	public static final String PARAM_LIST = "--list";
	public static final String SPARAM_LIST = "-l";
	public static final String PARAM_NAME = "--name";
	public static final String SPARAM_NAME = "-n";
	public static final String PARAM_SERVER = "--server";
	public static final String SPARAM_SERVER = "-s";
	public static final String PARAM_LOGINGROUP = "--realm";
	public static final String SPARAM_LOGINGROUP = "-r";
	public static final String PARAM_USERNAME = "--username";
	public static final String SPARAM_USERNAME = "-u";
	public static final String PARAM_PASSWORD = "--password";
	public static final String SPARAM_PASSWORD = "-p";
	public static final String PARAM_DOMAIN = "--domain";
	public static final String SPARAM_DOMAIN = "-o";
	public static final String PARAM_SESSIONID = "--teamid";
	public static final String SPARAM_SESSIONID = "-t";
	public static final String PARAM_IGNORECERT = "--ignore-cert";
	public static final String SPARAM_IGNORECERT = "-y";
	public static final String PARAM_DEBUGLOGS = "--debug";
	public static final String SPARAM_DEBUGLOGS = "-d";

	// auto proxy configuration parameters
	public static final String PARAM_PROXY_MODE = "--proxy-mode";
	/**
	 * Proxy options have no short aliases, so parseCommandlineArgs looks them up only by their
	 * long names.
	 */
	public static final String PARAM_PROXY_IP = "--proxy-ip";
	public static final String PARAM_PROXY_PORT = "--proxy-port";
	public static final String PARAM_PROXY_URL = "--proxy-url";
	public static final String PARAM_PROXY_USERNAME = "--proxy-username";
	public static final String PARAM_PROXY_PASSWORD = "--proxy-password";

	/**
	 * A new checker is created each time connect() meets an unknown appliance type.
	 */
	private ApplianceTypeChecker mApplianceTypeChecker = null;
	
	private Context mAppContext = null;
	private AppState mAppState = null;

	private AvVpnServiceManager mAvVpnServiceManager = null;

	/**
	 * Filled only by parseCommandlineArgs. A string option is null when it is absent or is the
	 * last token; otherwise it holds the trimmed next token, which may be empty.
	 */
	private boolean mList = false;
	private String mName = null;
	private String mServer = null;
	private String mRealm = null;
	private String mUsername = null;
	private String mPassword = null;
	private String mDomain = null;
	private String mSessionId = null;	
	private boolean mIgnoreCert = false;
	private boolean mDebug = false;

	private String mProxyMode = null;
	private String mProxyIp = null;
	private String mProxyPort = null;
	private String mProxyUrl = null;
	private String mProxyUsername = null;
	private String mProxyPassword = null;

	/**
	 * Argument parsing must come before resetLoggingLevel and the proxy write, because both read
	 * the parsed fields.
	 */
	public ConsoleActivity(Context appContext, List<String> params) {
		mAppContext = appContext;
		mAppState = appContext.getApplicationContext().getAppState();

		// set custom exception handler for logging exception
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
		mAvVpnServiceManager = AvVpnServiceManager.getInstance();
		mAvVpnServiceManager.setHomeActivity(null);

		// Show app title
		CLIUtil.showTitle("\t\t\t\tConnect Tunnel");

		parseCommandlineArgs(params);
		resetLoggingLevel();

		// Create global proxy config file
		if (SysInfo.isLinux()) {
			// This runs on every Linux launch, even with no proxy options. In that case
			// getProxyInfo falls back to connection type 3 and that is what gets written.
			ProxyInfo proxyInfo = getProxyInfo();
			if (GUIUtil.isGlobalProxyFileExists()) {
				mLogger.logInfo(TAG, "PROXY: Overwriting Global Proxy settings");
			}
			GUIUtil.writeProxyInfo(proxyInfo);
		}

		// Set proxy authentication
		if (mProxyUsername != null && mProxyPassword != null) {
			Util.setProxyAuth(mProxyUsername, mProxyPassword);
		}
	}

	/**
	 * For each option, indexOf finds its first occurrence, and the long form wins when both forms
	 * are present. The value is simply the next token, even if it is another option. For example,
	 * ["--name", "-u", "bob"] sets mName to "-u" and mUsername to "bob".
	 */
	private void parseCommandlineArgs(List<String> params) {
		if (params == null || params.size() == 0) {
			mLogger.logInfo(TAG, "Empty commandline arguments");
			return;
		}
		int size = params.size();
		// Mask password values before logging the parameters
		List<String> loggedParams = new ArrayList<String>(params);
		// Works on a copy, so params keeps the real values. The i + 1 bound means a password flag
		// given as the last token has no value to mask.
		for (int i = 0; i + 1 < loggedParams.size(); i++) {
			String param = loggedParams.get(i);
			if (PARAM_PASSWORD.equals(param) || SPARAM_PASSWORD.equals(param) || PARAM_PROXY_PASSWORD.equals(param)) {
				loggedParams.set(i + 1, "****");
			}
		}
		mLogger.logInfo(TAG, "Params: " + loggedParams);
		mLogger.logInfo(TAG, "Params Length: " + size);

		int index = -1;

		// Flag options are true if they appear anywhere in the list, whatever their position.
		index = params.indexOf(PARAM_LIST);
		index = (index != -1) ? index : params.indexOf(SPARAM_LIST);
		mList = (index != -1);

		index = params.indexOf(PARAM_NAME);
		index = (index != -1) ? index : params.indexOf(SPARAM_NAME);
		mName = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_SERVER);
		index = (index != -1) ? index : params.indexOf(SPARAM_SERVER);
		mServer = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_LOGINGROUP); 
		index = (index != -1) ? index : params.indexOf(SPARAM_LOGINGROUP);
		mRealm = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_USERNAME); 
		index = (index != -1) ? index : params.indexOf(SPARAM_USERNAME);
		mUsername = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PASSWORD); 
		index = (index != -1) ? index : params.indexOf(SPARAM_PASSWORD);
		mPassword = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_DOMAIN); 
		index = (index != -1) ? index : params.indexOf(SPARAM_DOMAIN);
		mDomain = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_SESSIONID); 
		index = (index != -1) ? index : params.indexOf(SPARAM_SESSIONID);
		mSessionId = ( (index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_IGNORECERT);
		index = (index != -1) ? index : params.indexOf(SPARAM_IGNORECERT);
		mIgnoreCert = (index != -1);

		index = params.indexOf(PARAM_DEBUGLOGS);
		index = (index != -1) ? index : params.indexOf(SPARAM_DEBUGLOGS);
		mDebug = (index != -1);

		index = params.indexOf(PARAM_PROXY_MODE);
		mProxyMode = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PROXY_IP);
		mProxyIp = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PROXY_PORT); 
		mProxyPort = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PROXY_URL); 
		mProxyUrl = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PROXY_USERNAME); 
		mProxyUsername = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		index = params.indexOf(PARAM_PROXY_PASSWORD); 
		mProxyPassword = ((index != -1) && ((index+1) < size) ) ? params.get(index+1) : null;

		// Remove leading and trailing spaces
		mName = (mName != null) ? mName.trim() : null;
		mServer = (mServer != null) ? mServer.trim() : null;
		mRealm = (mRealm != null) ? mRealm.trim() : null;
		mUsername = (mUsername != null) ? mUsername.trim() : null;
		mPassword = (mPassword != null) ? mPassword.trim() : null;
		mDomain = (mDomain != null) ? mDomain.trim() : null;
		mSessionId = (mSessionId != null) ? mSessionId.trim() : null;

		mProxyMode = (mProxyMode != null) ? mProxyMode.trim() : null;
		mProxyIp = (mProxyIp != null) ? mProxyIp.trim() : null;
		mProxyPort = (mProxyPort != null) ? mProxyPort.trim() : null;
		mProxyUrl = (mProxyUrl != null) ? mProxyUrl.trim() : null;
		mProxyUsername = (mProxyUsername != null) ? mProxyUsername.trim() : null;
		mProxyPassword = (mProxyPassword != null) ? mProxyPassword.trim() : null;        
	}

	/**
	 * Saves the "debugLogs" preference from --debug and sets the logger level: 4 with --debug,
	 * otherwise 3.
	 */
	private void resetLoggingLevel() {
		SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("debugLogs", mDebug);
		editor.commit();

		if (!mDebug) mLogger.setRequiredLogLevel((byte) 3);
		else mLogger.setRequiredLogLevel((byte) 4);
	}

	/**
	 * A null, non-numeric or out-of-byte-range mode makes parseByte throw, which leaves 0. That
	 * value, and any value outside 1..4, becomes 3. For example, "7" gives 3, and "1" copies the
	 * IP and port into all four protocol slots. Only modes 1 and 2 fill in any addresses.
	 */
	private ProxyInfo getProxyInfo() {
		ProxyInfo proxyInfo = new ProxyInfo();
		byte selectedType = 0;
		try {
			selectedType = Byte.parseByte(mProxyMode);
		} catch (Exception ex) {}
		selectedType = (selectedType >= 1 && selectedType <= 4) ? selectedType : 3;
		proxyInfo.setConnectionType(selectedType);

		if (selectedType == 1) {
			proxyInfo.setSSLProxyHost(mProxyIp);
			proxyInfo.setSSLProxyPort(mProxyPort);
			proxyInfo.setHTTPProxyHost(mProxyIp);
			proxyInfo.setHTTPProxyPort(mProxyPort);
			proxyInfo.setFTPProxyHost(mProxyIp);
			proxyInfo.setFTPProxyPort(mProxyPort);
			proxyInfo.setSOCKSProxyHost(mProxyIp);
			proxyInfo.setSOCKSProxyPort(mProxyPort);
		} else if (selectedType == 2) {
			proxyInfo.setAutoCnfgProxyURL(mProxyUrl);
		}
		return proxyInfo;
	}

	/**
	 * In list mode the process exits after printing. In connect mode this may return while the
	 * SwingWorker or the appliance detection is still running.
	 */
	public void run() {
		if (mList) {        
			listVpnConnections();
			System.exit(0);
		} else {            
			connect();
		}
	}

	/**
	 * The header shows the profile count and the display name of the current default profile, or
	 * an empty string when there is none. %-30s only pads, so longer values are printed in full
	 * and push the next columns along. A null login group is printed as an empty column.
	 */
	private void listVpnConnections() {
		SimpleProvider cr = mAppContext.getContentResolver();
		ArrayList<VPNConfiguration> list = cr.getVpnProfiles();

		System.out.println("List of VPN connections" +
				", size: " + list.size() +
				", default: " + ((mAppState.getVpnConfig() != null) ? 
						mAppState.getVpnConfig().getDisplayName() : ""));

		System.out.format("%-30s%-30s%-30s%n", "Name", "Host Address", "Login Group");
		System.out.format("%-30s%-30s%-30s%n", "----", "------------", "-----------");
		for (VPNConfiguration vpnCnfg: list) {
			System.out.format("%-30s%-30s%-30s%n", vpnCnfg.getDisplayName(), 
					vpnCnfg.getHostAddress(), (vpnCnfg.getLoginGroup() != null ? vpnCnfg.getLoginGroup() : ""));
		}
	}

	/**
	 * Fills in whichever of name and server is missing. A server alone gives the name
	 * "realm@server", or just the server when there is no realm. A name alone is reused as the
	 * server. With neither, this exits through showErrorAndExit.
	 */
	private void createVpnConnection() {
		if (mServer == null || mServer.equals("")) {
			if (mName == null || mName.equals("")) {
				showErrorAndExit("The \"name\" or \"server\" field is required to create a VPN connection");
				return;
			}
			mServer = mName;
		} else {
			if (mName == null || mName.equals("")) {
				if (mRealm == null || mRealm.equals("")) {
					mName = mServer;
				} else {
					mName = mRealm + "@" + mServer;
				}
			}
		}

		// The lookup and the save run on a worker thread. done() then runs on the Swing event
		// thread, where it loads the new profile by name and calls connect(), which now finds it.
		// A profile already stored under the same name makes doInBackground return false, which
		// ends in an error.
		final SwingWorker<Boolean, Void> task = new SwingWorker<Boolean, Void>() {

			@Override
			protected Boolean doInBackground() {
				SimpleProvider cr = mAppContext.getContentResolver();
				VPNConfiguration vpnCnfg = cr.getVpnProfileByName(mName);
				if (vpnCnfg != null) return false;

				vpnCnfg = new VPNConfiguration();    
				// -1 matches the unknown-type branch in connect(), so a newly created profile
				// always goes through appliance detection.
				vpnCnfg.setType(-1);
				vpnCnfg.setConfigType(0);

				vpnCnfg.setDisplayName(mName);
				vpnCnfg.setHostAddress(mServer);
				vpnCnfg.setLoginGroup(mRealm);

				vpnCnfg.setUsername(mUsername);
				vpnCnfg.setPassword(mPassword);
				vpnCnfg.setDomain(mDomain);

				cr.addVpnProfile(vpnCnfg);
				mLogger.logInfo(TAG, "added VPN connection: " + mName);

				cr.writeVpnProfiles();
				return true;
			}

			@Override
			protected void done() {
				Boolean result = false;
				try {
					// get() wraps any exception thrown in doInBackground, and its message is what
					// gets shown before exiting.
					result = get();
				} catch (Exception e) {
					showErrorAndExit(e.getMessage());
					return;
				}            
				if (result) {
					loadVpnConnectionByProfile(mName);
					connect();
				} else {
					showErrorAndExit("A VPN connection with the name \"" + mName + "\" already exists");
				}
			}
		};
		task.execute();        
	}

	/**
	 * If no profile has this name, loadVpnConnection gets null and the current app state is left
	 * unchanged.
	 */
	private void loadVpnConnectionByProfile(String profileName) {
		SimpleProvider cr = mAppContext.getContentResolver();
		loadVpnConnection(cr.getVpnProfileByName(profileName));
	}    

	private void loadVpnConnectionByHostAddress(String server, String realm) {
		SimpleProvider cr = mAppContext.getContentResolver();
		loadVpnConnection(cr.getVpnProfileByHostAddress(server, realm));
	}

	/**
	 * Only a non-null profile is applied. Its ID is saved as "vpnProfileId", so it becomes the
	 * stored default.
	 */
	private void loadVpnConnection(VPNConfiguration vpnCnfg) {
		if (vpnCnfg != null) {
			mAppState.setVpnConfig(vpnCnfg);
			SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("vpnProfileId", mAppState.getVpnConfig().getID());
			editor.commit();            
		}
	}

	/**
	 * Display names and host addresses are compared ignoring case. Lookup by server also passes
	 * the realm. When --name matches nothing, the server defaults to the name before
	 * createVpnConnection runs. Each return after createVpnConnection hands control to the worker,
	 * which calls connect() again.
	 */
	private void connect() {
		VPNConfiguration vpnCnfg = mAppState.getVpnConfig();
		mLogger.logInfo(TAG, "VPN profile loaded: " + ((vpnCnfg != null) ? vpnCnfg.getDisplayName() : ""));

		if (mName != null && !mName.equals("")) {
			mLogger.logInfo(TAG, "VPN profile requested: " + mName);
			if (vpnCnfg == null || !vpnCnfg.getDisplayName().equalsIgnoreCase(mName)) {
				loadVpnConnectionByProfile(mName);
				vpnCnfg = mAppState.getVpnConfig();
				if (vpnCnfg != null) mLogger.logDebug(TAG, "Updated VPN profile: " + mName);
			} 
			// This checks again after the lookup. A profile is created only if neither the current
			// default nor the stored profiles matched.
			if (vpnCnfg == null || !vpnCnfg.getDisplayName().equalsIgnoreCase(mName)) {
				if (mServer == null || mServer.equals("")) mServer = mName;
				createVpnConnection();
				return;
			}
		} else if (mServer != null && !mServer.equals("")) {
			mLogger.logInfo(TAG, "VPN profile requested for hostname: " + mServer);
			if (vpnCnfg == null || !vpnCnfg.getHostAddress().equalsIgnoreCase(mServer)) {
				loadVpnConnectionByHostAddress(mServer, mRealm);
				vpnCnfg = mAppState.getVpnConfig();
			} 
			mLogger.logInfo(TAG, "VPN profile loaded: " + ((vpnCnfg != null) ? vpnCnfg.getDisplayName() : ""));
			// The loaded profile must have exactly the requested host address. Otherwise a new
			// profile is created, named after the realm and server.
			if (vpnCnfg == null || !vpnCnfg.getHostAddress().equalsIgnoreCase(mServer)) {
				createVpnConnection();
				return;
			}
		}

		if (vpnCnfg == null) {
			showErrorAndExit("A VPN connection must be configured in order to connect.");
			return;
		}

		// Argument values override the loaded profile's fields in memory. connect() itself does
		// not write the profiles back.
		if (mServer != null) vpnCnfg.setHostAddress(mServer);
		if (mRealm != null) vpnCnfg.setLoginGroup(mRealm);
		if (mUsername != null) vpnCnfg.setUsername(mUsername);
		if (mPassword != null) vpnCnfg.setPassword(mPassword);
		if (mDomain != null) vpnCnfg.setDomain(mDomain);

		mAppState.setStatus(mAppContext.getString("avStatusConnecting"));
		mAppState.setAppUIState(AppState.UiState.INPROGRESS);            

		// Type 0 starts the session, and types 1 and 2 end with an error. Any other non-negative
		// value falls through without starting a session.
		int mAppType = vpnCnfg.getType() != null ? vpnCnfg.getType().value() : -1;
		// For an unknown type, the session is started later by a detector callback, which saves
		// the type and calls connect() again. An IllegalArgumentException from the check is
		// reported as an unreachable or invalid host.
		if (mAppType == -1) {
			mLogger.logDebug(TAG, "connect: unknown appliance type, starting appliance detection...");            
			mApplianceTypeChecker = new ApplianceTypeChecker(this);
			try {
				// The second argument is passed as false. The result arrives later through one of
				// the listener callbacks below.
				mApplianceTypeChecker.checkApplianceTypeForServer(vpnCnfg.getHostAddress(), false);
			} catch (IllegalArgumentException e) {
				onDetectedApplianceType(-1, vpnCnfg.getHostAddress());
			}            
		} else {
			if (mAppType == 0) {
				mAvVpnServiceManager.startSession(mSessionId, mIgnoreCert);
			} else if (mAppType == 1 || mAppType == 2) {
				showErrorAndExit("Appliance not supported");
			}
		}
	} 

	/**
	 * Ends the process with exit code 0 after printing. In ONDEMAND mode it also prints a JSON
	 * status line for the caller.
	 */
	private void showErrorAndExit(String mesg) {
		mLogger.logInfo(TAG , mesg);
        CLIUtil.showErrorDialog(mesg);

		if (mAppState.getMode() == AppState.Mode.ONDEMAND) {
			System.out.println("{\"odtConnectionStatus\":\"0\"}");
		}
		System.exit(0);
	}

	/**
	 * Type -1 exits with the host in the message. Any other type is saved, and connect() then
	 * takes the known-type branch. For example, an EX detection gives 0, which is saved, and
	 * connect() then calls startSession.
	 */
	private void onDetectedApplianceType(int type, String hostAddr) {
		if (type == -1) {
			showErrorAndExit(String.format(mAppContext.getString("ERROR_UNREACHABLE_OR_INVALID"), hostAddr));
		} else {
			saveAppType(type);
			connect();
		}
	}
	
	/**
	 * Depends on a profile being loaded in the app state. writeVpnProfiles saves the whole stored
	 * list along with the updated type.
	 */
	private void saveAppType(int type) {
		mAppState.getVpnConfig().setType(type);
		SimpleProvider cr = mAppContext.getContentResolver();
		cr.writeVpnProfiles();
	}


	/**
	 * The callbacks map detection results to types: EX gives 0, SRA gives 1, either UTM overload
	 * gives 2, and unknown or unreachable gives -1.
	 */
	@Override
	public void onDetectAventailEXAppliance(ApplianceTypeChecker appTypeChecker) {
		onDetectedApplianceType(0,appTypeChecker.getServer());
	}

	@Override
	public void onDetectDalviVikSRAAppliance(ApplianceTypeChecker appTypeChecker) {
		onDetectedApplianceType(1,appTypeChecker.getServer());
	}

	@Override
	public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appTypeChecker) {
		onDetectedApplianceType(2,appTypeChecker.getServer());
	}

	/**
	 * The port number is ignored, so this behaves like the other UTM callback.
	 */
	@Override
	public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker appTypeChecker, int portNo) {
		onDetectedApplianceType(2,appTypeChecker.getServer());
	}
	
	@Override
	public void onDetectUnknownApplianceType(ApplianceTypeChecker appTypeChecker) {
		onDetectedApplianceType(-1,appTypeChecker.getServer());
	}
	
	@Override
	public void onCouldNotReachAppliance(ApplianceTypeChecker appTypeChecker) {
		onDetectedApplianceType(-1,appTypeChecker.getServer());
	}

}
