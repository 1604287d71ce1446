/*
 * Decides whether the agent package needs installing by comparing a version read from a local file
 * with a caller-supplied remote version, and installs it by downloading through the given
 * LogonAgent, deleting the install folder, then unpacking the download into it. install does no
 * version check itself. The install folder and version file paths are resolved once, at class
 * load, from Util.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.api.LogonAgent;
import com.dalvivik.connect.util.JarInstaller;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.nio.file.Path;

public class OpswatAgent {

    private static final String TAG = "OpswatAgent";
    private Logger mLogger = null;
    private static final String AGENT_INSTALL_FOLDER = Util.getOpswatFolder();
    private static final String VERSION_FILE_PATH = Util.getOpswatVersionFile();

    public OpswatAgent() {
        mLogger = Logger.getInstance();
        mLogger.logDebug(TAG, "init() ...");
    }

    /**
     * A null or blank remote version returns false before anything else. A missing local version
     * returns true.
     */
    public boolean isInstallRequired(String remoteVersion) {
        String localVersion = AgentUtil.readVersion(VERSION_FILE_PATH);
        mLogger.logDebug(TAG, "Installed Version: " + localVersion + ", Remote Version: " + remoteVersion);

        if(remoteVersion == null || remoteVersion.isBlank()) {
            mLogger.logError(TAG, "Skip update since remote version is invalid.");
            return false;
        }

        if(localVersion == null || localVersion.isBlank()) {
            mLogger.logError(TAG, "Continue with update, product is currently not installed.");
            return true;
        }

        remoteVersion = remoteVersion.trim();
        localVersion = localVersion.trim();

        // Equal trimmed strings return false without parsing; for example, "1.2" and " 1.2" match
        // here. Otherwise any nonzero comparison returns true, whether the remote version is newer
        // or older.
        if(remoteVersion.equals(localVersion)) {
            return false;
        }
        else {
            int[] remoteVerArr = AgentUtil.parseVersionString(remoteVersion);
            int[] localVerArr = AgentUtil.parseVersionString(localVersion);
            int result = AgentUtil.compareVersion(remoteVerArr, localVerArr);
            if(result != 0) {
                return true;
            }
        }

        return false;
    }

    public void install(LogonAgent logonAgent, String path) {
        mLogger.logDebug(TAG, "Installing OPSWAT from " + path);

        // The local target keeps only the last name component of the remote path, placed in the
        // download folder.
        Path filePath = Path.of(path);
        String fileName = filePath.getFileName().toString();
        String opswatMsiFile = Util.getDownloadFolder() + File.separator + fileName;

        // Download the package to the local download folder...
        int statusCode = logonAgent.downloadFile(path, opswatMsiFile);
        mLogger.logDebug(TAG, "DownloadFile Status: " + statusCode);

        // Any status other than 200 returns silently, before the existing install is touched.
        if(statusCode != 200) {
            return;
        }

        mLogger.logDebug(TAG, "OPSWAT file downloaded to " + opswatMsiFile);

        mLogger.logDebug(TAG, "Uninstalling existing client...");
        // The old folder is deleted before installing. If installJar throws, the old install is
        // already gone, and the failure is only logged and not reported to the caller.
        Util.deleteFolder(AGENT_INSTALL_FOLDER);
        mLogger.logDebug(TAG, "Uninstall succeeded.");

        try {
            mLogger.logDebug(TAG, "Installing new client...");
            JarInstaller.installJar(opswatMsiFile, AGENT_INSTALL_FOLDER, false);
            mLogger.logDebug(TAG, "Install succeeded.");
        }
        catch(Exception ex) {
            mLogger.logError(TAG, "Install failed; Reason <" + ex.getMessage() + ">");
        }
    }
}
