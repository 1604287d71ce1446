/*
 * Keeps one tray icon with a popup menu of connect, disconnect, preferences and exit items, and
 * turns tray clicks and menu picks into calls on the VPN service manager and the shared app state.
 * The constructor builds and registers the icon only when the platform reports tray support.
 * setGUIController must then be called before any click, connect or disconnect, because the
 * manager and app state are set only there. setStatus swaps the icon image and enables the menu
 * items to match the UI state. connect and disconnect move the app state to INPROGRESS, push it to
 * the connection fragment when one exists, and then start or stop the session.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.tunnel.AvVpnServiceStatus;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SysTrayHandler implements ActionListener {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static SysTrayHandler mInstance = null;
    /**
     * Prefix of the tooltip text set in the constructor and in setToolTip; the trailing newline
     * puts the status text on its own line.
     */
    private static String AV_VPN = "DalviVik VPN Connection \n";
    private TrayIcon mTrayIcon = null;
    private MenuItem mConnectMI = null, mDisConnectMI = null, mOpenPrefencesMI = null, mExitMI = null;
    /**
     * actionPerformed compares these with equals to tell a click on the icon itself apart from a
     * click on each menu item.
     */
    private final String TRAY_CLICK_ACTCMD = "Tray_Click_ActionCommand", CONNECTMI_CLICK_ACTCMD = "ConnectMI_Click_ActionCommand", DISCONNECTMI_CLICK_ACTCMD = "DisConnectMI_Click_ActionCommand", OPENPREFSMI_CLICK_ACTCMD = "OpenPrefsMI_Click_ActionCommand", EXITMI_CLICK_ACTCMD = "ExitMI_Click_ActionCommand";

    /**
     * When true, showAlert drops balloon messages, while tooltips and status changes still go
     * through.
     */
    private boolean mBlockAlerts = false;
    private AppState mAppState = null;

    private AvVpnServiceManager mAvVpnServiceManager = null;
    private boolean mAppIconRegistered = false;
    private I18NResourceManager mI18NMgr = null;
    private PopupMenu mMainPopUpMenu = null;
    /**
     * Once mIsSysTrayFailed is set after a failed add, register returns at once for the rest of
     * the run, so a later setVisible(true) cannot bring the icon back.
     */
    private boolean mIsSysTraySupported = false, mIsSysTrayFailed = false;

    private SysTrayHandler() {
	mI18NMgr = I18NResourceManager.getInstance();
        // If support is false, mTrayIcon and the menu items stay null, so the methods that use
        // them first check this flag or mAppIconRegistered.
        mIsSysTraySupported = java.awt.SystemTray.isSupported();
        if (mIsSysTraySupported) {
            // The icon starts with the disconnected image because mAppState is not set yet, and
            // getConnectedTrayIcon reads it.
            mTrayIcon = new TrayIcon(getDisconnectedTrayIcon(), AV_VPN + "Disconnected", getPopupMenu());
            mTrayIcon.setActionCommand(TRAY_CLICK_ACTCMD);
            mTrayIcon.setImageAutoSize(true);
            mTrayIcon.addActionListener(this);
            register();
        }
    }

    public static SysTrayHandler getInstance() {
        if (mInstance == null) {
            mInstance = new SysTrayHandler();
        }
        return mInstance;
    }

    public boolean isSupported() {
        return mIsSysTraySupported;
    }

    /**
     * Must run before tray clicks, connect or disconnect, since those dereference
     * mAvVpnServiceManager and mAppState.
     */
    public void setGUIController(AvVpnServiceManager vpnManager) {
        mAvVpnServiceManager = vpnManager;
        mAppState = mAvVpnServiceManager.getAppContext().getAppState();
    }

    public void blockAlerts(boolean flag) {
        mBlockAlerts = flag;
    }

    public void setToolTip(String mesg) {
        if (mIsSysTraySupported) {
            mTrayIcon.setToolTip(AV_VPN +mesg);
        }
    }

    public void showAlert(String title, String mesg, TrayIcon.MessageType type) {
        if (mIsSysTraySupported && !mBlockAlerts) {
            mTrayIcon.displayMessage(title, mesg, type);
        }
    }

    public void setVisible(boolean flag) {
        if (flag) {
            register();
        } else {
            deRegister();
        }
    }

    public boolean isRegistered() {
        return mAppIconRegistered;
    }

    private void register() {
        // Returning early when the icon is already added keeps repeated setVisible(true) calls
        // from adding it twice, and returning after a failure stops the add from being retried.
        if (mAppIconRegistered || mIsSysTrayFailed) return;
        // Support is read again on each attempt instead of relying on the constructor's result.
        mIsSysTraySupported = java.awt.SystemTray.isSupported();
        if (mIsSysTraySupported) {
            try {
                SystemTray.getSystemTray().add(mTrayIcon);
                mAppIconRegistered = true;
            } catch (Exception ex) { //Sometimes this call will throw exceptions.
                ex.printStackTrace();
                // Clearing support also turns setToolTip, showAlert, setStatus and
                // setTrayIconMIstatus into no-ops from here on.
                mIsSysTraySupported = false;
                mIsSysTrayFailed = true; //This is set so that when system tray is restored, user would have to restart the application.
            }
        }
    }

    private void deRegister() {
        if (mAppIconRegistered) {
            SystemTray.getSystemTray().remove(mTrayIcon);
            mAppIconRegistered = false;
        }
    }

    /**
     * Reads mAppState, so it needs setGUIController first. CONNECTED and SECURE_NETWORK each get
     * their own image, and any other tunnel status falls back to the logo.
     */
    private Image getConnectedTrayIcon(){
        if(mAppState.getTunnelStatus() == AvVpnServiceStatus.CONNECTED){
            return GUIUtil.getImage("resources/images/connected.png");
        }
        else if(mAppState.getTunnelStatus() == AvVpnServiceStatus.SECURE_NETWORK){
            return GUIUtil.getImage("resources/images/securenetwork.png");
        }
        else{
            return GUIUtil.getImage("resources/images/logo.png");
        }
    }

    private Image getDisconnectedTrayIcon(){
        return  GUIUtil.getImage("resources/images/disconnected.png");
    }

    private PopupMenu getPopupMenu() {
        mMainPopUpMenu = new PopupMenu();

        mConnectMI = new MenuItem(mI18NMgr.getString("Common.CONNECT"));
        mConnectMI.setActionCommand(CONNECTMI_CLICK_ACTCMD);
        mConnectMI.addActionListener(this);
        mMainPopUpMenu.add(mConnectMI);

        mDisConnectMI = new MenuItem(mI18NMgr.getString("Common.DISCONNECT"));
        mDisConnectMI.setActionCommand(DISCONNECTMI_CLICK_ACTCMD);
        mDisConnectMI.addActionListener(this);
        mMainPopUpMenu.add(mDisConnectMI);

        mMainPopUpMenu.addSeparator();

        mOpenPrefencesMI = new MenuItem(mI18NMgr.getString("SysTrayHandler.MENUITEM.OPEN_PREFERENCES.Text"));
        mOpenPrefencesMI.setActionCommand(OPENPREFSMI_CLICK_ACTCMD);
        mOpenPrefencesMI.addActionListener(this);
        mMainPopUpMenu.add(mOpenPrefencesMI);

        mMainPopUpMenu.addSeparator();
        mExitMI = new MenuItem(mI18NMgr.getString("SysTrayHandler.MENUITEM.EXIT.Text"));
        mExitMI.setActionCommand(EXITMI_CLICK_ACTCMD);
        mExitMI.addActionListener(this);
        mMainPopUpMenu.add(mExitMI);

        return mMainPopUpMenu;
    }

    /**
     * Null or blank commands are ignored. A click on the icon and the preferences item both bring
     * up the home window, and exit ends the JVM with status 0 without calling disconnect first.
     */
    public void actionPerformed(ActionEvent e) {
        String actCmd = e.getActionCommand();
        if (actCmd == null || actCmd.trim().equals("")) return;
        if (actCmd.equals(TRAY_CLICK_ACTCMD)) {
            mAvVpnServiceManager.getHomeActivity().showWindow(true);
        } else if (actCmd.equals(CONNECTMI_CLICK_ACTCMD)) {
            connect();
        } else if (actCmd.equals(DISCONNECTMI_CLICK_ACTCMD)) {
            disconnect();
        } else if (actCmd.equals(OPENPREFSMI_CLICK_ACTCMD)) {
            mAvVpnServiceManager.getHomeActivity().showWindow(true);
        } else if (actCmd.equals(EXITMI_CLICK_ACTCMD)) {
            System.exit(0);
        }
    }

    /**
     * Toggles only the connect item, and the disconnect item keeps whatever setStatus last set.
     */
    public void setTrayIconMIstatus(boolean status) {
        if (mIsSysTraySupported) {
            mConnectMI.setEnabled(status);
        }
    }
    /**
     * CONNECTED shows the tunnel-specific image with only disconnect enabled, and INPROGRESS keeps
     * the disconnected image with both items disabled, so no second request can start
     * mid-transition. Any other UiState leaves the icon and menu unchanged.
     */
    public void setStatus(AppState.UiState status) {
        if (mIsSysTraySupported) {
            if (status == AppState.UiState.DEFAULT) {
                mTrayIcon.setImage(getDisconnectedTrayIcon());
                mConnectMI.setEnabled(true);
                mDisConnectMI.setEnabled(false);
            } else if (status == AppState.UiState.CONNECTED) {
                mTrayIcon.setImage(getConnectedTrayIcon());
                mConnectMI.setEnabled(false);
                mDisConnectMI.setEnabled(true);
            } else if (status == AppState.UiState.INPROGRESS) {
                mTrayIcon.setImage(getDisconnectedTrayIcon());
                mConnectMI.setEnabled(false);
                mDisConnectMI.setEnabled(false);
            }
        }
    }

        public void connect(){
        // Acts only from DEFAULT, so a click while connected or in progress is ignored. A missing
        // VPN config shows an error dialog instead of starting.
        if(mAppState.getAppUIState() != AppState.UiState.DEFAULT){
            return;
        }
        if(mAppState.getVpnConfig() == null){
            mAvVpnServiceManager.showErrorDialog("A VPN connection must be configured in order to connect.");
            return;
        }

        mAppState.setStatus(mAvVpnServiceManager.getAppContext().getString("avStatusConnecting"));
        // Setting INPROGRESS before startSession makes a repeated click return at the DEFAULT
        // check above.
        mAppState.setAppUIState(AppState.UiState.INPROGRESS);

        // Try and update the connection fragment directly
        HomeActivity mHomeActivity = mAvVpnServiceManager.getHomeActivity();
        if (null != mHomeActivity) {
            ConnectionFragment connectionFrag = mHomeActivity.getConnection();
            if (null != connectionFrag) {
                connectionFrag.showStatus(mAppState.getStatus());
                connectionFrag.updateUIState(mAppState.getAppUIState());
            }
        }

        mAvVpnServiceManager.startSession(null, false);
    }

    public void disconnect(){
        // Mirror of connect: it is ignored in DEFAULT, so it runs from CONNECTED or INPROGRESS,
        // and it ends with stopSession instead of startSession.
        if(mAppState.getAppUIState() == AppState.UiState.DEFAULT){
            return;
        }
        if(mAppState.getVpnConfig() == null){
            mAvVpnServiceManager.showErrorDialog("No VPN connections");
            return;
        }
        mAppState.setStatus(mAvVpnServiceManager.getAppContext().getString("avStatusDisconnecting"));
        mAppState.setAppUIState(AppState.UiState.INPROGRESS);

        // Try and update the connection fragment directly
        HomeActivity mHomeActivity = mAvVpnServiceManager.getHomeActivity();
        if (null != mHomeActivity) {
            ConnectionFragment connectionFrag = mHomeActivity.getConnection();
            if (null != connectionFrag) {
                connectionFrag.showStatus(mAppState.getStatus());
                connectionFrag.updateUIState(mAppState.getAppUIState());
            }
        }

        mAvVpnServiceManager.stopSession();
    }
}
