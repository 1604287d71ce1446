package com.dalvivik.connect.agent;

import com.dalvivik.connect.agent.util.AgentUtil;
import com.dalvivik.connect.net.messages.common.IpcAgentItem;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.util.Util;

public class CTSA_Handler implements IAgentHandler
{
   private static final String mClassName = "CTSA_Handler";
   private Logger mLogger = null;
    
   /**
    * Resolved once when the class loads and shared by every instance, including NGC_Handler.
    */
   private static final String VERSION_FILE_PATH = Util.getVersionFile();

   public CTSA_Handler()
   {
      mLogger = Logger.getInstance();
      mLogger.logDebug(mClassName, "init() ...");
   }
    
    /**
     * Installs the agent.
     */
   public boolean installAgent(IpcAgentItem agent) throws Exception
   {
      int status;
      mLogger.logDebug(mClassName, "installAgent() ...");
      if (agent == null)
      {
         return false;
      }
                
      // The rc file is written before installCT runs. Only the install location is passed on; the
      // URL is not used.
      GUIUtil.WriteInstallrcFile();
      status = GUIUtil.installCT(agent.getInstallLocation());
                
      // Any status other than EXIT_SUCCESS counts as failure. Exceptions from either call reach
      // the caller.
      if (status == GUIUtil.EXIT_SUCCESS)
      {
         return true;
      }
      else
      {
         return false;
      }
   }
    
    /**
     * Unistall the agent.
     */
   public void uninstallAgent(IpcAgentItem agent) throws Exception
   {
      mLogger.logDebug(mClassName, "uninstallAgent() ...");
   }
    
    /**
     * Checks if this agent is already installed on this machine's computer.
     * @return return true if the agent has been installed, false otherwise
     */
   public boolean isInstalled(IpcAgentItem agent)
   {
      mLogger.logDebug(mClassName, "isInstalled() ...");
      if (agent == null)
      {
         return false;
      }
                
      String installAgentVersion = AgentUtil.readVersion(VERSION_FILE_PATH);
      mLogger.logDebug(mClassName, "Installed Agent Version Number :[" + installAgentVersion + "]");
                
      // "Installed" only means the version file yields a non-null value. Which agent was passed is
      // never checked, and a blank version still counts.
      return ((installAgentVersion != null) ? true : false);
   }
    
    /**
     * Checks if this agent needs to be upgraded by comparing the version number.
     * @return return true if the agent has needs to be upgraded, false otherwise
     */
   public boolean isUpgradeReqd(IpcAgentItem agent)
   {
      mLogger.logDebug(mClassName, "isUpgradeReqd() ...");
      if (agent == null)
      {
         return false;
      }
                
      String agentVersion = agent.getVersion();
      String installAgentVersion = AgentUtil.readVersion(VERSION_FILE_PATH);
                
      // A missing or blank version on either side means no upgrade. Both values are trimmed for
      // the later comparisons.
      if (agentVersion == null || (agentVersion = agentVersion.trim()).equals("") ||
              installAgentVersion == null || (installAgentVersion = installAgentVersion.trim()).equals(""))
      {
         return false;
      }
                
      // Identical strings skip parsing entirely.
      if (agentVersion.equals(installAgentVersion))
      {
         return false;
      }
                
      mLogger.logDebug(mClassName, "Given Version Number: [" + agentVersion + "]");
      mLogger.logDebug(mClassName, "Installed Version Number: [" + installAgentVersion + "]");
                
      int[] agentVerArr = AgentUtil.parseVersionString(agentVersion);
      int[] installAgentVerArr = AgentUtil.parseVersionString(installAgentVersion);
      int result = AgentUtil.compareVersion(agentVerArr, installAgentVerArr);
      // Only a result of exactly 1 triggers an upgrade; any other value does not. OPSWAT_Handler
      // treats any non-zero result as an upgrade.
      return (result != 1) ? false : true;
   }
    
    /**
     * Checks if this agent is supported. The logic is to perform the following check
     * to see if the agent url endswith ".jar". There is an assumption that the agent will 
     * always be in .jar form.
     * 
     * @return ture if this agent is supported. Otherwise return false
     */
   public boolean isSupported(IpcAgentItem agent)
   {
      mLogger.logDebug(mClassName, "isSupported() ...");
      if (agent == null)
      {
         return false;
      }
                
      // Perform default action of checking the extension of the URL which
      // in this case should always be a .jar file
      
      String agentUrl = agent.getUrl();
      // The suffix test is case-sensitive, so ".JAR", or ".jar" followed by a query string, is
      // rejected.
      if(agentUrl != null && agentUrl.endsWith(".jar") ) {
          return true;
      }
      
      mLogger.logError(mClassName, "Agent URL [" + agentUrl + "] is not supported by this client");
      return false;
   }
}
