/*
 * Handles NGC agents entirely through CTSA_Handler's inherited methods, logging its own init
 * message after the parent constructor logs one.
 */
package com.dalvivik.connect.agent;

import com.dalvivik.nixconnect.logging.Logger;

public class NGC_Handler 
    extends CTSA_Handler
{
    private static final String mClassName = "NGC_Handler";    
    private Logger mLogger = null;
    
    
    public NGC_Handler() {
        mLogger = Logger.getInstance();
        mLogger.logDebug(mClassName, "init() ...");
    }
}
