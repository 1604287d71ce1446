/*
 * Implements the handler operations for an agent kept in a fixed install folder, with its
 * installed version read from a fixed version file. Installation unpacks the agent's jar into that
 * folder and removal deletes the folder with a shell command. The version file drives both the
 * installed check and the upgrade decision. Support depends only on the agent URL ending in .jar.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.net.messages.common.IpcAgentItem;
import com.dalvivik.connect.util.JarInstaller;
import com.dalvivik.connect.util.NixScriptExecutor;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

public class OPSWAT_Handler
        implements IAgentHandler {

    private static final String mClassName  = "OPSWAT_Handler";
    private Logger mLogger                  = null;    
    /**
     * Both paths are resolved once when the class loads and are shared by every instance;
     * uninstallAgent deletes this folder wholesale.
     */
    private static final String AGENT_INSTALL_FOLDER = Util.getOpswatFolder();
    private static final String VERSION_FILE_PATH    = Util.getOpswatVersionFile();

    public OPSWAT_Handler() {
        mLogger = Logger.getInstance();
        mLogger.logDebug(mClassName, "init() ...");
    }

    public boolean installAgent(IpcAgentItem agent)
            throws Exception {
        mLogger.logDebug(mClassName, "installAgent() ...");
        if (agent == null) {
            return false;
        }
        
        String jarFilePath = agent.getInstallLocation();
        // Returns true whenever installJar returns without throwing, since no result from it is
        // checked.
        JarInstaller.installJar(jarFilePath, AGENT_INSTALL_FOLDER, false);
       
        return true;
    }

    public void uninstallAgent(IpcAgentItem agent)
            throws Exception {
        mLogger.logDebug(mClassName, "uninstallAgent() ...");

        // Remove the opswat installed folder, using rm -fr opswatInstallFolder
        NixScriptExecutor scrExcr = new NixScriptExecutor();
        // There is no null check on agent here, so the folder is removed whichever agent is
        // passed.
        scrExcr.executeCommand("rm -fr "+AGENT_INSTALL_FOLDER, true);
    }

    public boolean isInstalled(IpcAgentItem agent) {
        mLogger.logDebug(mClassName, "isInstalled() ...");
        if (agent == null) {
            return false;
        }

        String installAgentVersion = AgentUtil.readVersion(VERSION_FILE_PATH);
        mLogger.logDebug(mClassName, "Installed Agent Version Number :[" + installAgentVersion + "]");

        // Installation is judged only by whether a version could be read, not by comparing it with
        // the agent's version.
        return ((installAgentVersion != null) ? true : false);
    }

    public boolean isUpgradeReqd(IpcAgentItem agent) {
        mLogger.logDebug(mClassName, "isUpgradeReqd() ...");
        if (agent == null) {
            return false;
        }

        String agentVersion = agent.getVersion();        
        String installAgentVersion = AgentUtil.readVersion(VERSION_FILE_PATH);

        // Trimming happens inside the condition so later comparisons use the trimmed values; a
        // missing or blank version on either side means no upgrade.
        if (agentVersion == null || ((agentVersion = agentVersion.trim()).equals("")) ||
               installAgentVersion == null || ((installAgentVersion = installAgentVersion.trim()).equals(""))) {
            return false;
        }

        if (agentVersion.equals(installAgentVersion)) {
            return false;
        }

        mLogger.logDebug(mClassName, "Given Version Number: [" + agentVersion + "]");
        mLogger.logDebug(mClassName, "Installed Version Number: [" + installAgentVersion + "]");

        // Any given version whose text begins with "10", such as "10.2" or "100.1", is never
        // upgraded, whatever the installed version is.
        if (agentVersion.startsWith("10")) {
            return false;
        }

        int[] agentVerArr = AgentUtil.parseVersionString(agentVersion);
        int[] installAgentVerArr = AgentUtil.parseVersionString(installAgentVersion);
        int result = AgentUtil.compareVersion(agentVerArr, installAgentVerArr);
        
        // Any nonzero comparison result means an upgrade, whereas CTSA_Handler upgrades only on a
        // result of 1.
        return ((result != 0) ? true : false);
    }

    public boolean isSupported(IpcAgentItem agent) {
        mLogger.logDebug(mClassName, "isSupported() ...");
        if(agent == null) {
            return false;
        }
        
        // Perform default action of checking the extension of the URL which
        // in this case should always be a .jar file
        String agentUrl = agent.getUrl();
        // Only the URL suffix is checked, and case-sensitively, so ".JAR" or a query string after
        // .jar is rejected.
        if(agentUrl != null && agentUrl.endsWith(".jar") ) {
          return true;
        }      
        
        mLogger.logError(mClassName, "Agent URL [" + agentUrl + "] is not supported by this client");
        return false;
    }
}
