/*
 * Drives a full GUI session against an ApplianceStandIn. Each test opens the main window with
 * MainWindowIT.openMainWindow, picks the first profile and presses Connect. It then answers each
 * dialog the session raises, in the order they appear, checks the tunnel state and disconnects
 * from the tray menu. The helpers find showing windows and controls with Gui.all, do their Swing
 * reads and writes inside Gui.onEdt, and wait on conditions with Gui.waitUntil, so no step assumes
 * a dialog is already up. The AppState returned by connectFrom is the object the tests poll for
 * CONNECTED and later DEFAULT.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.HomeActivity;

import java.awt.Container;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** A GUI session through both stand-ins, driving the real window and dialogs. */
class GuiConnectIT {

    /** The showing dialog that holds a button with this text. */
    static Window dialogWith(String button) throws Exception {
        // The reference lets the waiting lambda hand its match back, since a lambda cannot assign
        // an outer local variable.
        AtomicReference<Window> found = new AtomicReference<>();
        Gui.waitUntil("a dialog with " + button, 60, () -> {
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs count, and of those the first in Window.getWindows order
                // that has a showing button with exactly this text. Hidden dialogs with the same
                // button are skipped.
                if (w instanceof javax.swing.JDialog && w.isShowing() && !Gui.all((Container) w, javax.swing.AbstractButton.class,
                        b -> b.isShowing() && button.equals(b.getText())).isEmpty()) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /**
     * Fills the first showing plain text field with the fixed user name test and the first showing
     * password field with the given password, presses OK, and returns once that form is hidden.
     * JPasswordField extends JTextField, so the first filter must exclude it, or the password box
     * could be taken as the user field.
     */
    static void logOn(String password) throws Exception {
        Window auth = Gui.window("Authentication", 60);
        Gui.onEdt(() -> {
            Gui.all((Container) auth, JTextField.class, f -> f.isShowing() && !(f instanceof JPasswordField)).get(0).setText("test");
            Gui.all((Container) auth, JPasswordField.class, Container::isShowing).get(0).setText(password);
            return null;
        });
        Gui.click((Container) auth, "OK");
        // Waiting here means a later Gui.window call for the same title, as after a wrong
        // password, is not answered by this form while it is still closing.
        Gui.waitUntil("the form to close", 20, () -> !auth.isShowing());
    }

    /**
     * Gives the first showing label in the connection panel whose text is exactly Connected or
     * Disconnected, or an empty string when neither shows, so callers can compare with equals.
     */
    static String statusText(HomeActivity home) throws Exception {
        return Gui.onEdt(() -> Gui.all(home.getConnection(), JLabel.class, l -> l.isShowing()
                && ("Connected".equals(l.getText()) || "Disconnected".equals(l.getText()))).stream()
                .map(JLabel::getText).findFirst().orElse(""));
    }

    /**
     * Searches every JTable in the container for a row whose column 0 equals name and returns
     * column 1 as text. A result of null means no table has that row yet, which callers use to
     * wait for the row to appear.
     */
    static String monitorValue(Container monitor, String name) throws Exception {
        return Gui.onEdt(() -> {
            for (JTable table : Gui.all(monitor, JTable.class, t -> true)) {
                for (int row = 0; row < table.getRowCount(); row++) {
                    if (name.equals(table.getValueAt(row, 0))) {
                        return String.valueOf(table.getValueAt(row, 1));
                    }
                }
            }
            return null;
        });
    }

    /** What a double click on the tray icon (null) or a click on its menu item does. */
    static void trayAction(String item) throws Exception {
        // Index 0 is taken, so this acts on whichever icon the tray lists first.
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        Gui.onEdt(() -> {
            // A null item means the icon gesture: every action listener on the icon itself is
            // called with the icon's own action command.
            if (item == null) {
                for (ActionListener l : icon.getActionListeners()) {
                    l.actionPerformed(new ActionEvent(icon, ActionEvent.ACTION_PERFORMED, icon.getActionCommand()));
                }
                return null;
            }
            PopupMenu menu = icon.getPopupMenu();
            for (int i = 0; i < menu.getItemCount(); i++) {
                MenuItem menuItem = menu.getItem(i);
                // A matching item is asserted enabled before its listeners run, so a disabled item
                // fails the test instead of silently doing nothing. A label that matches no item
                // does nothing.
                if (item.equals(menuItem.getLabel())) {
                    assertTrue(menuItem.isEnabled(), item + " is enabled");
                    for (ActionListener l : menuItem.getActionListeners()) {
                        l.actionPerformed(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getActionCommand()));
                    }
                }
            }
            return null;
        });
    }

    /** Chooses the window's first profile and presses Connect. */
    static AppState connectFrom(HomeActivity home) throws Exception {
        Gui.onEdt(() -> {
            // Selecting index 0 makes the first profile current through the panel's own selection
            // handling before Connect is pressed.
            Gui.all(home.getConnection(), JComboBox.class, c -> true).get(0).setSelectedIndex(0);
            return null;
        });
        Gui.click(home.getConnection(), "Connect");
        // The AppState is read from the singleton's context, the object the session updates, so
        // callers can poll it.
        return AvVpnServiceManager.getInstance().getAppContext().getAppState();
    }

    @Test
    void connectAndDisconnectFromTheMainWindow() throws Exception {
        // The later steps answer, in this order: a certificate Accept, a realm choice that
        // includes Guests, one wrong and one right log-on, and a Device Authorization window.
        try (ApplianceStandIn appliance = new ApplianceStandIn("realms=Staff,Guests", "user.test.device=true")) {
            HomeActivity home = MainWindowIT.openMainWindow("office=" + appliance.server());
            AppState state = connectFrom(home);

            // The certificate dialog is found by its Accept button, and its first checkbox is
            // ticked before Accept is pressed.
            Window cert = dialogWith("Accept");
            Gui.onEdt(() -> {
                Gui.all((Container) cert, JCheckBox.class, c -> true).get(0).setSelected(true);
                return null;
            });
            Gui.click((Container) cert, "Accept");

            // setSelectedItem matches by equals, so the realm combo box must hold an item equal to
            // Guests. Otherwise the selection stays unchanged.
            Window realms = dialogWith("OK");
            Gui.onEdt(() -> {
                Gui.all((Container) realms, JComboBox.class, c -> true).get(0).setSelectedItem("Guests");
                return null;
            });
            Gui.click((Container) realms, "OK");

            // After the wrong password a fresh Authentication window must show the error before
            // the right password is tried.
            logOn("wrong");
            Window again = Gui.window("Authentication", 60);
            // The message may sit in a text component or in a JLabel, so both kinds are searched.
            // Only label text is checked for null.
            assertTrue(Gui.onEdt(() -> !Gui.all((Container) again, JTextComponent.class, l -> l.isShowing()
                    && l.getText().contains("The user name or password is incorrect.")).isEmpty()
                    || !Gui.all((Container) again, JLabel.class, l -> l.isShowing() && l.getText() != null
                    && l.getText().contains("The user name or password is incorrect.")).isEmpty()));
            logOn("test");

            Window device = Gui.window("Device Authorization", 60);
            Gui.click((Container) device, "Accept");

            // The AppState and the panel label are separate sources, so each is awaited on its
            // own.
            Gui.waitUntil("Connected", 60, () -> state.getAppUIState() == AppState.UiState.CONNECTED);
            Gui.waitUntil("Connected in the panel", 10, () -> "Connected".equals(Gui.all(home.getConnection(), JLabel.class,
                    l -> "Connected".equals(l.getText())).stream().map(JLabel::getText).findFirst().orElse("")));

            // Once connected the main frame is expected to be hidden, so the tray action brings it
            // back before the panel's buttons can be clicked.
            assertEquals(false, Gui.onEdt(() -> home.getRootFrame().isShowing()), "connected, the window hides to the tray");
            trayAction(null);
            Gui.waitUntil("the window back from the tray", 10, () -> home.getRootFrame().isShowing());
            Gui.click(home.getConnection(), "Connection details");
            Window details = Gui.window("Connection details", 10);
            // String.valueOf turns a missing row into the text null, so startsWith just fails and
            // the wait keeps polling.
            Gui.waitUntil("the tunnel address", 20, () -> String.valueOf(monitorValue((Container) details, "Client IP address")).startsWith("10.200.0."));
            Gui.waitUntil("counters", 20, () -> monitorValue((Container) details, "Packets received") != null);
            // The packet count is read once as a baseline, and the next wait passes only when a
            // later read is strictly larger, which shows traffic flowing through the tunnel.
            long before = Long.parseLong(monitorValue((Container) details, "Packets received"));
            Gui.waitUntil("growing counters", 20, () -> Long.parseLong(monitorValue((Container) details, "Packets received")) > before);
            Gui.onEdt(() -> {
                // WINDOW_CLOSING runs the dialog's own close handling, as the title-bar button
                // would, which dispose would skip.
                details.dispatchEvent(new java.awt.event.WindowEvent(details, java.awt.event.WindowEvent.WINDOW_CLOSING));
                return null;
            });

            // Disconnect goes through the tray menu. DEFAULT is the state AppState returns to, and
            // then the panel must show exactly one Connect button.
            trayAction("Disconnect");
            Gui.waitUntil("Disconnected", 60, () -> state.getAppUIState() == AppState.UiState.DEFAULT);
            Gui.waitUntil("Connect again", 10, () -> "Disconnected".equals(statusText(home)));
            assertEquals(1, (int) Gui.onEdt(() -> Gui.all(home.getConnection(), javax.swing.JButton.class,
                    b -> b.isShowing() && "Connect".equals(b.getText())).size()));
        }
    }

    @Test
    void totpWindowShowsRenewsAndDeregisters() throws Exception {
        try (ApplianceStandIn appliance = new ApplianceStandIn("realm.Default.default=true", "user.test.totp=true")) {
            HomeActivity home = MainWindowIT.openMainWindow("office=" + appliance.server());
            AppState state = connectFrom(home);
            // Here Accept is pressed without ticking any checkbox, and no realm or device dialog
            // is answered before connecting.
            Gui.click((Container) dialogWith("Accept"), "Accept");
            logOn("test");
            Gui.waitUntil("Connected", 60, () -> state.getAppUIState() == AppState.UiState.CONNECTED);
            trayAction(null);
            // The TOTP button is recognised by its tooltip, not by its text.
            Gui.waitUntil("the TOTP button", 20, () -> !Gui.all(home.getConnection(), javax.swing.JButton.class,
                    b -> b.isShowing() && "Two-Factor Authentication".equals(b.getToolTipText())).isEmpty());

            Gui.click(home.getConnection(), "Two-Factor Authentication");
            Window totp = Gui.window("Two-Factor Authentication", 10);
            AtomicReference<String> codes = new AtomicReference<>();
            // The codes are one label of five eight-digit groups joined by comma and space, for
            // example 12345678, 23456789, 34567890, 45678901, 56789012. The text is kept so the
            // renewal can be told apart.
            Gui.waitUntil("backup codes", 20, () -> {
                codes.set(Gui.all((Container) totp, JLabel.class, l -> l.isShowing() && l.getText() != null
                        && l.getText().matches("(\\d{8}, ){4}\\d{8}")).stream().map(JLabel::getText).findFirst().orElse(null));
                return codes.get() != null;
            });
            Gui.click((Container) totp, "Renew Codes");
            // The wait passes only with exactly one showing matching label whose text differs from
            // the saved codes. The old codes alone never pass, and neither do two different
            // labels.
            Gui.waitUntil("new codes", 20, () -> Gui.all((Container) totp, JLabel.class, l -> l.isShowing() && l.getText() != null
                    && l.getText().matches("(\\d{8}, ){4}\\d{8}") && !l.getText().equals(codes.get())).size() == 1);
            Gui.click((Container) totp, "Remove Authenticator");
            Gui.waitUntil("the deregistration", 20, () -> !Gui.all((Container) totp, JLabel.class, l -> l.isShowing()
                    && "The authenticator app was removed from your account.".equals(l.getText())).isEmpty());
            // Removing the authenticator must also take the TOTP button out of the panel.
            Gui.waitUntil("the TOTP button to go", 10, () -> Gui.all(home.getConnection(), javax.swing.JButton.class,
                    b -> b.isShowing() && "Two-Factor Authentication".equals(b.getToolTipText())).isEmpty());
            Gui.onEdt(() -> {
                // The dialog is disposed directly, skipping its close handling, before the tray
                // disconnect.
                totp.dispose();
                return null;
            });
            trayAction("Disconnect");
            Gui.waitUntil("Disconnected", 60, () -> state.getAppUIState() == AppState.UiState.DEFAULT);
        }
    }
}
