/*
 * Decides whether a remote agent package should be installed and, if so, downloads and installs
 * it. isInstallRequired compares the version read from a local version file with a remote version
 * string. install fetches the package through the supplied LogonAgent into the download folder,
 * removes the current install folder and installs the package there. Both methods use the same
 * install folder, so a caller typically checks isInstallRequired before calling install.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.api.LogonAgent;
import com.dalvivik.connect.util.JarInstaller;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;
import java.net.HttpURLConnection;

public class AdvancedEpcAgent
{
    private static final String TAG = "AdvancedEpcAgent";
    private Logger mLogger = null;

    /**
     * Both paths are resolved once, when the class loads, and are shared by every instance.
     */
    private static final String AGENT_INSTALL_FOLDER   = Util.getOpswatFolder();
    private static final String VERSION_FILE_PATH      = Util.getOpswatVersionFile();

    public AdvancedEpcAgent()
    {
        mLogger = Logger.getInstance();
        mLogger.logDebug(TAG, "init() ...");
    }

    public boolean isInstallRequired(String remoteVersion)
    {
        String localVersion = AgentUtil.readVersion(VERSION_FILE_PATH);

        mLogger.logDebug(TAG, "Installed Version: " + localVersion + ", Remote Version: " + remoteVersion);

        // The remote check comes first, so an unusable remote version never triggers an install,
        // even when nothing is installed locally.
        if (remoteVersion == null || remoteVersion.isBlank()) {
            mLogger.logError(TAG, "Skip update since remote version is invalid.");
            return false;
        }
        else if (localVersion == null || localVersion.isBlank()) {
            mLogger.logError(TAG, "Continue with update, product is currently not installed.");
            return true;
        }
        else {

            // Trimming lets " 4.2 " and "4.2" match here without any parsing.
            remoteVersion = remoteVersion.trim();
            localVersion  = localVersion.trim();

            if (remoteVersion.equals(localVersion)) {
                // match, skip install
                return false;
            }

            int []remoteVerArr = AgentUtil.parseVersionString(remoteVersion);
            int []localVerArr = AgentUtil.parseVersionString((localVersion));
        
            // Any nonzero result returns true, so a lower remote version also triggers an install.
            int result = AgentUtil.compareVersion(remoteVerArr, localVerArr);
            if (0 == result) {
                // same version, no need to install
                return false;
            }
            else {
                // upgrade or downgrade required
                return true;
            }
        }
    }

    public void install(LogonAgent logonAgent, String path)
    {		
        mLogger.logDebug(TAG, "Installing Advanced EPC from " + path);
        java.nio.file.Path file = java.nio.file.Path.of(path);
        // Only the last path element is kept, so ".../pkg/agent.msi" is saved as agent.msi in the
        // download folder.
        String fileName = file.getFileName().toString();

        String epcMsiFile = Util.getDownloadFolder() + File.separator + fileName;

        int statusCode = logonAgent.downloadFile(path, epcMsiFile);
        mLogger.logDebug(TAG, "DownloadFile Status: " + statusCode);

        // Any status other than 200 ends the method after logging it, leaving the current install
        // folder untouched.
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // download failed
            return;
        }

        mLogger.logDebug(TAG, "Advanced EPC file downloaded to " + epcMsiFile);

        mLogger.logDebug(TAG, "Uninstalling existing client ...");
        // The existing folder is removed before the new package is installed into the same
        // location.
        Util.deleteFolder(AGENT_INSTALL_FOLDER);
        mLogger.logDebug(TAG, "Uninstall succeeded.");

        try {            
            mLogger.logDebug(TAG, "Installing new client ..." );
            JarInstaller.installJar(epcMsiFile, AGENT_INSTALL_FOLDER, false);
            mLogger.logDebug(TAG, "Install succeeded." );
        } catch (Exception ex) {
            mLogger.logError(TAG, "Install failed; Reason <" + ex.getMessage() + ">");
        }
    }
}
