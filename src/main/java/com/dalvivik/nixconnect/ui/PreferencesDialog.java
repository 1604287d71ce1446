/*
 * Shows a modal preferences window with a General tab (advanced settings and logging), optional
 * certificate and proxy tabs, and About and Licenses tabs. The constructor builds the component
 * tree through buildUI, which calls getTabbedPanel and getActionButtonPanel, and then sizes and
 * centers the dialog. One KeyHandler instance is shared by the dialog, the tab pane, the OK button
 * and the sub-panels that accept it, so ENTER and ESCAPE act the same wherever focus sits. Closing
 * with OK saves the advanced panel's user rules before disposing, while ESCAPE disposes without
 * that save.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.ui.ClientCertPanel;
import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

/**
 * Pops-up a dialog box containing the various preferences panels.
 *
 */

public class PreferencesDialog extends JDialog implements ActionListener{

   /* ********************************************************
    *  constants
    * ********************************************************
    */

   public static final String TAG = "PreferencesDialog";

   /* ********************************************************
    *  members
    * ********************************************************
    */
   private Context mAppContext = null;
   private I18NResourceManager mI18NMgr = null;
   /**
    * Kept as a field so showAboutTab can select a tab by index after construction.
    */
   private JTabbedPane mPropertiesTabbedPane = null;
   /**
    * Kept as a field because actionPerformed calls its saveUserRules when OK is pressed.
    */
   private AdvancedPropertiesPanel mAdvancedPropertiesPanel = null;
   /**
    * Compared with the event source in actionPerformed, and clicked by KeyHandler when ENTER comes
    * from a component that is not a button, radio button or check box.
    */
   private JButton mCloseBTN = null;

   /* ********************************************************
    *  public methods
    * ********************************************************
    */

   public PreferencesDialog(JFrame owner, Context context){
      // Modal, so setVisible(true) on this dialog blocks the caller until the dialog is disposed.
      super(owner,true);

      mAppContext = context;
      mI18NMgr = I18NResourceManager.getInstance();

      buildUI();
      setResizable(false);
      // pack must follow buildUI so the root panel's 600x520 preferred size is known, and
      // setLocationRelativeTo needs the packed size to center over the owner.
      pack();
      setLocationRelativeTo(owner);
   }

   /* ********************************************************
    *  private methods
    * ********************************************************
    */

   private void buildUI() {

      setTitle(mI18NMgr.getString("PropertiesPanel.TITLE.Text"));
      KeyListener keyListener = new KeyHandler();
      this.addKeyListener(keyListener);
      
      JPanel mRootPanel = new JPanel();
      mRootPanel.setLayout(new BorderLayout());
      mRootPanel.add(getTabbedPanel(keyListener),BorderLayout.CENTER);
      mRootPanel.add(getActionButtonPanel(keyListener),BorderLayout.SOUTH);
      mRootPanel.setPreferredSize(new Dimension(600,520));
      getContentPane().add(mRootPanel);
   }

   private JPanel getTabbedPanel(KeyListener keyListener) {

      JPanel tabbedPanel = new JPanel();
      tabbedPanel.setBorder(BorderFactory.createEmptyBorder(0,15,0,15));
      tabbedPanel.setLayout(new GridLayout(1,1));

      mPropertiesTabbedPane = new JTabbedPane();
      mPropertiesTabbedPane.addKeyListener(keyListener);
      JPanel mGeneralPanel = new JPanel();
      mGeneralPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      mGeneralPanel.setLayout(new BorderLayout());
      mAdvancedPropertiesPanel = new AdvancedPropertiesPanel(mAppContext,keyListener);
      LoggingPanel mLogPanel = new LoggingPanel(mAppContext,keyListener);
      mGeneralPanel.add(mAdvancedPropertiesPanel,BorderLayout.NORTH);
      mGeneralPanel.add(mLogPanel,BorderLayout.CENTER);
      // General is always added first, so it sits at index 0.
      mPropertiesTabbedPane.addTab(mI18NMgr.getString("PropertiesPanel.TAB.GENERAL.Text"), mGeneralPanel);
      /**
       * Non-MAC OS/built-in client cert provider
       */
      if (!SysInfo.isMac() || Util.forceBuiltinClientCertificates()) {
        // Added everywhere except macOS, unless Util.forceBuiltinClientCertificates returns true.
        ClientCertPanel mCertPanel = new ClientCertPanel(this,null,null);
        mCertPanel.showSettings(mI18NMgr.getString("CERTINSTORE"));
        mPropertiesTabbedPane.addTab(mI18NMgr.getString("PropertiesPanel.TAB.CERTS.Text"), mCertPanel);
        mCertPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      }

      /**
       * Non-MAC OS
       */

      if (!SysInfo.isMac()) {
        // The proxy tab has no override and is added only when not on macOS.
        ProxyConfigurationPanel mProxyConfigurationPanel = new ProxyConfigurationPanel();
        mPropertiesTabbedPane.addTab(mI18NMgr.getString("Common.PROXY"), mProxyConfigurationPanel);
        mProxyConfigurationPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      }

      // About and Licenses are always the last two tabs, in that order, and showAboutTab depends
      // on this.
      AboutPanel mAboutPanel = new AboutPanel(keyListener);
      mPropertiesTabbedPane.addTab(mI18NMgr.getString("PropertiesPanel.TAB.ABOUT.Text"), mAboutPanel);
      mAboutPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
      LicensePanel mLicensePanel = new LicensePanel(keyListener);
      mPropertiesTabbedPane.addTab(mI18NMgr.getString("PropertiesPanel.TAB.LICENSES.Text"), mLicensePanel);
      mLicensePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      tabbedPanel.add(mPropertiesTabbedPane);
      return tabbedPanel;
   }

   private JPanel getActionButtonPanel(KeyListener keyListener) {

      JPanel buttonPanel = new JPanel();
      buttonPanel.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));
      buttonPanel.setLayout(new BorderLayout());

      mCloseBTN = new JButton(mI18NMgr.getString("Common.OK"));
      mCloseBTN.addActionListener(this);
      mCloseBTN.addKeyListener(keyListener);
      buttonPanel.add(mCloseBTN, BorderLayout.EAST);
      return buttonPanel;
   }

   /* ********************************************************
    *  public methods
    * ********************************************************
    */

   public void actionPerformed(ActionEvent ae) {
      // The source check keeps an action event from any other component from closing the dialog.
      if (ae.getSource() == mCloseBTN) {
         // persist the user rules before closing
         mAdvancedPropertiesPanel.saveUserRules();
         dispose();
      }
   }
   
   /**
    * Selects the About tab, which sits just before the Licenses tab.
    */
   public void showAboutTab() {
      // The tab count changes with the platform. On macOS without forced built-in certificates the
      // tabs are General, About and Licenses, so 3-2 = 1 selects About. With all five tabs, 5-2 =
      // 3 also lands on About.
      mPropertiesTabbedPane.setSelectedIndex(mPropertiesTabbedPane.getTabCount()-2);
   }

   /* ********************************************************
    *  private innter classes
    * ********************************************************
    */

   /**
    * Key handler for the dialog: ENTER activates the focused button
    * (or the close button by default) and ESCAPE closes the dialog.
    *
    */
   private class KeyHandler extends KeyAdapter {

      public void keyPressed(KeyEvent ke){
         switch(ke.getKeyCode()){
            case KeyEvent.VK_ENTER:
               Object  source = ke.getSource();
               // doClick fires the component's own action listeners, so ENTER on OK runs
               // actionPerformed and saves the rules.
               if (source instanceof JButton){
                  ((JButton)source).doClick();
               } else if(source instanceof JRadioButton){
                  ((JRadioButton)source).doClick();
               } else if(source instanceof JCheckBox){
                  ((JCheckBox)source).doClick();
               } else { //default
                  // Any other source, such as the tab pane or the dialog itself, presses OK, so
                  // ENTER saves and closes.
                  mCloseBTN.doClick();
               }
               break;
            case KeyEvent.VK_ESCAPE:
               // ESCAPE closes without calling saveUserRules.
               dispose();
               break;
            default:
               break;
         }
      }
   }
}
