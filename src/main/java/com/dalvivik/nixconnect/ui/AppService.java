/*
 * Carries out the command-line actions on stored VPN profiles and on logs. Profiles are looked up,
 * created, edited, deleted and listed through the context's SimpleProvider, and each change is
 * followed by writeVpnProfiles so the store is written after it is modified. getProfile starts
 * from the app state's current profile and lets a name or a server choose or create another one.
 * setConnectionProperties then makes that profile the active one and saves its id. The log actions
 * normalize their input (level range, target path) and then delegate to LoggingPanel.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.ConnectApplication;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.Options;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.logging.LoggerConstants;
import com.dalvivik.nixconnect.util.SharedPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Holds no state beyond the context; every method fetches the provider from the context at call
 * time rather than keeping it in a field.
 */
public class AppService {
    
    private static final String TAG="AppService";
    
    private final Logger mLogger = Logger.getInstance();
            
    private final Context context;
    
    public AppService(Context context) {
        this.context = context;
    }
    
    /**
     * Names must be unique: a name that already resolves to a profile only logs an error and
     * leaves the store unchanged, and otherwise createVpnConnection still requires a non-blank
     * server.
     */
    public void addVpnConnection(Options options) {
        VPNConfiguration vpnCnfg = loadVpnConnectionByProfile(options.getName());
        if(vpnCnfg != null) {
            mLogger.logError(TAG, "VPN connection with the same name already exists.");
            
        } else {
            createVpnConnection(options);
        }
    }
    
    /**
     * Updates an existing profile, found by name, on the object the lookup returned and then
     * writes the profiles; a name with no profile only logs an error.
     */
    public void editVpnConnection(Options options) {
        boolean resetProfile=false;
        VPNConfiguration vpnCnfg = loadVpnConnectionByProfile(options.getName());
        if(vpnCnfg == null) {
            mLogger.logError(TAG, "VPN connection by the name does not exist.");
        } else {
            SimpleProvider cr = context.getContentResolver();
            vpnCnfg.setType(VPNConfiguration.AppType.SMA1000);
            vpnCnfg.setConfigType(VPNConfiguration.ConfigType.USER);
            if(options.getName() != null && !options.getName().isBlank()) {
                vpnCnfg.setDisplayName(options.getName());
            }
            
            if(options.getServer() != null && !options.getServer().isBlank()) {
                // A different server, compared case-insensitively, marks the saved login data for
                // reset; e.g. stored host "Host1" with option "HOST1" keeps it, while "host2"
                // resets it.
                resetProfile = !options.getServer().equalsIgnoreCase(vpnCnfg.getHostAddress());
                vpnCnfg.setHostAddress(options.getServer());
            }
            
            // Even with the same server, a missing or blank realm, or one that differs from the
            // stored login group, also forces the reset, so only a matching non-blank realm keeps
            // the saved credentials.
            if(!resetProfile) {
                resetProfile = ((options.getRealm() == null || options.getRealm().isBlank()) || 
                        !options.getRealm().equalsIgnoreCase(vpnCnfg.getLoginGroup()));
            }
            
            // Clears both credential sets and the certificate alias and sets automatic credential
            // use to NEVER, so none of the old login data carries over to the new server or group.
            if(resetProfile) {
                vpnCnfg.setUsername(null);
                vpnCnfg.setPassword(null);
                vpnCnfg.setDomain(null);
                vpnCnfg.setUsername2(null);
                vpnCnfg.setPassword2(null);
                vpnCnfg.setDomain2(null);
                vpnCnfg.setAutoCredType(VPNConfiguration.CredentialType.NEVER.value());
                vpnCnfg.setCertificateAlias(null);
            }
            
            // Assigned only after the comparison above, which needs the old login group; a null
            // realm clears the group.
            vpnCnfg.setLoginGroup(options.getRealm());
            
            // The fields were set on the profile object returned by the lookup, and this call
            // writes the profiles out.
            cr.writeVpnProfiles();
        }
    }
    
    public void deleteVpnConnection(Options options) {
        VPNConfiguration vpnCnfg = loadVpnConnectionByProfile(options.getName());
        if(vpnCnfg == null) {
            mLogger.logError(TAG, "VPN connection by the name does not exist.");
        } else {
            SimpleProvider cr = context.getContentResolver();
            // Removal is followed by a write so the deletion is persisted, not just dropped from
            // the provider's list.
            cr.removeVpnProfile(vpnCnfg);
            cr.writeVpnProfiles();
        }
    }
    
    public void listVpnConnections(Options options) {
        SimpleProvider cr = context.getContentResolver();
        ArrayList<VPNConfiguration> vpnProfiles = cr.getVpnProfiles();
        
        // The header shows the profile count and the app state's current profile name, or nothing
        // when no profile is set.
        System.out.println("List of VPN connections, size: "+vpnProfiles.size()+", default: "+
                (context.getAppState().getVpnConfig() != null ? context.getAppState().getVpnConfig().getDisplayName() : ""));
        // Three left-aligned 30-character columns; a longer value is not cut off and pushes the
        // following columns to the right.
        System.out.format("%-30s%-30s%-30s%n", "Name","Host Address","Login Group");
        System.out.format("%-30s%-30s%-30s%n", "----","------------","-----------");
        for(VPNConfiguration vpnCnfg : vpnProfiles) {
            // A null login group prints as an empty cell instead of the word null that the
            // formatter would produce.
            System.out.format("%-30s%-30s%-30s%n", vpnCnfg.getDisplayName(), vpnCnfg.getHostAddress(), (vpnCnfg.getLoginGroup()!=null ? vpnCnfg.getLoginGroup() : ""));
        }
    }
    
    /**
     * Chooses the profile to connect with, starting from the app state's current one. A non-blank
     * name takes priority and is looked up or created. Otherwise a non-blank server replaces the
     * current profile unless it already has that host: the search is by host and realm, and a new
     * profile is created if nothing matches. With neither given, the current profile is kept, and
     * null comes back only when no profile results.
     */
    public VPNConfiguration getProfile(Options options) {
        VPNConfiguration vpnCnfg = context.getAppState().getVpnConfig();
        mLogger.logInfo(TAG, "VPN profile active: "+(vpnCnfg != null ? vpnCnfg.getDisplayName() : ""));
        
        if(options.getName() != null && !options.getName().isBlank()) {
            mLogger.logInfo(TAG, "VPN profile requested for Name: "+options.getName());
            vpnCnfg = loadVpnConnectionByProfile(options.getName());
            if(vpnCnfg == null) {
                vpnCnfg = createVpnConnection(options);
            }
        }
        else if(options.getServer() != null && !options.getServer().isBlank()) {
            mLogger.logInfo(TAG, "VPN profile requested for Server: "+options.getServer());
            if(vpnCnfg == null || !vpnCnfg.getHostAddress().equalsIgnoreCase(options.getServer())) {
                vpnCnfg = loadVpnConnectionByHostAddress(options.getServer(), options.getRealm());
            }
            // Checked again so that a failed host lookup falls through to creation; e.g. current
            // host A and server B with no stored profile for B: the lookup gives null and a new
            // profile for B is created.
            if(vpnCnfg == null || !vpnCnfg.getHostAddress().equalsIgnoreCase(options.getServer())) {
                vpnCnfg = createVpnConnection(options);
            }
        }
        
        if(vpnCnfg == null) {
            mLogger.logError(TAG, "A VPN connection must be configured to connect.");
            return null;
        }
        
        mLogger.logInfo(TAG, "VPN profile active: "+vpnCnfg.getDisplayName());
        
        // Non-null options override the chosen profile's fields for this connection; no
        // writeVpnProfiles call follows in this method.
        if(options.getServer() != null) vpnCnfg.setHostAddress(options.getServer());
        if(options.getRealm() != null) vpnCnfg.setLoginGroup(options.getRealm());
        if(options.getUsername() != null) vpnCnfg.setUsername(options.getUsername());
        // Giving a password on the command line also switches credential remembering to ALWAYS;
        // the second password below does the same.
        if(options.getPassword() != null) {
            vpnCnfg.setPassword(options.getPassword());
            vpnCnfg.setRememberCreds(VPNConfiguration.CredentialType.ALWAYS);
        }
        if(options.getDomain() != null) vpnCnfg.setDomain(options.getDomain());
        if(options.getUsername2() != null) vpnCnfg.setUsername2(options.getUsername2());
        if(options.getPassword2() != null) {
            vpnCnfg.setPassword2(options.getPassword2());
            vpnCnfg.setRememberCreds(VPNConfiguration.CredentialType.ALWAYS);
        }
        if(options.getDomain2() != null) vpnCnfg.setDomain2(options.getDomain2());
        
        return vpnCnfg;
    }
    
    private VPNConfiguration loadVpnConnectionByProfile(String profileName) {
        SimpleProvider cr = context.getContentResolver();
        return cr.getVpnProfileByName(profileName);
    }
    
    private VPNConfiguration loadVpnConnectionByHostAddress(String server, String realm) {
        SimpleProvider cr = context.getContentResolver();
        return cr.getVpnProfileByHostAddress(server, realm);
    }
    
    /**
     * Builds a user profile from the options, adds it to the provider and writes the store.
     * Returns null without touching the store when the server is missing or blank.
     */
    private VPNConfiguration createVpnConnection(Options options) {
        mLogger.logDebug(TAG, "createVpnConnection() ...");
        VPNConfiguration vpnCnfg = null;
        if(options.getServer() == null || options.getServer().isBlank()) {
            mLogger.logError(TAG, "The \"server\" field is required to create a VPN connection.");
            return vpnCnfg;
        }
        
        //Default name: realm@server, or just the server
        if(options.getName() == null || options.getName().isBlank()) {
            // E.g. realm "staff" with server "host1" gives the name "staff@host1", and with no
            // realm the name is "host1". The name is written back into the options object, so the
            // caller sees it afterwards.
            if(options.getRealm() != null && !options.getRealm().isBlank()) {
                options.setName(options.getRealm() + "@" + options.getServer());
            } else {
                options.setName(options.getServer());
            }
        }
        
        SimpleProvider cr = context.getContentResolver();
        vpnCnfg = new VPNConfiguration();
        vpnCnfg.setType(VPNConfiguration.AppType.SMA1000);
        vpnCnfg.setConfigType(VPNConfiguration.ConfigType.USER);
        vpnCnfg.setDisplayName(options.getName());
        vpnCnfg.setHostAddress(options.getServer());
        vpnCnfg.setLoginGroup(options.getRealm());
        vpnCnfg.setUsername(options.getUsername());
        vpnCnfg.setPassword(options.getPassword());
        vpnCnfg.setDomain(options.getDomain());
        vpnCnfg.setUsername2(options.getUsername2());
        vpnCnfg.setPassword2(options.getPassword2());
        vpnCnfg.setDomain2(options.getDomain2());
        cr.addVpnProfile(vpnCnfg);
        cr.writeVpnProfiles();
        
        return vpnCnfg;
    }
    
    /**
     * Makes the profile the app state's active one and saves its id under vpnProfileId in the
     * default preferences; null is ignored.
     */
    public void setConnectionProperties(VPNConfiguration vpnCnfg) {
        if(vpnCnfg != null) {
            context.getAppState().setVpnConfig(vpnCnfg);
            SharedPreferences settings = context.getDefaultSharedPreferences();
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("vpnProfileId", vpnCnfg.getID());
            editor.commit();
        }
    }
    
    /**
     * Clamps the level into the INFORMATION to PCAP range, then saves it as LogLevel and applies
     * it to the logger. E.g. a value below INFORMATION is stored as INFORMATION, and one above
     * PCAP as PCAP.
     */
    public void setLogLevel(byte logLevel) {
        if(logLevel < LoggerConstants.LogLevel.INFORMATION.value()) {
            logLevel = (byte) LoggerConstants.LogLevel.INFORMATION.value();
        } else if(logLevel > LoggerConstants.LogLevel.PCAP.value()) {
            logLevel = (byte) LoggerConstants.LogLevel.PCAP.value();
        }
        
        SharedPreferences settings = context.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("LogLevel", logLevel);
        editor.commit();
        
        mLogger.setRequiredLogLevel(logLevel);
    }
    
    /**
     * Clears the logs first, then prints app and device info again so the new log begins with
     * them.
     */
    public void clearLogs() {
        LoggingPanel.clearLogs();
        
        //Add app info to log file.
        ConnectApplication.printAppInfo();
        ConnectApplication.printDeviceInfo();
    }
    
    /**
     * Resolves the export target to a .zip path. A blank target gives a timestamped name in the
     * user home, and an existing directory gets that name inside it. A file path ending in .zip,
     * in any case, is kept, while any other file path keeps its folder but takes the timestamped
     * name. Any exception while resolving falls back to the user home.
     */
    public void exportLogs(String logFile) {
        Calendar currentDate = Calendar.getInstance();
        // Both formats read the same Calendar instance, so the date and time parts of the name
        // describe one moment.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
        
        //Now formatting the date and time to create file name.
        String dateNow = dateFormat.format(currentDate.getTime());
        String timeNow = timeFormat.format(currentDate.getTime());
        
        if(logFile == null || logFile.isBlank()) {
            logFile = SysInfo.getUserHome()+File.separator+"ConnectTunnel-"+dateNow+"_at_"+timeNow+".zip";
        } else {
            try {
                File file = new File(logFile);
                if(file.isDirectory()) {
                    file.mkdirs();
                    logFile = file.getAbsolutePath()+File.separator+"ConnectTunnel-"+dateNow+"_at_"+timeNow+".zip";
                } else {
                    // The parent is taken from the absolute path, so a bare relative name uses
                    // the working directory.
                    file.getAbsoluteFile().getParentFile().mkdirs();
                    if(!logFile.toLowerCase().endsWith(".zip")) {
                        logFile = file.getAbsoluteFile().getParent()+File.separator+"ConnectTunnel-"+dateNow+"_at_"+timeNow+".zip";
                    }
                }
            } catch (Exception ex) {
                logFile = SysInfo.getUserHome()+File.separator+"ConnectTunnel-"+dateNow+"_at_"+timeNow+".zip";
            }
        }
        
        LoggingPanel.exportLogs(logFile);
    }
}
