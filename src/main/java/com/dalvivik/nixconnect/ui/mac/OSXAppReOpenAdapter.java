package com.dalvivik.nixconnect.ui.mac;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.Window;

/**
 * Single shared listener that reshows a stored window when the application is reopened from the
 * dock.
 */
public class OSXAppReOpenAdapter extends ApplicationAdapter 
{
	
	private Window window = null;
	
	
	/***************************************************************************
	**  S I N G L E T O N   C L A S S
	**
	**  This class is a singleton, only one instance should be able to exist
	**  within an instance of this class hierarchy's application.
	***************************************************************************/
	private static final OSXAppReOpenAdapter instance = new OSXAppReOpenAdapter(); 
    private OSXAppReOpenAdapter() { super(); }
    public static OSXAppReOpenAdapter getInstance()
    {
      return instance;
    } 
	
	
    public void setTargetWindow(Window window) {
    	// Passing null clears the target, after which reopen events do nothing.
    	this.window = window;
	}
	
	
	// Handle MacOS Reopen of the app by showing the target window again.
	@Override
	public void handleReOpenApplication(ApplicationEvent ae) 
	{
		if (window != null) {
			window.setVisible(true);
		}
	}
	
}
// E N D   C L A S S
