/*
 * Opens the main window with MainWindowIT.openMainWindow and drives the windows it leads to
 * through their real controls: the connection editor, the Preferences tabs, certificate import and
 * Help. Each test then checks the effect on stored profiles, preference values, log and proxy
 * files, or visible Swing state. The home field holds the running test's window so close can hide
 * it. close also disposes every JDialog, so dialogs do not carry over into the next test's window
 * searches. choose and fileChooser drive any showing file chooser, and dialogWith comes from
 * GuiConnectIT.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.HomeActivity;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipFile;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The windows the main window opens, each driven through its real controls. */
class GuiWindowsIT {

    /**
     * JUnit makes a new instance per test by default, so this stays null until the test opens its
     * window, and close then skips hiding it.
     */
    private HomeActivity home;

    @AfterEach
    void close() throws Exception {
        // Every JDialog is disposed, showing or not, on the event thread, so none from this test
        // remains for the next test's lookups.
        Gui.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog) {
                    w.dispose();
                }
            }
            return null;
        });
        if (home != null) {
            home.showWindow(false);
        }
    }

    /**
     * index counts only showing, enabled, non-password text fields in component order. In the
     * profile dialog the tests use 0 for the name and 1 for the server.
     */
    private static void setText(Container root, int index, String text) throws Exception {
        Gui.onEdt(() -> {
            List<JTextField> fields = Gui.all(root, JTextField.class, f -> f.isShowing() && f.isEnabled() && !(f instanceof JPasswordField));
            fields.get(index).setText(text);
            return null;
        });
    }

    /**
     * True when any showing label or text component contains text. String.valueOf keeps a null
     * label text from throwing.
     */
    private static boolean shows(Container root, String text) throws Exception {
        return Gui.onEdt(() -> !Gui.all(root, java.awt.Component.class, c -> c.isShowing()
                && ((c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).contains(text))
                || (c instanceof JTextComponent && ((JTextComponent) c).getText().contains(text)))).isEmpty());
    }

    /**
     * Opens Preferences from the panel and selects a tab by title. An unknown title makes
     * indexOfTab return -1, which clears the selection instead of failing.
     */
    private Window preferences(String tab) throws Exception {
        Gui.click(home.getConnection(), "Preferences");
        Window prefs = Gui.window("Preferences", 10);
        Gui.onEdt(() -> {
            JTabbedPane tabs = Gui.all((Container) prefs, JTabbedPane.class, t -> true).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab(tab));
            return null;
        });
        return prefs;
    }

    @Test
    void profileDialogAddsEditsForgetsAndDeletes() throws Exception {
        // With no arguments, the ApplianceStandIn only supplies the server address the new profile
        // points to.
        try (ApplianceStandIn appliance = new ApplianceStandIn()) {
            home = MainWindowIT.openMainWindow("office=office.example");
            Context context = AvVpnServiceManager.getInstance().getAppContext();

            Gui.click(home.getConnection(), "Add a connection");
            Window add = Gui.window("Add Connection", 10);
            setText((Container) add, 0, "lab");
            setText((Container) add, 1, appliance.server());
            Gui.click((Container) add, "Save");
            // The wait covers the type check and save the dialog runs on Save. After it, the new
            // profile must be current, with the expected app type.
            Gui.waitUntil("the type check and save", 30, () -> !add.isShowing());
            assertEquals("lab", context.getAppState().getVpnConfig().getDisplayName(), "a new profile becomes current");
            assertEquals(VPNConfiguration.AppType.SMA1000, context.getAppState().getVpnConfig().getType());
            // The combo box is fetched once and polled. A count of 2 means the new profile joined
            // the preset office one.
            JComboBox<?> profiles = Gui.onEdt(() -> Gui.all(home.getConnection(), JComboBox.class, c -> true).get(0));
            Gui.waitUntil("the list to follow", 10, () -> profiles.getItemCount() == 2 && "lab".equals(String.valueOf(profiles.getSelectedItem())));

            // A login group and user name are set first so that Forget saved selections has
            // something to clear. The stored copy must then hold null for both.
            context.getAppState().getVpnConfig().setLoginGroup("Staff");
            context.getAppState().getVpnConfig().setUsername("alice");
            Gui.click(home.getConnection(), "Edit the connection");
            Window edit = Gui.window("Edit Connection", 10);
            setText((Container) edit, 0, "lab2");
            Gui.click((Container) edit, "Forget saved selections");
            Gui.click((Container) edit, "Save");
            Gui.waitUntil("the edit to save", 30, () -> !edit.isShowing());
            // A fresh SimpleProvider re-reads the stored profiles, so the checks cover what was
            // written, not the in-memory configuration.
            SimpleProvider stored = new SimpleProvider();
            stored.readVpnProfiles();
            VPNConfiguration lab2 = stored.getVpnProfileByName("lab2");
            assertEquals(appliance.server(), lab2.getHostAddress());
            assertNull(lab2.getLoginGroup(), "forgotten selections are not kept");
            assertNull(lab2.getUsername());
            Gui.waitUntil("the new name in the list", 10, () -> "lab2".equals(String.valueOf(profiles.getSelectedItem())));

            Gui.click(home.getConnection(), "Edit the connection");
            Window delete = Gui.window("Edit Connection", 10);
            Gui.click((Container) delete, "Delete");
            // The confirmation is found by its Yes button. After it, one profile must remain both
            // in the list and on disk, and no profile may be current.
            Window confirm = GuiConnectIT.dialogWith("Yes");
            Gui.click((Container) confirm, "Yes");
            Gui.waitUntil("the delete", 10, () -> !delete.isShowing());
            Gui.waitUntil("the list to follow", 10, () -> profiles.getItemCount() == 1);
            stored = new SimpleProvider();
            stored.readVpnProfiles();
            assertEquals(1, stored.getVpnProfiles().size());
            assertNull(context.getAppState().getVpnConfig());
        }
    }

    @Test
    void profileDialogRefusesAnEmptyNameOrServer() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Gui.click(home.getConnection(), "Add a connection");
        Window add = Gui.window("Add Connection", 10);
        // Only the server is filled first, so the name check fails. Then the name is set and the
        // server emptied, so the server check fails.
        setText((Container) add, 1, "vpn.example");
        Gui.click((Container) add, "Save");
        Window error = GuiConnectIT.dialogWith("OK");
        assertTrue(shows((Container) error, "Enter a connection name."));
        Gui.click((Container) error, "OK");
        // The first error must be gone before dialogWith OK searches again, or it could return the
        // same dialog.
        Gui.waitUntil("the error to close", 10, () -> !error.isShowing());
        setText((Container) add, 0, "named");
        setText((Container) add, 1, "");
        Gui.click((Container) add, "Save");
        Window error2 = GuiConnectIT.dialogWith("OK");
        assertTrue(shows((Container) error2, "Enter a server address."));
        Gui.click((Container) error2, "OK");
        // The add dialog still showing shows that neither attempt saved anything.
        assertTrue(add.isShowing(), "nothing was saved");
    }

    @Test
    void loggingTabSetsClearsAndExports() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Window prefs = preferences("General");
        Gui.onEdt(() -> {
            // The log-level slider is the one whose maximum is 5. Setting it to 4 must reach
            // Util.getLogLevel and the stored LogLevel preference at once, without OK; 3 is only
            // the fallback for a missing key.
            Gui.all((Container) prefs, JSlider.class, s -> s.getMaximum() == 5).get(0).setValue(4);
            return null;
        });
        Context context = AvVpnServiceManager.getInstance().getAppContext();
        assertEquals(4, Util.getLogLevel(context));
        assertEquals(4, new SharedPreferences().getInt("LogLevel", 3));
        // A debug line written after the change must appear in the log file, which shows the
        // logger took the new level.
        Logger.getInstance().logDebug("GuiWindowsIT", "debug-line-after-change");
        Path log = Path.of(Util.getLogFolder(), "SnwlConnect.log");
        assertTrue(Files.readString(log).contains("debug-line-after-change"), "the level is applied");

        Gui.click((Container) prefs, "Clear Logs");
        Gui.waitUntil("cleared logs", 10, () -> !Files.readString(log).contains("debug-line-after-change"));

        // Export opens a file chooser. The target zip is deleted first so that its existence
        // afterwards proves a new file was written, and it must contain the log entry.
        Gui.click((Container) prefs, "Export Logs");
        Path zip = Path.of(Util.getDownloadFolder(), "exported.zip");
        Files.deleteIfExists(zip);
        choose(zip);
        Gui.waitUntil("the zip", 10, () -> Files.exists(zip));
        try (ZipFile file = new ZipFile(zip.toFile())) {
            assertTrue(file.getEntry("SnwlConnect.log") != null);
        }
    }

    /** Picks file in the file chooser that is showing, as a user would, and approves it. */
    static void choose(Path file) throws Exception {
        // setSelectedFile and then approveSelection is what the approve button does, so the
        // chooser closes as approved and its owner continues as after a real pick.
        JFileChooser chooser = fileChooser();
        Gui.onEdt(() -> {
            chooser.setSelectedFile(file.toFile());
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Returns the first JFileChooser found inside any showing JDialog, waiting for one to appear.
     */
    static JFileChooser fileChooser() throws Exception {
        java.util.concurrent.atomic.AtomicReference<JFileChooser> found = new java.util.concurrent.atomic.AtomicReference<>();
        Gui.waitUntil("a file chooser", 10, () -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog) {
                    List<JFileChooser> choosers = Gui.all((Container) w, JFileChooser.class, c -> true);
                    if (!choosers.isEmpty()) {
                        found.set(choosers.get(0));
                        return true;
                    }
                }
            }
            return false;
        });
        return found.get();
    }

    @Test
    void proxyTabSavesAndProxyHandlerWritesItsFiles() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Window prefs = preferences("Proxy");
        // Choosing manual configuration enables the fields. The same-proxy boxes are clicked only
        // when unselected, because doClick toggles them; fields 0 and 1 then take host and port.
        Gui.click((Container) prefs, "Manual proxy configuration");
        Gui.onEdt(() -> {
            Gui.all((Container) prefs, JCheckBox.class, c -> c.isShowing() && c.getText().startsWith("Use the same proxy")).forEach(c -> {
                if (!c.isSelected()) {
                    c.doClick();
                }
            });
            List<JTextField> fields = Gui.all((Container) prefs, JTextField.class, f -> f.isShowing() && f.isEnabled());
            fields.get(0).setText("127.0.0.1");
            fields.get(1).setText("3128");
            return null;
        });
        // Apply Now must write the proxy settings as a properties file. The wait is only on the
        // file existing, and then it must record manual mode 1 with the given host and port.
        Gui.click((Container) prefs, "Apply Now");
        Path pcfg = Path.of(Util.getProxyCfgPath());
        Gui.waitUntil("the proxy settings", 10, () -> Files.exists(pcfg));
        Properties props = new Properties();
        try (var in = Files.newInputStream(pcfg)) {
            props.load(in);
        }
        assertEquals("1", props.getProperty("ProxyConfigurationSelected"));
        assertEquals("127.0.0.1", props.getProperty("HTTPSProxy"));
        assertEquals("3128", props.getProperty("HTTPSPort"));

        // Util.getProxy must now return that proxy. The generated PAC file must hold a PROXY rule
        // for it and a FindProxyForURL function, and the user PAC file must be an identical copy.
        InetSocketAddress proxy = (InetSocketAddress) Util.getProxy("vpn.example").address();
        assertEquals("127.0.0.1:3128", proxy.getHostString() + ":" + proxy.getPort());
        String pac = Files.readString(Path.of(Util.getAvProxyPacPath()));
        assertTrue(pac.contains("PROXY 127.0.0.1:3128") && pac.contains("FindProxyForURL"), pac);
        assertEquals(pac, Files.readString(Path.of(Util.getUserProxyPacPath())));
    }

    @Test
    void advancedSettingsAreSavedForTheNextTunnel() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Window prefs = preferences("General");
        // One click must leave ESP disabled, so the test expects it to start enabled.
        Gui.click((Container) prefs, "Use ESP (UDP) transport when available");
        Gui.onEdt(() -> {
            // The slider with maximum 2 sets the NCR mode to 1. The rules mix a CIDR line, a host
            // name and an invalid entry, split by newline and comma.
            Gui.all((Container) prefs, JSlider.class, s -> s.getMaximum() == 2).get(0).setValue(1);
            Gui.all((Container) prefs, JTextArea.class, t -> true).get(0).setText("10.9.0.0/16\nhost.example,bad address");
            return null;
        });
        Gui.click((Container) prefs, "OK");
        Gui.waitUntil("the dialog to close", 10, () -> !prefs.isShowing());
        Context context = AvVpnServiceManager.getInstance().getAppContext();
        assertFalse(Util.isESPEnabled(context));
        assertEquals(1, Util.getNCRMode(context));
        // Only the CIDR entry survives, stored as address and dotted mask: a /16 prefix sets the
        // top 16 bits, giving 255.255.0.0. The host name is dropped along with the invalid entry.
        assertEquals("10.9.0.0/255.255.0.0", Util.getUserRules(context), "only valid addresses are kept");
    }

    @Test
    void certificatesTabImportsAClientCertificate() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        // The old PKCS12 file and application keystore are removed first, so the final existence
        // check means the import wrote a new keystore.
        Path p12 = Path.of(Util.getDownloadFolder(), "client.p12");
        Files.deleteIfExists(p12);
        new File(Util.getKeyStoreFileLocation()).delete();
        // keytool from the running JDK creates an RSA key pair named Test Client in a PKCS12 file
        // under import-pass. Exit code 0 is required before the GUI steps start.
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=Test Client, O=Tests",
                "-storetype", "PKCS12", "-keystore", p12.toString(), "-storepass", "import-pass").inheritIO().start();
        assertEquals(0, keytool.waitFor());

        Window prefs = preferences("Certificates");
        Gui.click((Container) prefs, "Import");
        choose(p12);
        // Import first asks for the file's password. A Certificates dialog then asks for a store
        // password, and every showing password field gets the same value so any confirmation field
        // matches.
        Window password = Gui.window("Enter the certificate password", 10);
        Gui.onEdt(() -> {
            Gui.all((Container) password, JPasswordField.class, f -> true).get(0).setText("import-pass");
            return null;
        });
        Gui.click((Container) password, "OK");
        Window store = Gui.window("Certificates", 10);
        Gui.onEdt(() -> {
            Gui.all((Container) store, JPasswordField.class, JPasswordField::isShowing).forEach(f -> f.setText("store-pass"));
            return null;
        });
        Gui.click((Container) store, "OK");
        // The import counts as done when a list in Preferences holds exactly one entry containing
        // Test Client.
        Gui.waitUntil("the certificate in the list", 20, () -> Gui.all((Container) prefs, JList.class, l -> true).stream()
                .anyMatch(l -> l.getModel().getSize() == 1 && String.valueOf(l.getModel().getElementAt(0)).contains("Test Client")));
        assertTrue(new File(Util.getKeyStoreFileLocation()).exists());
    }

    @Test
    void aboutShowsTheVersionAndLicensesTheAttributions() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Window prefs = preferences("About");
        // The app.version system property must be set for the run, because the About tab is
        // checked against it.
        assertTrue(shows((Container) prefs, System.getProperty("app.version")));
        Gui.onEdt(() -> {
            JTabbedPane tabs = Gui.all((Container) prefs, JTabbedPane.class, t -> true).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab("Licenses"));
            return null;
        });
        // The attributions load into an editor pane, so its text is polled rather than read once.
        Gui.waitUntil("the attributions", 10, () -> Gui.all((Container) prefs, JEditorPane.class, JEditorPane::isShowing)
                .stream().anyMatch(p -> p.getText().contains("OkHttp")));
    }

    @Test
    void helpOpensSectionsFindsAndCloses() throws Exception {
        home = MainWindowIT.openMainWindow("office=office.example");
        Gui.click(home.getConnection(), "Help");
        Window help = Gui.window("Help", 10);
        // Help must hold two editor panes, taken in component order as the section list and the
        // content.
        Gui.waitUntil("the section and content panes", 10, () -> Gui.all((Container) help, JEditorPane.class, p -> true).size() == 2);
        List<JEditorPane> panes = Gui.onEdt(() -> Gui.all((Container) help, JEditorPane.class, p -> true));
        JEditorPane sections = panes.get(0);
        JEditorPane content = panes.get(1);
        for (String section : List.of("gstarted", "cconfig", "econfig", "dconfig", "proxysettings", "troubleshoot", "faqs", "glossary")) {
            Gui.onEdt(() -> {
                // Each link resolves the fragment against the content pane's current page and is
                // fired as an ACTIVATED hyperlink event on the section pane, as a click would be.
                // The wait then needs the content page to end with that fragment.
                java.net.URL url = new java.net.URL(content.getPage(), "contentframe.html#" + section);
                sections.fireHyperlinkUpdate(new javax.swing.event.HyperlinkEvent(sections,
                        javax.swing.event.HyperlinkEvent.EventType.ACTIVATED, url));
                return null;
            });
            Gui.waitUntil("section " + section, 10, () -> String.valueOf(content.getPage()).endsWith("#" + section));
        }

        JTextField find = Gui.onEdt(() -> Gui.all((Container) help, JTextField.class, f -> f.isShowing()).get(0));
        Gui.onEdt(() -> {
            find.setText("connection");
            // setText alone is followed by a dispatched key release, so the search runs as it
            // would after typing.
            find.dispatchEvent(new KeyEvent(find, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_N, 'n'));
            return null;
        });
        Gui.waitUntil("highlights", 10, () -> content.getHighlighter().getHighlights().length > 0);
        Gui.click((Container) help, "Highlight all");
        // Highlight all must raise the count above one, so more than the first match is marked.
        Gui.waitUntil("all matches highlighted", 10, () -> content.getHighlighter().getHighlights().length > 1);

        Gui.click((Container) help, "Close");
        Gui.waitUntil("Close to hide help", 10, () -> !help.isShowing());
        // Close must hide Help and also clear every highlight in the content pane.
        assertEquals(0, (int) Gui.onEdt(() -> content.getHighlighter().getHighlights().length));

        Gui.click(home.getConnection(), "Help");
        Window again = Gui.window("Help", 10);
        JTextField find2 = Gui.onEdt(() -> Gui.all((Container) again, JTextField.class, f -> f.isShowing()).get(0));
        Gui.onEdt(() -> {
            // In the reopened window, Escape pressed in the find field must hide it as well.
            find2.dispatchEvent(new KeyEvent(find2, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        Gui.waitUntil("Escape to hide help", 10, () -> !again.isShowing());
    }
}
