package com.dalvivik.nixconnect.ui;

import java.awt.Desktop;

import javax.swing.SwingUtilities;

/**
 * Installs the desktop's About, Preferences and Quit handlers where the platform offers them:
 * About and Preferences open PreferencesDialog (About on its about tab), Quit exits.
 */
public class DesktopHandler {

    public void register() {
        // Without desktop support, no handler is installed and the platform's own behaviour stays.
        if (!Desktop.isDesktopSupported()) {
            return;
        }
        Desktop desktop = Desktop.getDesktop();
        if (desktop.isSupported(Desktop.Action.APP_ABOUT)) {
            // invokeLater builds the dialog on the event dispatch thread, whatever thread calls
            // the handler.
            desktop.setAboutHandler(e -> SwingUtilities.invokeLater(() -> showPreferences(true)));
        }
        if (desktop.isSupported(Desktop.Action.APP_PREFERENCES)) {
            desktop.setPreferencesHandler(e -> SwingUtilities.invokeLater(() -> showPreferences(false)));
        }
        if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            // System.exit runs the registered shutdown hooks before the process ends.
            desktop.setQuitHandler((e, response) -> System.exit(0));
        }
    }

    private void showPreferences(boolean about) {
        AvVpnServiceManager vpnMgr = AvVpnServiceManager.getInstance();
        PreferencesDialog prefDlg = new PreferencesDialog(vpnMgr.getHomeActivity().getRootFrame(), vpnMgr.getAppContext());
        if (about) {
            prefDlg.showAboutTab();
        }
        vpnMgr.showDialog(prefDlg);
    }
}
