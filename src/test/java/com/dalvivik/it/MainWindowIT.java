/*
 * Builds the main window from a clean start for every caller. openMainWindow clears user data,
 * writes the given name=server profiles through SimpleProvider, creates a fresh Context, registers
 * it with the AvVpnServiceManager singleton and shows a HomeActivity built on it. The other ITs
 * read that registered context back as shared state. The test here checks that picking a profile
 * makes it current and stored, and that the CONNECTED UI state swaps Connect for Disconnect in the
 * panel and the tray menu.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.HomeActivity;
import com.dalvivik.nixconnect.util.Util;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The main window as HomeActivity builds it, on the virtual display with a tray. */
class MainWindowIT {

    static HomeActivity openMainWindow(String... profiles) throws Exception {
        // Each window starts from a clean user state; only the logs stay.
        for (File file : new File(Util.getLogFolder()).getParentFile().listFiles()) {
            if (!file.getName().equals("logs")) {
                Util.deleteFolder(file);
            }
        }
        SimpleProvider provider = new SimpleProvider();
        for (String profile : profiles) {
            // Each argument is split on '=': lab=lab.example:8443 gives the name lab and the host
            // lab.example:8443, port included. An argument without '=' fails at index 1.
            String[] nameServer = profile.split("=");
            VPNConfiguration cfg = new VPNConfiguration();
            cfg.setType(VPNConfiguration.AppType.SMA1000);
            cfg.setConfigType(VPNConfiguration.ConfigType.USER);
            cfg.setDisplayName(nameServer[0]);
            cfg.setHostAddress(nameServer[1]);
            provider.addVpnProfile(cfg);
        }
        // All profiles are written once after the loop and before the Context is created, so the
        // window built below sees them.
        provider.writeVpnProfiles();

        Context context = new Context();
        Util.initVpnConnection(context);
        // Registering the context lets tests and GuiConnectIT.connectFrom read this same instance
        // through the singleton.
        AvVpnServiceManager.getInstance().setAppContext(context);
        HomeActivity home = new HomeActivity(context);
        home.showWindow(true);
        return home;
    }

    /**
     * Maps each menu label to its enabled flag. A repeated label keeps the flag of the last item
     * with it.
     */
    private static Map<String, Boolean> trayItems() {
        PopupMenu menu = SystemTray.getSystemTray().getTrayIcons()[0].getPopupMenu();
        Map<String, Boolean> items = new HashMap<>();
        for (int i = 0; i < menu.getItemCount(); i++) {
            MenuItem item = menu.getItem(i);
            items.put(item.getLabel(), item.isEnabled());
        }
        return items;
    }

    @Test
    void choosingAProfileMakesItCurrentAndConnectedOffersDisconnect() throws Exception {
        HomeActivity home = openMainWindow("office=office.example", "lab=lab.example:8443");
        try {
            Context context = AvVpnServiceManager.getInstance().getAppContext();
            @SuppressWarnings("unchecked")
            JComboBox<VPNConfiguration> profiles = Gui.onEdt(() -> Gui.all(home.getConnection(), JComboBox.class, c -> true).get(0));
            assertEquals(2, (int) Gui.onEdt(profiles::getItemCount));
            Gui.onEdt(() -> {
                profiles.setSelectedIndex(1);
                return null;
            });
            // Choosing index 1 must make lab current and store its ID under vpnProfileId; -1 is
            // only the fallback for a missing key.
            assertEquals("lab", context.getAppState().getVpnConfig().getDisplayName());
            assertEquals(context.getAppState().getVpnConfig().getID(),
                    context.getDefaultSharedPreferences().getInt("vpnProfileId", -1));

            assertTrue(SystemTray.isSupported(), "the tests run with a tray");
            assertTrue(trayItems().get("Connect"));
            // CONNECTED is set directly on the panel without a session. The panel, the tray items
            // and the combo box must all follow it.
            home.getConnection().updateUIState(AppState.UiState.CONNECTED);
            Gui.waitUntil("Disconnect in the panel", 10, () -> Gui.all(home.getConnection(), JButton.class,
                    b -> b.isShowing() && b.getText().equals("Disconnect")).size() == 1);
            assertTrue(Gui.onEdt(() -> Gui.all(home.getConnection(), JButton.class,
                    b -> b.isShowing() && b.getText().equals("Connect")).isEmpty()));
            assertFalse(trayItems().get("Connect"));
            assertTrue(trayItems().get("Disconnect"));
            assertFalse(Gui.onEdt(profiles::isEnabled), "no other profile while a session runs");
        } finally {
            // finally restores DEFAULT and hides the window even when an assertion fails, so no
            // later test starts from a connected panel.
            home.getConnection().updateUIState(AppState.UiState.DEFAULT);
            home.showWindow(false);
        }
    }
}
