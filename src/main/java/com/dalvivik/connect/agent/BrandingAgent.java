/*
 * Decides whether custom branding must be installed by comparing a caller-supplied version string
 * with the first line of CustomBranding.zip.md5 in the branding folder, and installs a downloaded
 * branding archive through GUIUtil. Callers check isUpdateRequired first and pass the downloaded
 * file to update only when it returns true.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.Util;

import java.io.File;

public class BrandingAgent {

    private static final String TAG = "BrandingAgent";
    private Logger mLogger = null;

    public BrandingAgent() {
        mLogger = Logger.getInstance();
        mLogger.logDebug(TAG, "init() ...");
    }

    /**
     * The comparison is exact and case-sensitive with no trimming, so trailing spaces in the
     * stored line count as a different version.
     */
    public boolean isUpdateRequired(String remoteVersion) {
        String localVerFile = Util.getBrandingFolder() + File.separator + "CustomBranding.zip.md5";
        String localVersion = AgentUtil.getFirstLineFromFile(localVerFile);
        mLogger.logDebug(TAG, "Installed Version: " + localVersion + ", Remote Version: " + remoteVersion);

        if(remoteVersion == null || remoteVersion.isBlank()) {
            mLogger.logDebug(TAG, "CT Branding is not configured on appliance.");
            return false;
        }
        else if(localVersion == null || localVersion.isBlank() ||
                !remoteVersion.equals(localVersion)) {
            mLogger.logDebug(TAG, "CT Branding is either not installed or needs update.");
            return true;
        }
        else {
            mLogger.logDebug(TAG, "CT Branding is latest and doesn't need update.");
        }

        return false;
    }

    public boolean update(String brandingFile) {
        mLogger.logDebug(TAG, "Branding file downloaded to " + brandingFile);
        int status = GUIUtil.installBranding(brandingFile);
        // Only GUIUtil.EXIT_SUCCESS counts as success.
        return (status == GUIUtil.EXIT_SUCCESS);
    }
}
