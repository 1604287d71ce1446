package com.dalvivik.connect.agent;

import com.dalvivik.connect.net.messages.common.IpcAgentItem;

/**
 * Operations on one agent type. AgentFactory creates implementations fresh for each request, so
 * they must not depend on state between calls. The implementations shown answer false for a null
 * agent. isSupported runs only after the agent name passes the mode list in AgentHandler.
 */
public interface IAgentHandler 
{
    /**
     * Checks if this agent is supported for management by this 
     * tunnel client. 
     * @param agent the agent which is being checked for support
     * @return true if the agent can be managed by this client
     */
    public boolean isSupported(IpcAgentItem agent);
    
    /**
     * Checks if this agent is installed on this machine's computer.
     * @param agent the agent that may need to be installed on this machine
     * @return return true if the agent has been installed, false otherwise
     */
    public boolean isInstalled(IpcAgentItem agent);
    
    /**
     * Checks if this agent needs to be upgraded.
     * @param agent The installed agent to be upgraded on this machine's computer.
     * @return return true if the agent needs to be upgraded, false otherwise
     */
    public boolean isUpgradeReqd(IpcAgentItem agent);
    
    /**
     * This method handles the installation of an agent on this client
     * @param agent the agent whose handler needs to process the installation
     * operation
     * @return true if installation was successful, false otherwise
     */
    public boolean installAgent(IpcAgentItem agent) throws Exception;
    
    /**
     * This method will attempt to remove an installed agent on this client.
     * @param agent the agent being requested for a removal operation
     */
    public void uninstallAgent(IpcAgentItem agent) throws Exception;
}
