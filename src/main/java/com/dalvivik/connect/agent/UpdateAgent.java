/*
 * Checks whether the application needs upgrading and, if so, downloads and runs the installer
 * through a LogonAgent and GUIUtil. isUpdateRequired compares the remote version against the
 * running app version, and update then fetches the installer into the download folder and launches
 * it.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.api.LogonAgent;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.nio.file.Path;

public class UpdateAgent {

    private static final String TAG = "UpdateAgent";
    private Logger mLogger = null;

    public UpdateAgent() {
        mLogger = Logger.getInstance();
        mLogger.logDebug(TAG, "init() ...");
    }

    /**
     * Only a strictly newer remote version returns true. An equal string, an older remote, or
     * versions that agree on every position both have (for example 5.2 against 5.2.1) all return
     * false.
     */
    public boolean isUpdateRequired(String remoteVersion) {
        String localVersion = Util.getAppVersion();
        mLogger.logDebug(TAG, "Installed Version: " + localVersion + ", Remote Version: " + remoteVersion);

        if(remoteVersion == null || remoteVersion.isBlank()) {
            mLogger.logError(TAG, "Skip update since remote version is invalid.");
            return false;
        }

        if(localVersion == null || localVersion.isBlank()) {
            mLogger.logError(TAG, "Continue with update since local version is invalid.");
            return true;
        }

        remoteVersion = remoteVersion.trim();
        localVersion = localVersion.trim();

        if(remoteVersion.equals(localVersion)) {
            return false;
        }
        else {
            int[] remoteVerArr = AgentUtil.parseVersionString(remoteVersion);
            int[] localVerArr = AgentUtil.parseVersionString(localVersion);
            int result = AgentUtil.compareVersion(remoteVerArr, localVerArr);
            if(result == 1) {
                return true;
            }
        }

        return false;
    }

    public boolean update(LogonAgent logonAgent, String path) {
        mLogger.logDebug(TAG, "Installing update from " + path);

        Path updateFilePath = Path.of(path);
        // The local copy keeps the last element of the given path, so a path ending in setup.bin
        // is saved as setup.bin inside the download folder.
        String fileName = updateFilePath.getFileName().toString();
        String setupFile = Util.getDownloadFolder() + File.separator + fileName;

        int statusCode = logonAgent.downloadFile(path, setupFile);
        mLogger.logDebug(TAG, "DownloadFile Status: " + statusCode);
        // Any status other than exactly 200 stops here, before the installrc file is written or
        // the installer runs.
        if(statusCode != 200) {
            return false;
        }

        mLogger.logDebug(TAG, "Update file downloaded to " + setupFile);
        mLogger.logDebug(TAG, "Installing update...");

        // The installrc file is written before installCT starts the installer.
        GUIUtil.WriteInstallrcFile();

        int status = GUIUtil.installCT(setupFile);
        return (status == GUIUtil.EXIT_SUCCESS);
    }
}
