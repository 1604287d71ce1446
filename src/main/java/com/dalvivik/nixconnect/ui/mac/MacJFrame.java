package com.dalvivik.nixconnect.ui.mac;

import com.dalvivik.nixconnect.ui.custom.JSheetableFrame;

/**
 * Frame used on Mac that also sets up the application menu handling.
 */
public class MacJFrame extends JSheetableFrame 
{

	/**
	 * C O N S T R U C T
	 */
	
	// ~ ======================================================================
    // ~ 	Public Methods
    // ~ ======================================================================
    
    public MacJFrame()
    {
    	super();
    	/* Invoking this should implicitly hook up our Mac-specific functionality */
    	new MacOSHandler();
    }
    
    
}
// E N D   C L A S S
