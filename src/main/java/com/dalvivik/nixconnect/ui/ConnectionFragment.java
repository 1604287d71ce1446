/*
 * Builds the main panel as rows stacked vertically and keeps it in step with AppState. The
 * constructor wires each button to a dialog or to the tray handler's connect and disconnect, then
 * fills the profile list and applies the current status and UI state. Public updaters hand their
 * Swing work to the event thread through onEDT, while tray updates run on the calling thread.
 * Picking a profile in the combo box makes it current only when idle.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.custom.JIconButton;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.ui.util.IconFont;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The main window's panel: the logo, the current profile with a choice among the stored ones,
 * Connect or Disconnect, the status, and buttons for the profile, preferences, help, TOTP and
 * connection details windows. Every public method may be called from any thread.
 */
public class ConnectionFragment extends JPanel {

    private final Context mAppContext;
    private final AppState mAppState;
    private final I18NResourceManager mI18NMgr = I18NResourceManager.getInstance();
    private final AvVpnServiceManager mAvVpnServiceManager = AvVpnServiceManager.getInstance();

    private final JLabel mLogo = new JLabel();
    private final JComboBox<VPNConfiguration> mProfiles = new JComboBox<>();
    private final JLabel mStatus = new JLabel();
    private final JButton mConnect;
    private final JButton mDisconnect;
    private final JIconButton mAddProfile;
    private final JIconButton mEditProfile;
    private final JIconButton mTotp;
    /**
     * Created on the first call to showDetails and kept afterwards, so the monitor is added to one
     * window only and each later call reuses that window.
     */
    private JDialog mDetailsWindow = null;
    /**
     * True only while fillProfiles rebuilds the list. Its removeAllItems, addItem and
     * setSelectedItem calls fire action events that would otherwise reach selectProfile and change
     * the current profile.
     */
    private boolean mUpdatingProfiles = false;

    public ConnectionFragment(Context context) {
        mAppContext = context;
        mAppState = context.getAppState();

        mConnect = new JButton(mI18NMgr.getString("Common.CONNECT"));
        mConnect.addActionListener(e -> SysTrayHandler.getInstance().connect());
        mDisconnect = new JButton(mI18NMgr.getString("Common.DISCONNECT"));
        mDisconnect.addActionListener(e -> SysTrayHandler.getInstance().disconnect());

        mProfiles.setToolTipText(mI18NMgr.getString("MainWindow.TT.CMB.CONFIG.Text"));
        mProfiles.addActionListener(e -> selectProfile());

        mAddProfile = new JIconButton(IconFont.user_add, context.getString("add_connection"));
        mAddProfile.addActionListener(e -> showDialog(new VpnProfileDialog(getRootFrame(), mAppContext, null)));
        mEditProfile = new JIconButton(IconFont.profile, context.getString("common_edit"));
        // Editing needs a current profile; with none, the click does nothing.
        mEditProfile.addActionListener(e -> {
            if (mAppState.getVpnConfig() != null) {
                showDialog(new VpnProfileDialog(getRootFrame(), mAppContext, mAppState.getVpnConfig()));
            }
        });
        JIconButton details = new JIconButton(IconFont.status, context.getString("connectionInfo"));
        details.addActionListener(e -> showDetails());
        mTotp = new JIconButton(IconFont.shield, context.getString("totp_title"));
        mTotp.addActionListener(e -> showDialog(new TotpDialog(getRootFrame(), mAppContext)));
        // Stays hidden until manageTotp(true) shows it.
        mTotp.setVisible(false);
        JIconButton settings = new JIconButton(IconFont.settings, mI18NMgr.getString("PropertiesPanel.TITLE.Text"));
        settings.addActionListener(e -> showDialog(new PreferencesDialog(getRootFrame(), mAppContext)));
        JIconButton help = new JIconButton(IconFont.help, mI18NMgr.getString("HELP"));
        help.addActionListener(e -> {
            HelpDialog helpDlg = new HelpDialog(getRootFrame());
            helpDlg.showDialog(true);
        });

        mLogo.setAlignmentX(CENTER_ALIGNMENT);
        mStatus.setAlignmentX(CENTER_ALIGNMENT);

        JPanel profileRow = new JPanel(new BorderLayout(5, 0));
        JLabel profileIcon = new JLabel(IconFont.profile);
        profileIcon.setFont(IconFont.DalviVikIconFont12);
        profileRow.add(profileIcon, BorderLayout.WEST);
        profileRow.add(mProfiles, BorderLayout.CENTER);
        JPanel profileButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        profileButtons.add(mAddProfile);
        profileButtons.add(mEditProfile);
        profileRow.add(profileButtons, BorderLayout.EAST);
        // Caps the row at its preferred height so that BoxLayout stretches it only in width.
        // Without the cap, spare vertical space would go into the rows instead of the glue.
        profileRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, profileRow.getPreferredSize().height));

        JPanel connectRow = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The extra 10 pixels match FlowLayout's default gap of 5 above and 5 below the buttons,
        // so the buttons are not clipped.
        connectRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, mConnect.getPreferredSize().height + 10));
        connectRow.add(mConnect);
        connectRow.add(mDisconnect);

        JPanel toolRow = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        toolRow.add(mTotp);
        toolRow.add(details);
        toolRow.add(settings);
        toolRow.add(help);
        toolRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, toolRow.getPreferredSize().height));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 20, 5, 20));
        add(mLogo);
        add(Box.createVerticalStrut(10));
        add(profileRow);
        add(Box.createVerticalStrut(5));
        add(mStatus);
        add(connectRow);
        // The glue takes all spare height, which keeps the tool row at the bottom of the panel.
        add(Box.createVerticalGlue());
        add(toolRow);

        // Sets the first view from AppState. These calls go through onEDT, so they run at once
        // when the panel is built on the event thread and are queued otherwise.
        refreshLogo();
        fillProfiles();
        showStatus(mAppState.getStatus());
        updateUIState(mAppState.getAppUIState());
    }

    private JFrame getRootFrame() {
        return mAvVpnServiceManager.getHomeActivity().getRootFrame();
    }

    private void showDialog(JDialog dialog) {
        mAvVpnServiceManager.showDialog(dialog);
    }

    /**
     * The connection details: the monitor in a window of its own, polling while it is shown.
     */
    private void showDetails() {
        // The listener resumes the monitor when the window is opened or activated and pauses it on
        // close. JDialog hides on close by default, so the next call shows the same window again.
        if (mDetailsWindow == null) {
            MonitorFragment monitor = mAvVpnServiceManager.getHomeActivity().getMonitor();
            // The false argument makes the window modeless, so the main window stays usable while
            // the details are open.
            mDetailsWindow = new JDialog(getRootFrame(), mAppContext.getString("connectionInfo"), false);
            mDetailsWindow.getContentPane().add(monitor);
            mDetailsWindow.pack();
            mDetailsWindow.setLocationRelativeTo(getRootFrame());
            mDetailsWindow.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    monitor.onResume();
                }

                @Override
                public void windowActivated(WindowEvent e) {
                    monitor.onResume();
                }

                @Override
                public void windowClosing(WindowEvent e) {
                    monitor.onPause();
                }
            });
        }
        mDetailsWindow.setVisible(true);
    }

    /**
     * Choosing a profile makes it current, as AppService.setConnectionProperties does; only while
     * no session is running.
     */
    private void selectProfile() {
        VPNConfiguration vpnCnfg = (VPNConfiguration) mProfiles.getSelectedItem();
        // Ignores events fired during fillProfiles, an empty selection, and reselection of the
        // current profile; the last case also stops a list refresh from applying the profile
        // again.
        if (mUpdatingProfiles || vpnCnfg == null || vpnCnfg == mAppState.getVpnConfig()) {
            return;
        }
        // While connecting or connected, the choice is undone: setProfileName refills the list
        // with the current profile selected again.
        if (mAppState.getAppUIState() != AppState.UiState.DEFAULT) {
            setProfileName();
            return;
        }
        new AppService(mAppContext).setConnectionProperties(vpnCnfg);
        mEditProfile.setEnabled(true);
    }

    private void fillProfiles() {
        mUpdatingProfiles = true;
        mProfiles.removeAllItems();
        for (VPNConfiguration vpnCnfg : mAppContext.getContentResolver().getVpnProfiles()) {
            mProfiles.addItem(vpnCnfg);
        }
        // Runs while the flag is still set, so the selection event it fires is dropped by
        // selectProfile.
        mProfiles.setSelectedItem(mAppState.getVpnConfig());
        mUpdatingProfiles = false;
        mEditProfile.setEnabled(mAppState.getVpnConfig() != null);
    }

    /**
     * Runs the task at once on the event dispatch thread and queues it from any other thread,
     * which is what lets the public methods be called from anywhere. A queued task runs after the
     * caller has returned.
     */
    private static void onEDT(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }

    public void setFocus() {
        onEDT(() -> (mConnect.isVisible() ? mConnect : mDisconnect).requestFocusInWindow());
    }

    public void refreshLogo() {
        onEDT(() -> mLogo.setIcon(GUIUtil.getImageIcon("resources/images/logo.png")));
    }

    public void showStatus(String status) {
        onEDT(() -> mStatus.setText(status));
        SysTrayHandler.getInstance().setToolTip(status);
    }

    /**
     * Connect only in the default state; Disconnect in any other, so a connect under way can be
     * stopped. The tray follows the same state.
     */
    public void updateUIState(AppState.UiState state) {
        onEDT(() -> {
            // Every state other than DEFAULT counts as busy: Disconnect is shown, and choosing,
            // adding and editing profiles are locked.
            boolean idle = state == AppState.UiState.DEFAULT;
            mConnect.setVisible(idle);
            mDisconnect.setVisible(!idle);
            mProfiles.setEnabled(idle);
            mAddProfile.setEnabled(idle);
            mEditProfile.setEnabled(idle && mAppState.getVpnConfig() != null);
        });
        SysTrayHandler.getInstance().setStatus(state);
    }

    /**
     * Shows the stored profiles again, with the current one selected.
     */
    public void setProfileName() {
        // Refills the whole list instead of renaming one entry, so a renamed, added or removed
        // profile shows up and the current one is reselected.
        onEDT(this::fillProfiles);
    }

    public void manageTotp(boolean enabled) {
        onEDT(() -> mTotp.setVisible(enabled));
    }
}
