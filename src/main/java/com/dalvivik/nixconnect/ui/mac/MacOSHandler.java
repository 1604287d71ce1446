package com.dalvivik.nixconnect.ui.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.PreferencesDialog;

import javax.swing.SwingUtilities;

/**
 * Enables the Preferences and About items of the application menu and routes them, and Quit, to
 * this program.
 */
public class MacOSHandler extends Application
{
	private final String mClassName = "MacOSHandler";
	private Logger mLogger = null;
	
	
	/**
	 * C O N S T R U C T
	 */
	public MacOSHandler()
    {
		super();
		
		this.mLogger = Logger.getInstance();		
		this.mLogger.logDebug(this.mClassName, "In " + this.mClassName + "() ...");
		
        this.setEnabledPreferencesMenu(true);
        this.setEnabledAboutMenu(true);
        // Without this listener the enabled menu items would have no effect.
        this.addApplicationListener(new AppMenuHandler());
    }


	
	// ~ ======================================================================
    // ~ 	Private Methods
    // ~ ======================================================================
    
	/**
	 * Handles the Preferences, About and Quit items of the application menu.
	 */
	private class AppMenuHandler extends ApplicationAdapter 
    {        
        public void handlePreferences(ApplicationEvent ae) 
        {
            // Mark the event and get out ASAP...
            ae.setHandled(true);
            
            // Show the dialog later on the event dispatch thread, once the
            // menu item handling has finished...
            SwingUtilities.invokeLater(new Runnable()
            {
            	public void run()
            	{
	            	AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
	            	// Runs on the event dispatch thread, so the Swing dialog is built where Swing
	            	// components must be created.
	            	PreferencesDialog prefDlg = new PreferencesDialog(vpnMgr.getHomeActivity().getRootFrame(), vpnMgr.getAppContext());
	            	vpnMgr.showDialog(prefDlg);
            	}
            });
        }
        
        
        public void handleAbout(ApplicationEvent ae) 
        {
            // Mark the event and get out ASAP...
            ae.setHandled(true);
            
            // Show the dialog later on the event dispatch thread, once the
            // menu item handling has finished...
            SwingUtilities.invokeLater(new Runnable() 
            {
                public void run() 
                {
                	AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
                	PreferencesDialog prefDlg = new PreferencesDialog(vpnMgr.getHomeActivity().getRootFrame(), vpnMgr.getAppContext());
                	// Same dialog as Preferences, opened on its About tab before it is shown.
                	prefDlg.showAboutTab();
	            	vpnMgr.showDialog(prefDlg);
                }
            });
        }
        
        
        public void handleQuit(ApplicationEvent ae)
        {
        	// Mark the event handled and quit the application
        	ae.setHandled(true);
        	
        	// Exits at once with status zero, without closing windows first.
        	System.exit(0);
        }
        

    }
	// E N D   AppMenuHandler
	
}
// E N D   C L A S S
