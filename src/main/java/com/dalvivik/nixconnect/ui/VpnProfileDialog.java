/*
 * Runs a modal dialog that adds a new VPN connection profile or edits an existing one. The user
 * enters a name and a server address, and some appliance types also show a login group and a
 * remember-credentials option. Save goes through validateConfiguration, which checks the fields
 * and cleans up the address. If the appliance type is still UNKNOWN, it starts an
 * ApplianceTypeChecker. The checker's listener callbacks set mAppType and pass into
 * onApplianceDetectionComplete, which either saves or asks the user whether to save anyway.
 * saveConfiguration does the duplicate-name lookup and the profile writes in a SwingWorker, and
 * the dialog closes only on success. mAppType is shared state: typing in the address field resets
 * it to UNKNOWN, so the next save detects the type again.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.db.SimpleProvider;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.custom.JIconButton;
import com.dalvivik.nixconnect.ui.util.GUIUtil;
import com.dalvivik.nixconnect.ui.util.IconFont;
import com.dalvivik.nixconnect.util.ApplianceTypeChecker;
import com.dalvivik.nixconnect.util.ApplianceTypeCheckerListener;
import com.dalvivik.nixconnect.util.SharedPreferences;
import com.dalvivik.nixconnect.util.Util;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

/**
 * Also acts as the detection listener: each ApplianceTypeChecker callback below sets mAppType and
 * then hands the result to onApplianceDetectionComplete.
 */
public class VpnProfileDialog extends JDialog implements ApplianceTypeCheckerListener {
    private static final String TAG = "VpnProfileDialog";
    private final Logger mLogger = Logger.getInstance();

    private JTextField confignameEdit;
    private JTextField hostnameEdit;
    private JPanel avConfig;
    private JTextField realmName;
    private JPanel certInfo;
    private JCheckBox rememberCreds;
    private JLabel statusLbl;
    private JIconButton forgetButton;
    private JIconButton deleteButton;
    private JButton cancelButton;
    private JButton saveButton;

    /**
     * Null means the dialog adds a new profile. Non-null means edit mode, and saving changes this
     * same object in place rather than creating a new one.
     */
    private VPNConfiguration mVPNConfiguration = null;
    /**
     * UNKNOWN makes the next save run network detection first. The value comes from the edited
     * profile, from the detection callbacks, or is reset when the user types in the address field.
     */
    private VPNConfiguration.AppType mAppType = VPNConfiguration.AppType.UNKNOWN;
    /**
     * Non-null only between the start of detection and cancelApplianceTypeChecker. The cancel
     * handler checks it, together with the disabled Save button, to tell a running detection apart
     * from a plain close.
     */
    private ApplianceTypeChecker mApplianceTypeChecker = null;

    // Reference to application context
    private Context mAppContext = null;

    /**
     * Modal dialog. Both fields are assigned before buildUI because buildUI reads the context for
     * strings and the configuration to fill the form.
     */
    public VpnProfileDialog(JFrame owner, Context context, VPNConfiguration vpnCnfg) {
        super(owner, true);

        this.mAppContext = context;
        this.mVPNConfiguration = vpnCnfg;

        buildUI();

        setPreferredSize(new Dimension(450, 300));
        setResizable(false);
        pack();

        setLocationRelativeTo(owner);
    }

    private void buildUI() {
        setTitle(mAppContext.getString("connection_add_header"));
        // The one KeyHandler is attached to the dialog and to every field and button, so Enter and
        // Escape behave the same wherever focus is.
        KeyListener keyListener = new KeyHandler();
        addKeyListener(keyListener);

        JPanel mRootPanel = new JPanel();
        mRootPanel.setLayout(new BorderLayout());

        JPanel configPanel = new JPanel();
        configPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        configPanel.setLayout(new GridBagLayout());

        JLabel configNameLBL = new JLabel(mAppContext.getString("vpnCnfg_name"));
        confignameEdit = new JTextField(10);
        confignameEdit.addKeyListener(keyListener);
        confignameEdit.getAccessibleContext().setAccessibleName(configNameLBL.getText());
        confignameEdit.getAccessibleContext().setAccessibleDescription("Enter a Connection Name");
        forgetButton = new JIconButton(IconFont.clear, mAppContext.getString("vpnCnfg_forgetSelections"));
        forgetButton.addActionListener(forgetButtonClick);
        forgetButton.addKeyListener(keyListener);
        forgetButton.setEnabled(false);

        configPanel.add(configNameLBL, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // RELATIVE makes the field the next-to-last cell of the row, and the button's gridwidth of
        // 0 (REMAINDER) ends the row. The address row below uses the same pattern.
        configPanel.add(confignameEdit, new GridBagConstraints(1, 0, GridBagConstraints.RELATIVE, 1, 10, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        configPanel.add(forgetButton, new GridBagConstraints(2, 0, 0, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        JLabel hostAddrLBL = new JLabel(mAppContext.getString("vpnCnfg_address"));
        hostnameEdit = new JTextField(10);
        hostnameEdit.addKeyListener(keyListener);
        hostnameEdit.getAccessibleContext().setAccessibleName(hostAddrLBL.getText());
        hostnameEdit.getAccessibleContext().setAccessibleDescription("Enter the Host/Server address");
        deleteButton = new JIconButton(IconFont.trash, mAppContext.getString("common_delete"));
        deleteButton.addActionListener(deleteButtonClick);
        deleteButton.addKeyListener(keyListener);
        deleteButton.setEnabled(false);

        configPanel.add(hostAddrLBL, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        configPanel.add(hostnameEdit, new GridBagConstraints(1, 1, GridBagConstraints.RELATIVE, 1, 10, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        configPanel.add(deleteButton, new GridBagConstraints(2, 1, 0, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        avConfig = new JPanel();
        avConfig.setLayout(new GridBagLayout());
        // Hidden by default and shown only in edit mode. Its visibility also decides at save time
        // whether stored credentials are kept.
        avConfig.setVisible(false);

        JLabel loginGrpLBL = new JLabel(mAppContext.getString("vpnCnfg_loginGroup"));
        realmName = new JTextField(10);
        realmName.setEnabled(false);

        avConfig.add(loginGrpLBL, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        avConfig.add(realmName, new GridBagConstraints(1, 0, GridBagConstraints.RELATIVE, 1, 10, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        // Fills the third column, where the rows above hold icon buttons, so the login group field
        // lines up with the fields above it.
        avConfig.add(Box.createRigidArea(new Dimension(50, 0)), new GridBagConstraints(2, 0, 0, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));

        certInfo = new JPanel();
        avConfig.add(certInfo, new GridBagConstraints(0, 1, GridBagConstraints.REMAINDER, 1, 10, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        rememberCreds = new JCheckBox(mAppContext.getString("vpnCnfg_rememberCreds"));
        rememberCreds.setEnabled(false);

        avConfig.add(rememberCreds, new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 10, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        configPanel.add(avConfig, new GridBagConstraints(0, 2, GridBagConstraints.REMAINDER, 1, 10, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));

        statusLbl = new JLabel(mAppContext.getString("vpnCnfg_detecting"));
        statusLbl.setVisible(false);
        // A fill of 0 is GridBagConstraints.NONE, so the status text keeps its natural size and
        // stays centred.
        configPanel.add(statusLbl, new GridBagConstraints(0, 3, GridBagConstraints.REMAINDER, 1, 10, 0, GridBagConstraints.CENTER, 0, new Insets(10, 0, 0, 0), 0, 0));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        buttonPanel.setLayout(new BorderLayout());

        cancelButton = new JButton(mAppContext.getString("common_cancel"));
        cancelButton.addActionListener(cancelButtonClick);
        cancelButton.addKeyListener(keyListener);
        saveButton = new JButton(mAppContext.getString("common_save"));
        saveButton.addActionListener(saveButtonClick);
        saveButton.addKeyListener(keyListener);

        JPanel innerRightButtonPanel = new JPanel();
        innerRightButtonPanel.add(cancelButton);
        innerRightButtonPanel.add(saveButton);
        buttonPanel.add(innerRightButtonPanel, BorderLayout.EAST);

        mRootPanel.add(configPanel, BorderLayout.CENTER);
        mRootPanel.add(buttonPanel, BorderLayout.SOUTH);

        getContentPane().add(mRootPanel);

        if (mVPNConfiguration != null) {
            setTitle(mAppContext.getString("connection_edit_header"));

            mAppType = mVPNConfiguration.getType();
            confignameEdit.setText(mVPNConfiguration.getDisplayName());
            setHostname(mVPNConfiguration.getHostAddress());

            if (mAppType == VPNConfiguration.AppType.SMA1000) {
                String realm = mVPNConfiguration.getLoginGroup();
                // A null or blank login group leaves avConfig hidden. A later save of this profile
                // then clears all stored credentials and the certificate alias.
                if ((realm != null) && !(realm.trim().equals(""))) {
                    realmName.setText(realm);
                    rememberCreds.setSelected(mVPNConfiguration.isRememberCreds());
                    rememberCreds.setEnabled(mVPNConfiguration.isOptionalCreds());
                    avConfig.setVisible(true);
                }
            }

            // Only USER profiles can be forgotten or deleted. ADMIN profiles keep their name and
            // address locked, and Save is enabled only when the profile allows optional
            // credentials.
            if (mVPNConfiguration.getConfigType() == VPNConfiguration.ConfigType.USER) {
                forgetButton.setEnabled(true);
                deleteButton.setEnabled(true);
            } else if (mVPNConfiguration.getConfigType() == VPNConfiguration.ConfigType.ADMIN) {
                confignameEdit.setEnabled(false);
                hostnameEdit.setEnabled(false);
                saveButton.setEnabled(mVPNConfiguration.isOptionalCreds());
            }
        }
    }

    /**
     * Clears nothing in the stored profile directly. Hiding avConfig makes the next save take the
     * credential-clearing branch of saveConfiguration.
     */
    private final ActionListener forgetButtonClick = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            realmName.setText("");
            avConfig.setVisible(false);
        }
    };

    private final ActionListener deleteButtonClick = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // An answer of 0 confirms the delete. Any other value returns focus to the name field
            // and keeps the dialog open.
            int retcode = GUIUtil.showYesNOMessageDialog(VpnProfileDialog.this, mAppContext.getString("vpnCnfg_delete"));

            if (retcode != 0) {
                confignameEdit.requestFocus();
                return;
            }

            // Reached only from the Delete button, which is enabled only in edit mode for USER
            // profiles, so mVPNConfiguration is non-null here. The removal is persisted
            // immediately by writeVpnProfiles.
            SimpleProvider cr = mAppContext.getContentResolver();
            cr.removeVpnProfile(mVPNConfiguration);
            cr.writeVpnProfiles();

            // Clears the app's current selection and refreshes the profile name shown on the
            // connection screen before closing.
            mAppContext.getAppState().setVpnConfig(null);
            ConnectionFragment conFrag = AvVpnServiceManager.getInstance().getHomeActivity().getConnection();
            conFrag.setProfileName();

            dispose();
        }
    };

    private final ActionListener cancelButtonClick = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            // showProgress(true) disables Save while detection runs. So the first Cancel only
            // stops detection and restores the form, and a second Cancel closes the dialog.
            if (mApplianceTypeChecker != null && !saveButton.isEnabled()) {
                cancelApplianceTypeChecker();
                showProgress(false);
                return;
            }

            ConnectionFragment conFrag = AvVpnServiceManager.getInstance().getHomeActivity().getConnection();
            conFrag.setProfileName();

            dispose();
        }
    };

    private final ActionListener saveButtonClick = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent ae) {
            validateConfiguration();
        }
    };

    private void validateConfiguration() {
        String configName = confignameEdit.getText().toString().trim();

        // Cleans the field in place before reading it, so validation and detection see the bare
        // host, and the user sees the cleaned value.
        sanitizeServerField();
        String hostAddr = hostnameEdit.getText().toString().trim();

        if (configName.equals("")) {
            GUIUtil.showErrorDialog(this, mAppContext.getString("vpnCnfg_errorName"));
            confignameEdit.requestFocus();
        } else if (hostAddr.equals("") || hostAddr.contains(" ")) {
            GUIUtil.showErrorDialog(this, mAppContext.getString("vpnCnfg_errorAddress"));
            hostnameEdit.requestFocus();
        } else {
            // The type is already known (from the edited profile or an earlier detection), so the
            // network check is skipped.
            if (mAppType != VPNConfiguration.AppType.UNKNOWN) {
                saveConfiguration();
                return;
            }

            // Disables the fields and Save and shows the detecting label.
            // onApplianceDetectionComplete or a Cancel click reverses this.
            showProgress(true);

            mApplianceTypeChecker = new ApplianceTypeChecker(this);

            try {
                mApplianceTypeChecker.checkApplianceTypeForServer(hostAddr, false);
            } catch (IllegalArgumentException e) {
                // Do nothing
            }
        }
    }

    private void sanitizeServerField() {
        setHostname(hostnameEdit.getText()
                .trim()
                .toLowerCase()
                .replaceFirst(".*://", "")
                .replaceFirst(".*@", "")
                .replaceFirst("/.*", ""));
    }

    private void setHostname(String hostname) {
        hostnameEdit.setText(hostname);
    }

    /**
     * Stops any running checker so the cancel handler returns to plain closing. The address field
     * is cleaned and re-read here because the alternate-port prompt may have just replaced it.
     */
    private void saveConfiguration() {
        cancelApplianceTypeChecker();
        sanitizeServerField();

        final String configName = confignameEdit.getText().toString().trim();
        final String hostAddr = hostnameEdit.getText().toString().trim();

        SwingWorker task = new SwingWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() {
                SimpleProvider cr = mAppContext.getContentResolver();

                // The duplicate-name lookup is skipped only when editing without renaming.
                // Otherwise any existing profile with the new name makes the task return false,
                // and done() shows the already-exists error.
                if (mVPNConfiguration == null || !mVPNConfiguration.getDisplayName().equals(configName)) {
                    VPNConfiguration vpnCnfg = cr.getVpnProfileByName(configName, false);

                    if (vpnCnfg != null) {
                        return false;
                    }
                }

                if (mVPNConfiguration != null) {
                    // On a rename with remembered credentials, stores an entry keyed by the new
                    // name whose value is the old name.
                    if (rememberCreds.isSelected() && !mVPNConfiguration.getDisplayName().equals(configName)) {
                        SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
                        SharedPreferences.Editor editor = settings.edit();

                        editor.putString(configName, mVPNConfiguration.getDisplayName());
                        editor.commit();
                    }

                    mVPNConfiguration.setType(mAppType);
                    mVPNConfiguration.setDisplayName(configName);
                    mVPNConfiguration.setHostAddress(hostAddr);
                    // The optional-credentials flag follows the checkbox. Unchecking it also drops
                    // both stored passwords below.
                    mVPNConfiguration.setOptionalCreds(rememberCreds.isSelected());

                    if (!rememberCreds.isSelected()) {
                        mVPNConfiguration.setPassword(null);
                        mVPNConfiguration.setPassword2(null);
                    }

                    // A hidden avConfig (never shown, forgotten, or reset by typing a new address)
                    // wipes every stored credential. It also sets auto-credentials to NEVER and
                    // removes the certificate alias, which is persisted separately by
                    // writeCertConfig.
                    if (!avConfig.isVisible()) {
                        mVPNConfiguration.setLoginGroup(null);
                        mVPNConfiguration.setUsername(null);
                        mVPNConfiguration.setPassword(null);
                        mVPNConfiguration.setDomain(null);

                        mVPNConfiguration.setUsername2(null);
                        mVPNConfiguration.setPassword2(null);
                        mVPNConfiguration.setDomain2(null);

                        mVPNConfiguration.setAutoCredType(VPNConfiguration.CredentialType.NEVER.value());

                        mVPNConfiguration.setDisplayNotification(true);

                        cr.removeCertificateAlias(mVPNConfiguration.getID());
                        cr.writeCertConfig();
                    }
                } else {
                    // New profiles are always USER profiles. After addVpnProfile, the new profile
                    // becomes the app's current config, and its ID is saved under "vpnProfileId".
                    VPNConfiguration vpnCnfg = new VPNConfiguration();
                    vpnCnfg.setType(mAppType);
                    vpnCnfg.setConfigType(VPNConfiguration.ConfigType.USER);
                    vpnCnfg.setDisplayName(configName);
                    vpnCnfg.setHostAddress(hostAddr);

                    cr.addVpnProfile(vpnCnfg);
                    mAppContext.getAppState().setVpnConfig(vpnCnfg);

                    SharedPreferences settings = mAppContext.getDefaultSharedPreferences();
                    SharedPreferences.Editor editor = settings.edit();

                    editor.putInt("vpnProfileId", vpnCnfg.getID());
                    editor.commit();
                }

                // Persists the profile list in both the edit and the add branch. The early return
                // for a duplicate name skips this write.
                cr.writeVpnProfiles();
                return true;
            }

            @Override
            protected void done() {
                // Runs on the event dispatch thread. An exception from doInBackground leaves
                // result false, so it also shows the already-exists error and keeps the dialog
                // open.
                Boolean result = false;

                try {
                    result = get();
                } catch (Exception e) {
                    // Do nothing
                }

                if (result) {
                    ConnectionFragment conFrag = AvVpnServiceManager.getInstance().getHomeActivity().getConnection();
                    conFrag.setProfileName();

                    dispose();
                } else {
                    GUIUtil.showErrorDialog(VpnProfileDialog.this, mAppContext.getString("vpnCnfg_errorExists"));
                    confignameEdit.requestFocus();
                }
            }
        };

        task.execute();
    }

    //*********************** Appliance Type Detection
    private void showProgress(final boolean flag) {
        // The changes are queued onto the event dispatch thread, so callers on any thread update
        // the components there.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                confignameEdit.setEnabled(!flag);
                hostnameEdit.setEnabled(!flag);
                statusLbl.setVisible(flag);
                saveButton.setEnabled(!flag);

                if (flag) {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                } else {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * Queued onto the event dispatch thread. The showProgress(false) inside queues another update,
     * which runs after this runnable has finished.
     */
    protected void onApplianceDetectionComplete(final boolean result, final String hostAddr) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                showProgress(false);

                // A recognised appliance saves at once. An unknown or unreachable one asks whether
                // to save anyway and then returns focus to the address field.
                if (result) {
                    saveConfiguration();
                } else {
                    showUnknownApplianceTypeDialog(hostAddr);
                    hostnameEdit.requestFocus();
                }
            }
        });
    }

    @Override
    public void onDetectAventailEXAppliance(ApplianceTypeChecker checker) {
        // Each detection callback records the matching type before completing. saveConfiguration
        // later stores this value on the profile.
        mAppType = VPNConfiguration.AppType.SMA1000;
        onApplianceDetectionComplete(true, checker.getServer());
    }

    @Override
    public void onDetectDalviVikSRAAppliance(ApplianceTypeChecker checker) {
        mAppType = VPNConfiguration.AppType.SMA100;
        onApplianceDetectionComplete(true, checker.getServer());
    }

    @Override
    public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker checker) {
        mAppType = VPNConfiguration.AppType.UTM;
        onApplianceDetectionComplete(true, checker.getServer());
    }

    /**
     * The UTM variant with an alternate port shows the port prompt first. The save starts
     * afterwards, so a "yes" answer is used by the save.
     */
    @Override
    public void onDetectDalviVikUTMAppliance(ApplianceTypeChecker checker, int alternatePort) {
        mAppType = VPNConfiguration.AppType.UTM;

        // The prompt is skipped when the field already ends with ":" plus the alternate port. For
        // port 4433 and the field "vpn.example.com", the user is asked about the suggestion built
        // from the server and ":4433".
        if (!hostnameEdit.getText().endsWith(":" + alternatePort)) {
            String server = checker.getServer();
            promptToChangeServer(server, alternatePort);
        }

        onApplianceDetectionComplete(true, checker.getServer());
    }

    /**
     * The suggestion is Util.serverWithoutPort(server) with ":" and the alternate port appended.
     * Only an answer of 0 writes it into the address field.
     */
    private void promptToChangeServer(String server, int alternatePort) {
        String suggestion = Util.serverWithoutPort(server) + ":" + alternatePort;
        String mesg = String.format(mAppContext.getString("vpnCnfg_changePort"), suggestion);

        int retcode = GUIUtil.showYesNOMessageDialog(this, mesg);

        if (retcode == 0) {
            setHostname(suggestion);
        }
    }

    @Override
    public void onDetectUnknownApplianceType(ApplianceTypeChecker checker) {
        // An unknown type and an unreachable host both take the failure path. The user can still
        // save, and the profile keeps the UNKNOWN type.
        mAppType = VPNConfiguration.AppType.UNKNOWN;
        onApplianceDetectionComplete(false, checker.getServer());
    }

    @Override
    public void onCouldNotReachAppliance(ApplianceTypeChecker checker) {
        mAppType = VPNConfiguration.AppType.UNKNOWN;
        onApplianceDetectionComplete(false, checker.getServer());
    }

    private void showUnknownApplianceTypeDialog(String hostAddr) {
        String title = mAppContext.getString("applianceTypeAlertTitle");
        String mesg = String.format(mAppContext.getString("applianceTypeAlertMessage"), hostAddr);

        // A 0 result means Save. The profile is then stored with mAppType UNKNOWN, so a later save
        // of it runs detection again.
        int retcode = GUIUtil.showSaveCancelMessageDialog(this, title, mesg);

        if (retcode == 0) {
            saveConfiguration();
        }
    }

    /**
     * Cancels the checker and clears the reference. Calling it with no checker does nothing, so
     * saveConfiguration can call it every time.
     */
    private void cancelApplianceTypeChecker() {
        if (mApplianceTypeChecker != null) {
            mApplianceTypeChecker.cancel();
            mApplianceTypeChecker = null;
        }
    }

    //*********************** Key handler for navigation
    private class KeyHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent ke) {
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    Object source = ke.getSource();
                    if (source instanceof JButton) {
                        ((JButton) source).doClick();
                    } else if (source instanceof JTextField) {
                        if ((JTextField) source == hostnameEdit) {
                            saveButton.doClick();
                        } else {
                            ((JTextField) source).transferFocus();
                        }
                    } else {
                        saveButton.doClick();
                    }
                    break;
                case KeyEvent.VK_ESCAPE:
                    cancelButton.doClick();
                    break;
            }
        }

        @Override
        public void keyTyped(KeyEvent ke) {
            Object source = ke.getSource();

            if (source instanceof JTextField) {
                // Enter is excluded so the keystroke that triggers Save does not also discard the
                // detected type. Any other typed character hides avConfig, so saving after the
                // address changes clears the stored credentials.
                if ((JTextField) source == hostnameEdit && ke.getKeyChar() != '\n') {
                    // Reset app type as host name changed
                    mAppType = VPNConfiguration.AppType.UNKNOWN;
                    realmName.setText("");
                    avConfig.setVisible(false);
                }
            }
        }
    }
}
