package com.dalvivik.connect.agent;

import com.dalvivik.connect.net.messages.common.IpcAgentItem;
import com.dalvivik.nixconnect.logging.Logger;

/**
 * Shared entry point that first checks a mode-specific name list, then hands each operation to the
 * handler AgentFactory picks for the agent.
 */
public class AgentHandler {
    private static final String mClassName = "AgentHandler";
    private Logger mLogger = null;
    private static AgentHandler mInstance = null;
    
    // List of known agents supported by this client in EPC mode
    public static final String[] SEM_SUPPORTED_AGENT_NAMES = {"OPSWAT", "NGC"};
    
    // List of known agents supported by this client in CT mode
    public static final String[] CT_SUPPORTED_AGENT_NAMES = {"OPSWAT", "CTSA"};
        
    private AgentHandler() {
        mLogger = Logger.getInstance();
    }
    
    /**
     * This is a convenience method that can be used by other classes which intend
     * to use the handler on an installed agent.
     * @return the shared instance of AgentHandler 
     */
    public static synchronized AgentHandler getInstance() {
        // Lazy creation is guarded by the synchronized method, so only one instance is ever built.
        if (mInstance == null) {
            mInstance = new AgentHandler();
        }
        return mInstance;
    }
    
    /**
     * Checks if this agent is supported by this nix client. The agent name must be
     * one of the supported agent names and its handler must accept the agent.<br /><br />
     * This method only makes sense if the nix client is configured in CT mode.
     * @return true if the particular agent is supported by this tunnel client.
     */
    public boolean isSupported(IpcAgentItem agent) {
        // Without the flag the CT list is used, so NGC agents are reported unsupported here.
        return isSupported(agent, false);
    }
    
    /**
     * This method should be called by a virtual office client that is configured in EPC mode.
     * @param agent the agent whose support by this nix client is being questioned
     * @param isEPC is this method being called from within a virtual office client that is configured in EPC mode
     */
    public boolean isSupported(IpcAgentItem agent, boolean isEPC) {
        mLogger.logDebug(mClassName, "isSupported() ...");
        if (agent == null)
            return false;
        
        String agentName = agent.getName();
        // The name is trimmed before the exact, case-sensitive list match, so " NGC " passes but
        // "ngc" does not. AgentFactory still sees the untrimmed name.
        if (agentName == null || ((agentName = agentName.trim()).equals(""))) {
           return false;
        }
                
        String[] supportedAgents = (isEPC) ? SEM_SUPPORTED_AGENT_NAMES : CT_SUPPORTED_AGENT_NAMES;
        boolean isSupported = false;
        
        for(int i = 0; i < supportedAgents.length; ++i) {
           // Support needs both an exact list entry and the handler's own approval. A listed name
           // whose handler is missing or refuses gives false.
           if (agentName.equals(supportedAgents[i])) {
               // Delegate responsibility of checking if on the agent is supported to IAgentHandler
               IAgentHandler agentHandler = AgentFactory.getAgentHandler(agent);
               if (agentHandler != null) {
                   isSupported = agentHandler.isSupported(agent);
               }
               
               // Names are unique in each list, so the first match decides the result.
               break;
           }
        }
        
        if (isSupported) {
            mLogger.logDebug(mClassName, "Agent [" + agentName + "] is supported by this client");
        }
        else {
            // Every rejection is logged as an error, including a null handler, a handler refusal
            // and a name missing from the list.
            mLogger.logError(mClassName, "Agent [" + agentName + "] is not supported by this client");
        }
        
        return isSupported;
    }
    
    /**
     * Checks if this agent is already installed on this machine's computer.
     * @param agent The installed agent to be checked for installation.
     * @return return true if the agent has been installed, false otherwise
     */
    public boolean isInstalled(IpcAgentItem agent) {
        mLogger.logDebug(mClassName, "isInstalled() ...");
        if (agent == null)
            return false;
        
        // Unlike isSupported, these operations skip the mode list and act on any agent the factory
        // recognises.
        IAgentHandler agentHandler = AgentFactory.getAgentHandler(agent);
        if (agentHandler != null) {
            return agentHandler.isInstalled(agent);
        }
        
        return false;
    }
    
    /**
     * Checks if this agent needs to be upgraded to another version of itself.
     * @param agent The installed agent to be checked for installation.
     * @return true if the agent needs to be upgraded, false otherwise.
     */
    public boolean isUpgradeReqd(IpcAgentItem agent) {
        mLogger.logDebug(mClassName, "isUpgradeReqd() ...");
        if (agent == null)
            return false;
        
        IAgentHandler agentHandler = AgentFactory.getAgentHandler(agent);
        if (agentHandler != null) {
            return agentHandler.isUpgradeReqd(agent);
        }
        
        return false;
    }
    
    /**
     * Install an agent.  This returns true only if the installation completed 
     * successfully.
     * @param agent the agent that needs to be installled on this client's workstation
     */
    public boolean installAgent(IpcAgentItem agent) throws Exception {
        mLogger.logDebug(mClassName, "installAgent() ...");
        if (agent == null)
            return false;
        
        IAgentHandler agentHandler = AgentFactory.getAgentHandler(agent);
        if (agentHandler != null) {
            return agentHandler.installAgent(agent);
        }
        
        return false;
    }
    
    /**
     * Starts removal of this agent by delegating to the agent's handler.
     * 
     * @param agent the agent that needs to be removed from this client's workstation
     */
    public void uninstallAgent(IpcAgentItem agent) throws Exception {
        mLogger.logDebug(mClassName, "uninstallAgent() ...");
        if (agent == null)
            return;
        
        IAgentHandler agentHandler = AgentFactory.getAgentHandler(agent);
        if (agentHandler != null) {
            // With no matching handler, uninstall does nothing and reports nothing.
            agentHandler.uninstallAgent(agent);
        }
    }
}
