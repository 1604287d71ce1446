/*
 * Builds and manages the application's main window and wires it to the VPN service manager, the
 * system-tray handler and the desktop handler when it is constructed. The frame is fixed-size and
 * holds a connection fragment. Its close button never closes the window directly. Instead,
 * windowClosing exits when the UI is in its default state, hides the window when a tray icon is
 * registered, and asks for confirmation otherwise. showWindow and refreshWindow let other
 * components show, restore and redraw the frame.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.util.SysInfo;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class HomeActivity 
{
	private static final String TAG = "HomeActivity";
	
	private final Logger mLogger = Logger.getInstance();
	private JFrame mRootFrame = null;
	private AvVpnServiceManager mAvVpnServiceManager = null;
	private SysTrayHandler mSysTrayHandler = null;
	private DesktopHandler mDesktopHandler = null;
	private Context mAppContext = null;
	private ConnectionFragment confrg = null;
    private MonitorFragment monfrg = null;


	/**
	 * Registers itself with the service manager and sets the tray status to DEFAULT before
	 * buildUI, and it installs a process-wide default uncaught-exception handler that affects
	 * every thread.
	 */
	public HomeActivity(Context context)
	{
		mAppContext = context;
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());		
		mAvVpnServiceManager = AvVpnServiceManager.getInstance();
		mAvVpnServiceManager.setHomeActivity(this);
		mSysTrayHandler = SysTrayHandler.getInstance();
		mSysTrayHandler.setGUIController(mAvVpnServiceManager);
		mSysTrayHandler.setStatus(AppState.UiState.DEFAULT);
		mDesktopHandler = new DesktopHandler();
		mDesktopHandler.register();
		buildUI();
	}

	
	private void buildUI()
	{
		mLogger.logDebug(TAG, "In buildUI() ...");
	    mRootFrame = new JFrame();
		// buildWindow must run before buildRootPanel, because its UIManager defaults reach only
		// the components whose UI is installed afterwards, which here means the fragments.
		buildWindow();
		mRootFrame.getContentPane().add(buildRootPanel());
		if(SysInfo.isLinux()) {
			mRootFrame.setIconImage(GUIUtil.getImage("resources/images/logo.png"));
		}
		mRootFrame.getAccessibleContext().setAccessibleName("Connect Tunnel");
		mRootFrame.setPreferredSize(new Dimension(510, 300));
		mRootFrame.setMinimumSize(new Dimension(510, 300));
		mRootFrame.pack();
		mRootFrame.setLocationRelativeTo(null);
	}
	
	
	private void buildWindow()
	{
		mLogger.logDebug(TAG, "In buildWindow() ...");

		JFrame.setDefaultLookAndFeelDecorated(false);
		JDialog.setDefaultLookAndFeelDecorated(false);
		mRootFrame.setTitle("Connect Tunnel");
		UIManager.getLookAndFeelDefaults().put("background", Color.WHITE);
		UIManager.getLookAndFeelDefaults().put("textBackground", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("Button.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("Panel.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("Label.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("RadioButton.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("CheckBox.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("TabbedPane.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("Dialog.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("OptionPane.background", Color.WHITE);
        UIManager.getLookAndFeelDefaults().put("ScrollPane.background", Color.WHITE);			

		mRootFrame.setUndecorated(false);

		mRootFrame.setLayout(new BorderLayout());
		mRootFrame.setResizable(false);
        // Disables the default close so that the windowClosing handler alone decides between
        // exiting, hiding to the tray and asking the user.
        mRootFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		mRootFrame.addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent we) {
				// Hands focus to the connection fragment each time the frame becomes active.
				if(confrg != null) 
					confrg.setFocus();
			}
			
			public void windowClosing(WindowEvent winEv) 
			{
				AppState.UiState uiState = mAppContext.getAppState().getAppUIState();
				if(uiState == AppState.UiState.DEFAULT) //If the UI is in default state close the app on close
                {
                    System.exit(0);
                }
                else if(mSysTrayHandler.isRegistered()) {
					// With a tray icon available the app keeps running hidden, and
					// showWindow(true) can bring the window back.
					showWindow(false);
				}

				else {

					int confirm = JOptionPane.showOptionDialog(mRootFrame, 
									 mAppContext.getString("confirmExitMsg"), 
									 mAppContext.getString("confirmExitTitle"), 
									 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
									 GUIUtil.getImageIcon("resources/images/app.png"), null, null);
	 				// A NO answer, or dismissing the dialog, leaves the window open.
	 				if(confirm == JOptionPane.YES_OPTION) {
						System.exit(0);
					}
				}
			}
		});
		mRootFrame.requestFocusInWindow();
	}


	private JPanel buildRootPanel()
	{
		mLogger.logDebug(TAG, "In buildRootPanel() ...");
			
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
        // Both fragments are created here, but only the connection fragment is added to the panel;
        // the monitor fragment is reachable only through getMonitor.
        confrg = new ConnectionFragment(mAppContext);
        monfrg = new MonitorFragment(mAppContext);
        rootPanel.add(confrg);
        
		return rootPanel;
	}
	
	
	public void showWindow(boolean showFlag)
	{
		mRootFrame.setVisible(showFlag);

		if(showFlag) {
			int state = mRootFrame.getExtendedState();
			// Clears only the ICONIFIED bit and keeps the others, so a minimized and maximized
			// window (ICONIFIED|MAXIMIZED_BOTH) comes back maximized.
			state &= ~Frame.ICONIFIED;
			mRootFrame.setExtendedState(state);
		}
	}
	
	
	public void refreshWindow()
	{
		if(confrg != null) {
			confrg.refreshLogo();
		}
		if(SysInfo.isLinux()) {
			mRootFrame.setIconImage(GUIUtil.getImage("resources/images/logo.png"));
		}
		mRootFrame.validate();
		// pack recomputes the frame size after the logo change, keeping at least the 510x300
		// minimum.
		mRootFrame.pack();
		mRootFrame.repaint();
	}
	

	public JFrame getRootFrame()
	{
		return mRootFrame;
	}
	

	public ConnectionFragment getConnection()
	{
		return confrg;
	}
	

	public MonitorFragment getMonitor()
	{
		return monfrg;
	}
}
