/*
 * Shows a modal dialog for one-time-password account settings. It holds a panel with the current
 * backup codes and a renew button, a panel to deregister the account, and a status label that
 * starts hidden. Each logon agent call runs in a SwingWorker's doInBackground, off the event
 * thread, and its done method, which Swing runs on the event dispatch thread, updates labels and
 * panel visibility. The load started at construction decides which panels are shown. Renew
 * replaces the backup code text, and a successful deregister hides both panels and calls
 * manageTotp(false) on the connection fragment. Enter clicks the focused button and Escape closes
 * the dialog.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.connect.api.LogonAgent;
import com.dalvivik.connect.api.Totp;
import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.logging.Logger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Dialog for settings related to one-time password authentication.
 *
 */
public class TotpDialog extends JDialog
{
    private static final String TAG = "TotpDialog";
    
    private final Logger mLogger = Logger.getInstance();

    private JPanel renewPanel;
    private JLabel backupCodesLbl;
    private JPanel deregisterPanel;
    private JLabel statusLbl;
    /**
     * Taken from the service manager singleton in the constructor. When it is null, each worker
     * skips the call and returns its empty result.
     */
    private LogonAgent logonAgent;
    private Context mAppContext = null;

    public TotpDialog(JFrame owner, Context context)
    {
        // Modal, so the owner frame stays blocked until the dialog is disposed.
        super(owner, true);
        this.logonAgent = AvVpnServiceManager.getInstance().getLogonAgent();
        mAppContext = context;
        // buildUI must run before setDefaults, because the done method of the load uses the panels
        // and labels that buildUI creates.
        buildUI();
        setDefaults();
        // The fixed size of 450 by 320 is set before pack, so pack uses it rather than the
        // content's natural size.
        this.setPreferredSize(new Dimension(450, 320));
        this.setResizable(false);
        this.pack();
        this.setLocationRelativeTo(owner);
    }

    /** Constructs the User Interface */
    private void buildUI()
    {
        this.setTitle(mAppContext.getString("totp_title"));
        // One handler is shared by the dialog and both buttons, so Enter and Escape work whichever
        // of them has focus.
        KeyListener keyListener = new KeyHandler();
        
        this.addKeyListener(keyListener);

        JPanel rootPanel = new JPanel();
        rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        rootPanel.setLayout(new BoxLayout(rootPanel, BoxLayout.Y_AXIS));
        
        //Backup Codes renew UI
        this.renewPanel = new JPanel();
        TitledBorder renewPanelBorder = BorderFactory.createTitledBorder(mAppContext.getString("totp_backup_codes"));
        // The look-and-feel may define no titled-border font, so the bold title is applied only
        // when one is found; otherwise the default title font stays.
        Font labelFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if(labelFont != null){
            renewPanelBorder.setTitleFont(labelFont.deriveFont(Font.BOLD));
        }
        // The outer empty border adds 10 pixels below each titled panel to space the stacked
        // panels apart.
        this.renewPanel.setBorder(new CompoundBorder(new EmptyBorder(0,0,10,0), renewPanelBorder));
        this.renewPanel.setLayout(new BoxLayout(this.renewPanel, BoxLayout.Y_AXIS));
        
        Box renewBox = Box.createVerticalBox(); 
        renewBox.setAlignmentY(JComponent.TOP_ALIGNMENT);
        renewBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JLabel renewLabel = new JLabel(mAppContext.getString("totp_backup_codes_message"));
        // Filled later, by the initial load or by a successful renew, with the codes joined by
        // commas.
        this.backupCodesLbl = new JLabel();
        JButton renewButton = new JButton(mAppContext.getString("totp_backup_codes_renew"));
        renewButton.addActionListener(renewButtonClick);
        renewButton.addKeyListener(keyListener);
        
        renewBox.add(renewLabel);
        renewBox.add(Box.createRigidArea(new Dimension(0, 10)));
        renewBox.add(this.backupCodesLbl);
        renewBox.add(Box.createRigidArea(new Dimension(0, 15)));
        renewBox.add(renewButton);

        this.renewPanel.add(renewBox);


         //Account Deregister UI
        this.deregisterPanel = new JPanel();
        TitledBorder deregisterPanelBorder = BorderFactory.createTitledBorder(mAppContext.getString("totp_account_deregister"));
        labelFont = UIManager.getDefaults().getFont("TitledBorder.font");
        if(labelFont != null){
            deregisterPanelBorder.setTitleFont(labelFont.deriveFont(Font.BOLD));
        }
        this.deregisterPanel.setBorder(new CompoundBorder(new EmptyBorder(0,0,10,0), deregisterPanelBorder));
        this.deregisterPanel.setLayout(new BoxLayout(this.deregisterPanel, BoxLayout.Y_AXIS));
        
        Box deregisterBox = Box.createVerticalBox(); 
        deregisterBox.setAlignmentY(JComponent.TOP_ALIGNMENT);
        deregisterBox.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        JLabel deregisterLabel = new JLabel(mAppContext.getString("totp_account_deregister_message"));
        JButton deregisterButton = new JButton(mAppContext.getString("totp_account_deregister"));
        deregisterButton.addActionListener(deregisterButtonClick);
        deregisterButton.addKeyListener(keyListener);
        
       
        deregisterBox.add(deregisterLabel);
        deregisterBox.add(Box.createRigidArea(new Dimension(0, 15)));
        deregisterBox.add(deregisterButton);

        this.deregisterPanel.add(deregisterBox);
        
        this.statusLbl = new JLabel();
        // Stays hidden until showStatus first sets a message.
        this.statusLbl.setVisible(false);
        
        rootPanel.add(this.renewPanel);
        rootPanel.add(this.deregisterPanel);
        rootPanel.add(this.statusLbl);
        this.getContentPane().add(rootPanel);
    }

    private void setDefaults()
    {
        // Until done runs, both panels keep their default visibility and the codes label is empty.
        SwingWorker<Totp, Void> task = new SwingWorker<Totp, Void>()
        {
            @Override
            protected Totp doInBackground()
            {
                if (logonAgent != null)
                {
                    return logonAgent.getTotp();
                }

                return null;
            }

            @Override
            protected void done()
            {
                Totp totp = null;

                try {
                    // An interrupted or failed load leaves totp null, which takes the error branch
                    // below.
                    totp = this.get();
                } catch (InterruptedException | ExecutionException ex) {}

                // With no settings, both panels are hidden and only the red error status is left
                // in the dialog.
                if (totp == null) {
                    renewPanel.setVisible(false);
                    deregisterPanel.setVisible(false);
                    showStatus(mAppContext.getString("totp_account_error"), true);
                } else {
                    // Codes A and B become the text "A, B"; a null list leaves the label empty.
                    backupCodesLbl.setText(totp.getBackupCodes() != null ? String.join(", ", totp.getBackupCodes()) : "");
                    // Each panel is shown only if the returned settings allow that action.
                    renewPanel.setVisible(totp.isUseBackupCodes());
                    deregisterPanel.setVisible(totp.isDeregister());
                }
            }
        };

        task.execute();
    }

    //Click listener for renew backup codes
    private final ActionListener renewButtonClick = ae ->
    {
        // resetTotp returns the new settings paired with a status code. Each click starts its own
        // worker, so repeated clicks send separate requests.
        SwingWorker<Pair<Totp, Integer>, Void> task = new SwingWorker<Pair<Totp, Integer>, Void>()
        {
            @Override
            protected Pair<Totp, Integer> doInBackground()
            {
                if (logonAgent != null) {
                    return logonAgent.resetTotp();
                }

                return Pair.of(null, 0);
            }

            @Override
            protected void done()
            {
                // Without an agent, or when get fails, the pair (null, 0) is kept, and status 0
                // reaches the default branch and shows the renew error.
                Pair<Totp, Integer> response = Pair.of(null, 0);

                try {
                    response = this.get();
                } catch (InterruptedException | ExecutionException ex) {}

                Totp totp = response.getLeft();
                int statusCode = response.getRight();

                mLogger.logDebug(TAG, "ResetTotp Status: " + statusCode);

                switch (statusCode)
                {
                    // Only 200 counts as success. A 200 with no settings leaves the old codes on
                    // screen and shows no status.
                    case 200:
                        if (totp != null) {
                            backupCodesLbl.setText(totp.getBackupCodes() != null ? String.join(", ", totp.getBackupCodes()) : "");
                        }
                        
                        break;
                    default:
                        showStatus(mAppContext.getString("totp_backup_codes_renew_error"), true);
                }
            }
        };
        
        task.execute();
    };

    //Click listener for deregister button
    private final ActionListener deregisterButtonClick = ae ->
    {
        SwingWorker<Integer, Void> task = new SwingWorker<Integer, Void>()
        {
            @Override
            protected Integer doInBackground()
            {
                if (logonAgent != null) {
                    return logonAgent.deregisterTotp();
                }

                return 0;
            }

            @Override
            protected void done()
            {
                // Stays 0 when there is no agent or get fails, and 0 lands in the error branch.
                int statusCode = 0;

                try {
                    statusCode = this.get();
                } catch (InterruptedException | ExecutionException ex) {}

                mLogger.logDebug(TAG, "DeregisterTotp Status: " + statusCode);

                switch (statusCode)
                {
                    // 204 is the only success code: the connection fragment comes from the service
                    // manager's home activity, and then both panels are hidden and a black success
                    // message is shown.
                    case 204:
                        // Need to inform ConnectionFragment that TOTP has been disabled!
                        ConnectionFragment conFrag = AvVpnServiceManager.getInstance().getHomeActivity().getConnection();
                        conFrag.manageTotp(false);
                        renewPanel.setVisible(false);
                        deregisterPanel.setVisible(false);
                        showStatus(mAppContext.getString("totp_account_deregister_success"), false);
                        break;
                        
                    default:
                        showStatus(mAppContext.getString("totp_account_deregister_error"), true);
                        break;
                }
            }
        };
        
        task.execute();
    };

    /**
     * The single status label is reused, so each new message replaces the last one; red marks an
     * error and black a success.
     */
    private void showStatus(String message, boolean error)
    {
        this.statusLbl.setText(message);
        this.statusLbl.setForeground(error ? Color.red : Color.black);
        this.statusLbl.setVisible(true);
    }

    private class KeyHandler extends KeyAdapter
    {
        @Override
        public void keyPressed(KeyEvent ke)
        {
            // Enter clicks only when the event comes from a button, so Enter on the dialog itself
            // does nothing. Escape disposes the dialog from any of the sources the handler is
            // attached to.
            switch (ke.getKeyCode())
            {
                case KeyEvent.VK_ENTER:
                    Object source = ke.getSource();

                    if(source instanceof JButton)
                    {
                        JButton btn = (JButton)source;
                        btn.doClick();
                    }
                    break;

                case KeyEvent.VK_ESCAPE:
                    dispose();
                    break;
            }
        }
    }
}
