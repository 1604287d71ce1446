package com.dalvivik.nixconnect.ui.util;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.ui.custom.JSheetableFrame;
import com.dalvivik.nixconnect.ui.mac.MacJFrame;

public class UIFactory 
{

	/**
	 * U I   F A C T O R Y
	 */	
	
	// ~ ======================================================================
    // ~ 	Public Methods
    // ~ ======================================================================
    
    /**
     * Returns a Mac-specific frame on Mac, a plain sheetable frame otherwise.
     */
    public static JSheetableFrame getJFrame()
    {
    	// Only the Mac path creates MacJFrame, which touches Apple-specific classes.
    	if(SysInfo.isMac())
    		return new MacJFrame();
    	else
    		return new JSheetableFrame();
    }
    // E N D   getJFrame
    
}
// E N D   C L A S S
