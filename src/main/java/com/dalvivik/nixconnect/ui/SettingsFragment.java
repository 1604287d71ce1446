package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.ui.ClientCertDialog;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *  This class defines a controller for the settings user interface providing
 *  event processing for the editing of the app's preferences.
 */
public class SettingsFragment extends JPanel implements ActionListener {

   /**
    * Log/debug/diagnostic support
    */
   private static final String TAG = SettingsFragment.class.getSimpleName();
   private final Logger mLogger = Logger.getInstance();

   // PREFERENCES

   // ********************************************************************
   // Keys for preference key/value pairs stored in shared preferences
   // ********************************************************************

   public static final String KEY_COMPRESSION = "Compression";
   public static final String KEY_ESP = "ESP";
   public static final String KEY_NCR_MODE = "NCRMode";
   public static final String KEY_USER_RULES = "UserRules";
   public static final String KEY_LOG_LEVEL = "LogLevel";
   public static final String KEY_HELP_URL = "HelpURL";

   /* ********************************************************
    * Members
    * ********************************************************
    */
   /**
    * Reference to the application context.
    */
   private Context mAppContext = null;

   private AppState mAppState = null;
   
   /**
    * Reference to the vpnService manager.
    */
   private AvVpnServiceManager mAvVpnServiceManager = null;

   /**
    * UI Widgets
    */
   private JCheckBox debugLogs;
   private JButton importCert;
   
  /**
   * Constructs the controller.
   * 
   * @param appContext
   *          The application context
   */
  public SettingsFragment(Context appContext) {
    mAppContext = appContext;
    mAppState = appContext.getAppState();
    mAvVpnServiceManager = AvVpnServiceManager.getInstance();
    // Called last because it reads mAppContext to set the checkbox's initial state.
    onCreateView();
  }
 
  public void onCreateView() {

  setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
  
    /* *********** Debug Logs ************* */
  
  debugLogs = new JCheckBox("Debug Logging", Util.getLogLevel(mAppContext) == 1);
  // This action command must equal the literal tested in actionPerformed().
  debugLogs.setActionCommand(KEY_LOG_LEVEL);
  debugLogs.addActionListener(this);

  /* *********** Import Certificates ************* */
 
  importCert = new JButton("Import") ;
  // Must match the "Import" literal tested in actionPerformed().
  importCert.setActionCommand("Import");
  importCert.addActionListener(this);
  
  add(debugLogs);
  add(importCert);
  }

public void actionPerformed(ActionEvent ae) {

   mLogger.logDebug(TAG, "Preference changed: " + ae.getActionCommand());
  
  /**
   * Save the new settings values.
   */

  if ( "LogLevel".equals(ae.getActionCommand()))
  {
     byte logLevel = (byte)(debugLogs.isSelected()?4:3);
     
     // The level is committed to preferences before it is applied, so it holds on the next start
     // even if the steps below return early.
     SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
     SharedPreferences.Editor editor = settings.edit();
     editor.putInt(KEY_LOG_LEVEL, logLevel);
     editor.commit();
     
     /**
      * Set the current log level.
      */
     mLogger.setRequiredLogLevel(logLevel);

     /**
      * Nothing more to do without a VPN configuration.
      */
     if ( mAppState.getVpnConfig() == null )
     {
        return;
     }

     /**
      * Notify the SMA1000 VPN service of the new log level.
      */
     VPNConfiguration.AppType appType = mAppState.getVpnConfig().getType();
     // Only SMA1000 configurations are sent the new level; other types get no notification.
     if (appType == VPNConfiguration.AppType.SMA1000)
     {
        mAvVpnServiceManager.notifyOnLogLevelUpdated(logLevel);
     }

  }else if("Import".equals(ae.getActionCommand())){

    JFrame parent = mAvVpnServiceManager.getHomeActivity().getRootFrame(); 
    ClientCertDialog certDlg = new ClientCertDialog(parent,null,null,false);
    
    // Position dialog just below the top of the parent window
    Point dlgPoint = certDlg.getLocation(); 
    Point winPoint = parent.getLocation();
    certDlg.setLocation(dlgPoint.x, (winPoint.y+25));
    certDlg.setVisible(true);
  }
}

}
