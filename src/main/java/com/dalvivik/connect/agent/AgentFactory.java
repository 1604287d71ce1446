package com.dalvivik.connect.agent;

import com.dalvivik.connect.net.messages.common.IpcAgentItem;
import com.dalvivik.nixconnect.logging.Logger;

/**
 * This is a utility class that implements the factory design pattern to obtain
 * handlers that can manipulate a particular installed agent.  Each agent that 
 * the nix client supports has its own implementation of the interface
 * IAgentHandler as the agent name used during the installation of an agent is expected to
 * contain a certain string, thus helping us identify which agent is being used.<br /><br />
 * For example, an agent variant will always have the signature "NGC" in its name so
 * a handler can be uniformly created for all agent variants of NGC.
 */
public class AgentFactory {
    private static final String mClassName  = "AgentFactory";
    private static Logger mLogger   = Logger.getInstance();
    
    /**
     * Given an installed agent, returns a concrete instance of IAgentHandler
     * that can be used by the nix client to perform operations on the agent
     * @param agent installed agent for which a handler is being created
     * @return the IAgentHandler for a given installed agent
     */
    public static IAgentHandler getAgentHandler(IpcAgentItem agent)
    {
        if (agent == null) {
            return null;
        }

        // Find the handler
        String agentName = agent.getName();
        IAgentHandler agentHandler = null;
        
        // Matching is a case-insensitive substring test tried in a fixed order, so a name
        // containing both "opswat" and "ngc" gets the OPSWAT handler. The agent name must not be
        // null.
        if (agentName.toLowerCase().indexOf("opswat") != -1) {
            // A new handler is built on every call, so no handler state carries over between
            // calls.
            agentHandler = new OPSWAT_Handler();
        }
        else if (agentName.toLowerCase().indexOf("ngc") != -1) {
            agentHandler = new NGC_Handler();
        }
        else if (agentName.toLowerCase().indexOf("ctsa") != -1) {
            agentHandler = new CTSA_Handler();
        }
        else {
            // Unknown names yield null, which every caller must check before using the result.
            mLogger.logDebug(mClassName, "Agent [" + agentName + "] does not have registered handlers");
        }
                
        return agentHandler;
    }
}
