package com.dalvivik.nixconnect.ui.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;

public class OSXHandler extends Application 
{
	/*
	 * This class is instantiated by reflection, using the passed-in object to
	 * reference the appropriate adapter so we can map it back to the
	 * application.
	 */
	
    public OSXHandler( Object appReOpenAdapter ) 
    {
        super();
        
        // The passed-in object is only registered if it is an ApplicationAdapter
        if( appReOpenAdapter instanceof ApplicationAdapter )
        {
        	// Register the instance as a listener
        	addApplicationListener((ApplicationAdapter) appReOpenAdapter); 
        }
    }
    
    
}
// E N D   C L A S S
