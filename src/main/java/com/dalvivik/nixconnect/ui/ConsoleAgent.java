/*
 * Runs one command-line invocation: the constructor sets up exception handling, logging, proxy
 * settings and the VPN manager from the options in the app state, and run then dispatches the
 * requested action to AppService. The profile, log-level and log actions end the process with
 * System.exit(0), as do Reset and any error. A connect instead makes the chosen profile active and
 * starts a session through the VPN manager. A missing action counts as a connect, and run relies
 * on the service and manager that the constructor creates.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.cli.CLIUtil;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.Options;
import com.dalvivik.nixconnect.dao.ProxyInfo;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

public class ConsoleAgent {
    
    private static final String TAG="ConsoleAgent";
    
    private final Logger mLogger = Logger.getInstance();
    
    //Context on which this agent started.
    private Context mAppContext = null;
    
    //Common object for application to maintain state.
    private AppState mAppState = null;
    
    //Application service
    private AppService appService = null;
    
    //VPN Manager
    private AvVpnServiceManager mAvVpnServiceManager = null;
    
    /**
     * Order matters here: the uncaught-exception handler is installed first, and the logging level
     * is applied before the proxy setup, so the proxy log line below already follows the requested
     * level.
     */
    public ConsoleAgent(Context context) {
        mAppContext = context;
        mAppState = context.getAppState();
        
        Options options = context.getAppState().getOptions();
        
        //Setting custom exception handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
        
        appService = new AppService(context);
        
        //Instantiating VPN Manager class
        mAvVpnServiceManager = AvVpnServiceManager.getInstance();
        
        //There is no home activity in case of CLI
        mAvVpnServiceManager.setHomeActivity(null);
        
        CLIUtil.showTitle(" ".repeat(33) + "Connect Tunnel");
        
        //Setting logging level from the options.
        resetLoggingLevel(options);
        
        //Overwriting Proxy Settings of Global file
        if(SysInfo.isLinux()) {
            // On Linux the proxy info built from the options is written in every case, replacing
            // any existing global file; the log line only notes that such a file was there.
            ProxyInfo proxyInfo = getProxyInfo(options);
            if(GUIUtil.isGlobalProxyFileExists()) {
                mLogger.logInfo(TAG, "PROXY: Overwriting Global Proxy settings");
            }
            GUIUtil.writeProxyInfo(proxyInfo);
        }
        
        //Setting Proxy Authentication
        if(options.getProxyUsername() != null && options.getProxyPassword() != null) {
            Util.setProxyAuth(options.getProxyUsername(), options.getProxyPassword());
        }
    }
    
    /**
     * A level of zero or below means none was requested, so the stored and current levels stay as
     * they are; unlike AppService.setLogLevel, no clamping is done here.
     */
    private void resetLoggingLevel(Options options) {
        byte logLevel = options.getLogLevel();
        if(logLevel > 0) {
            SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("LogLevel", logLevel);
            editor.commit();

            mLogger.setRequiredLogLevel(logLevel);
        }
    }
    
    /**
     * Maps the proxy mode string to a type from 1 to 4. A missing or non-numeric mode, or one too
     * large for a byte such as "200", parses as 0 and becomes 3, as does 5 or more. Type 1 uses
     * the one address and port for SSL, HTTP, FTP and SOCKS, type 2 only sets the auto-config URL,
     * and types 3 and 4 set no host.
     */
    private ProxyInfo getProxyInfo(Options options) {
        ProxyInfo proxyInfo = new ProxyInfo();
        byte selectedType = 0;
        try {
            selectedType = Byte.parseByte(options.getProxyMode());
        } catch (NumberFormatException ex) {}
        //Unknown or missing mode falls back to type 3
        if(selectedType < 1 || selectedType > 4) selectedType = 3;
        
        proxyInfo.setConnectionType(selectedType);
        if(selectedType == 1) {
            proxyInfo.setSSLProxyHost(options.getProxyAddress());
            proxyInfo.setSSLProxyPort(options.getProxyPort());
            proxyInfo.setHTTPProxyHost(options.getProxyAddress());
            proxyInfo.setHTTPProxyPort(options.getProxyPort());
            proxyInfo.setFTPProxyHost(options.getProxyAddress());
            proxyInfo.setFTPProxyPort(options.getProxyPort());
            proxyInfo.setSOCKSProxyHost(options.getProxyAddress());
            proxyInfo.setSOCKSProxyPort(options.getProxyPort());
        } else if(selectedType == 2) {
            proxyInfo.setAutoCnfgProxyURL(options.getProxyUrl());
        }
        
        return proxyInfo;
    }
    
    /**
     * Reads the action from the app state's options; a null action connects exactly as Connect
     * does.
     */
    public void run(){
        Options options = mAppState.getOptions();
        
        Options.Action action = mAppState.getOptions().getAction();
        if(action == null) {
            //Handle VPN connect in case of empty or null action
            VPNConfiguration vpnCnfg = appService.getProfile(options);
            connect(vpnCnfg, options.getTeamId(), options.isIgnoreCert());
            
        } else {
            switch (action) {
                case AddProfile:
                    addVpnConnection(options);
                    break;
                case EditProfile:
                    editVpnConnection(options);
                    break;
                case DeleteProfile:
                    deleteVpnConnection(options);
                    break;
                case ListProfiles:
                    listVpnConnections(options);
                    break;
                case Connect:
                    VPNConfiguration vpnCnfg = appService.getProfile(options);
                    connect(vpnCnfg, options.getTeamId(), options.isIgnoreCert());
                    break;
                case SetLogLevel:
                    setLogLevel(options.getLogLevel());
                    break;
                case ClearLogs:
                    clearLogs();
                    break;
                case ExportLogs:
                    exportLogs(options.getLogFile());
                    break;
                // Reset only ends the process here; nothing is cleared first.
                case Reset:
                    System.exit(0);
                    break;
                default:
                    showErrorDialog("Invalid action");
                    break;
            }
        }
    }
    
    private void addVpnConnection(Options options) {
        appService.addVpnConnection(options);
        System.exit(0);
    }
    
    private void editVpnConnection(Options options) {
        appService.editVpnConnection(options);
        System.exit(0);
    }
    
    private void deleteVpnConnection(Options options) {
        appService.deleteVpnConnection(options);
        System.exit(0);
    }
    
    private void listVpnConnections(Options options) {
        appService.listVpnConnections(options);
        System.exit(0);
    }
    
    /**
     * A null profile reports the error and exits. Otherwise the profile becomes active, the status
     * is set to connecting and the UI state to in progress, and then the session starts with the
     * team id and certificate flag.
     */
    private void connect(VPNConfiguration vpnCnfg, String teamId, boolean ignoreCert) {
        
        if(vpnCnfg == null) {
            showErrorDialog("A VPN connection must be configured to connect.");
        } else {
            appService.setConnectionProperties(vpnCnfg);

            mAppState.setStatus(mAppContext.getString("avStatusConnecting"));
            mAppState.setAppUIState(AppState.UiState.INPROGRESS);

            mAvVpnServiceManager.startSession(teamId, ignoreCert);
        }
    }
    
    private void setLogLevel(byte logLevel) {
        appService.setLogLevel(logLevel);
        System.exit(0);
    }
    
    private void clearLogs() {
        appService.clearLogs();
        System.exit(0);
    }
    
    private void exportLogs(String logFile) {
        appService.exportLogs(logFile);
        System.exit(0);
    }
    
    /**
     * Logs the message at info level and shows it. In on-demand mode it also prints a JSON status
     * line with 0 for the launcher, then ends the process.
     */
    private void showErrorDialog(String mesg) {
        mLogger.logInfo(TAG, mesg);
        
        CLIUtil.showErrorDialog(mesg);
        //Notify Launcher
        if(mAppState.getMode() == AppState.Mode.ONDEMAND) {
            System.out.println("{\"odtConnectionStatus\":\"0\"}");
        }
        
        System.exit(0);
    }
}
