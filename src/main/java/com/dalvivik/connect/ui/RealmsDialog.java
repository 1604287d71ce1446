/*
 * Shows a modal, undecorated login-group picker built from a list of realms and reports the choice
 * to the service manager. The constructor filters the realms into display names and picks the
 * default index before buildUI creates the combo box from that list. Choosing the trailing
 * "Other..." entry reveals a text field for a typed name. OK sends either the selected name or the
 * typed text through notifyOnLoginGroupSelected, and Cancel calls stopSession. Both then dispose
 * the dialog.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.connect.api.Realm;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RealmsDialog extends JDialog {
    public final static String TAG = "RealmsDialog";
    
    private I18NResourceManager mI18NMgr = null;
    private AvVpnServiceManager mListener = null;
    /**
     * Names shown in the combo box, in the same order, so a combo index is also an index into this
     * list.
     */
    private ArrayList<String> mRealmList = null;

    /**
     * Combo index to preselect, computed in the constructor before buildUI reads it.
     */
    private int defaultRealm = 0;
    
    private JComboBox<String> mRealmCMB;
    private JTextField mHiddenRealmField;
    
    private JButton mOKBTN = null;
    private JButton mCancelBTN = null;
    
    public RealmsDialog(JFrame owner, AvVpnServiceManager listener, List<Realm> realmList) {
        super(owner, true);
        mI18NMgr = I18NResourceManager.getInstance();
        mListener = listener;
        
        boolean hiddenRealm = false;
        mRealmList = new ArrayList<String>();
        // Device VPN realms are skipped entirely. A realm with method 0 or a blank name is not
        // listed by name; it only causes a single "Other..." entry to be added at the end.
        for (Realm realm : realmList) {
            if(realm.isDeviceVpn()) continue;
            if(realm.getMethod() == 0 || realm.getName().isBlank()) {
                hiddenRealm = true;
            } else {
                mRealmList.add(realm.getName());
            }
            // This runs after any add, so a hidden default realm points at the named entry before
            // it. For example, realms A, hidden (default), B give [A, B, Other...] with
            // defaultRealm 0.
            if(realm.isDefault()) defaultRealm = mRealmList.size()-1;
        }
        if (hiddenRealm) mRealmList.add("Other...");
        if(defaultRealm >= mRealmList.size()) defaultRealm = mRealmList.size() - 1;
        
        buildUI();
        
        setResizable(false);
        // With no window decorations there is no title-bar close button, so the dialog closes only
        // through OK, Cancel, Enter or Escape.
        setUndecorated(true);
        // Sizes the dialog from the components that buildUI has just added, before it is centred
        // on the owner.
        pack();
        setLocationRelativeTo(owner);
    }
    
    private void buildUI() {
        KeyListener keyListener = new KeyHandler();
        addKeyListener(keyListener);
        
        final JPanel mRootPanel = new JPanel();
        mRootPanel.setBorder(BorderFactory.createEtchedBorder());
        mRootPanel.setLayout(new BorderLayout());
        
        /* construct panel with realm entries */
        final JPanel realmPanel = new JPanel();
        realmPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        realmPanel.setLayout(new GridBagLayout());
        
        final JLabel loginGrpLBL = new JLabel(mI18NMgr.getString("PropertiesPanel.GENERALTAB.LABEL.LOGINGROUP.Text") +
                ":");
        // The items come from mRealmList, so this must run after the constructor has filled the
        // list.
        mRealmCMB = new JComboBox<String>(mRealmList.toArray(size -> new String[size]));
        mRealmCMB.setPreferredSize(new Dimension(200, 25));
        mRealmCMB.setSelectedIndex(defaultRealm);
        // Added after setSelectedIndex, so the initial selection does not trigger the listener.
        // The hidden field therefore stays invisible at first, even when the default is the
        // "Other..." entry.
        mRealmCMB.addActionListener(realmSelectionListener);
        mRealmCMB.addKeyListener(keyListener);
        mRealmCMB.getAccessibleContext().setAccessibleName(loginGrpLBL.getText());
        
        mHiddenRealmField = new JTextField(10);
        mHiddenRealmField.setVisible(false);
        mHiddenRealmField.addKeyListener(keyListener);
        mHiddenRealmField.getAccessibleContext().setAccessibleName("Other...");
        
        realmPanel.add(loginGrpLBL, new GridBagConstraints(0, 0, GridBagConstraints.RELATIVE,
                1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new java.awt.Insets(0, 0, 0, 0), 0, 0));
        realmPanel.add(mRealmCMB, new GridBagConstraints(GridBagConstraints.RELATIVE, 0,
                GridBagConstraints.REMAINDER, 1, 10.0D, 0.0D, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new java.awt.Insets(0, 10, 0, 0), 0, 0));
        realmPanel.add(mHiddenRealmField, new GridBagConstraints(1, 1, GridBagConstraints.REMAINDER,
                1, 10.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
                new java.awt.Insets(10, 10, 0, 0), 0, 0));
        
        /* construct buttons panel */
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        mOKBTN = new JButton(mI18NMgr.getString("Common.OK"));
        mOKBTN.addActionListener(okClickListener);
        mOKBTN.addKeyListener(keyListener);
        
        mCancelBTN = new JButton(mI18NMgr.getString("Common.CANCEL"));
        mCancelBTN.addActionListener(cancelClickListener);
        mCancelBTN.addKeyListener(keyListener);
        
        buttonPanel.add(mCancelBTN);
        buttonPanel.add(mOKBTN);
        
        /* layout the dialog */
        mRootPanel.add(realmPanel, BorderLayout.CENTER);
        mRootPanel.add(buttonPanel, BorderLayout.SOUTH);
        
        getContentPane().add(mRootPanel);
    }
    
    private final ActionListener realmSelectionListener = new ActionListener() {
        
        @Override
        public void actionPerformed(ActionEvent arg0) {
            int which = mRealmCMB.getSelectedIndex();
            String selectedRealm = mRealmList.get(which);
            
            // The entry counts as the free-text option only when it is last and reads "Other...".
            // A realm that is really named "Other..." appears earlier in the list and is treated
            // as an ordinary name.
            if (which == mRealmList.size()-1 && selectedRealm.equals("Other...")) {
                mHiddenRealmField.setVisible(true);
                mHiddenRealmField.requestFocusInWindow();
            } else {
                mHiddenRealmField.setVisible(false);
            }
            RealmsDialog.this.validate();
            // Re-packs so the dialog grows or shrinks as the text field is shown or hidden.
            RealmsDialog.this.pack();
            RealmsDialog.this.repaint();
        }
    };
    
    private final ActionListener okClickListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            int which = mRealmCMB.getSelectedIndex();
            // With no selection the index is -1, and an empty name is reported.
            String selectedRealm = which < 0 ? "" : mRealmList.get(which);
            
            // When the free-text option is chosen, the typed text replaces the label, so
            // "Other..." itself is never reported.
            if (which == mRealmList.size()-1 && selectedRealm.equals("Other...")) {
                selectedRealm = mHiddenRealmField.getText();
            }
            
            mListener.notifyOnLoginGroupSelected(selectedRealm);
            
            RealmsDialog.this.dispose();
        }
    };

    private final ActionListener cancelClickListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Cancelling ends the session instead of reporting a login group.
            mListener.stopSession();
            RealmsDialog.this.dispose();
        }
    };
    
    private class KeyHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent ke) {
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    Object source = ke.getSource();
                    if (source instanceof JButton) {
                        ((JButton)source).doClick();
                    } else if (source instanceof JComboBox) {
                        // do nothing
                    } else {
                        // Enter in the text field or on the dialog itself confirms, just as the OK
                        // button does.
                        mOKBTN.doClick();
                    }
                    break;
                case KeyEvent.VK_ESCAPE:
                    // Escape goes through the Cancel button, so it also stops the session.
                    mCancelBTN.doClick();
                    break;
            }
        }
    }
}
