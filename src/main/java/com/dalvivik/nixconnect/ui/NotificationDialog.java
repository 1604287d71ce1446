/*
 * A modal, undecorated dialog that shows a heading and a notice text with a checkbox and a Dismiss
 * button. When dismissed, it reports the checkbox choice to AvVpnServiceManager. The constructor
 * builds the layout once. showNotice fills the texts and sizes and centres the dialog over its
 * parent, but does not make it visible, so the caller must do that afterwards. Enter and Escape on
 * the dialog and its focusable parts go through a shared key handler to the buttons.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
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
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

@SuppressWarnings("serial")
public class NotificationDialog extends JDialog implements ActionListener{
    private I18NResourceManager   mI18NMgr    = null;
    private AvVpnServiceManager mListener     = null;
    private JTextPane mlblHdng                = null;
    private JTextArea mlblNotice              = null;
    private JCheckBox mshowNtCKB              = null;
    private JButton mdisBtn                   = null;

    public NotificationDialog(JFrame parent, AvVpnServiceManager listener)
    {
        // true makes the dialog modal, blocking input to the parent frame while it is shown.
        super(parent, true);
        this.mI18NMgr           = I18NResourceManager.getInstance();
        this.mListener          = listener;
        buildUI();
    }

    /**
     * Sets both texts, then packs to the preferred sizes (400 by 50 heading, 450 by 100 notice)
     * and centres the dialog on the parent frame.
     */
    public void showNotice(String hdng, String notice){
        mlblHdng.setText(hdng);
        mlblNotice.setText(notice);
        setResizable(false);
        // Undecorated is set before pack, because Swing refuses to change decoration once the
        // dialog is displayable, and pack makes it displayable.
        setUndecorated(true);
        pack();
        setLocationRelativeTo(this.getParent());
    }

    private void buildUI(){
        // One KeyHandler instance is attached to the dialog and to each focusable child, since key
        // events go to whichever component has focus.
        KeyListener keyListener = new KeyHandler();
        addKeyListener(keyListener);

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEtchedBorder());

        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        topPanel.add(new JLabel(GUIUtil.getImageIcon("resources/images/app.png")), BorderLayout.WEST);
        mlblHdng = new JTextPane();
        mlblHdng.setPreferredSize(new Dimension(400, 50));
        mlblHdng.setEditable(false);
        mlblHdng.setBorder(new EmptyBorder(0,10,0,0));
        mlblHdng.addKeyListener(keyListener);
        topPanel.add(mlblHdng, BorderLayout.CENTER);

        mlblNotice = new JTextArea();
        mlblNotice.setPreferredSize(new Dimension(450, 100));
        mlblNotice.setEditable(false);
        mlblNotice.setBorder(BorderFactory.createCompoundBorder(new EmptyBorder(10,10,10,10), BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)));
        mlblNotice.setLineWrap(true);
        mlblNotice.setWrapStyleWord(true);
        mlblNotice.addKeyListener(keyListener);

        GridBagLayout gb = new GridBagLayout();
        JPanel btnPanel = new JPanel(gb);
        btnPanel.setBorder(new EmptyBorder(10, 15, 10, 15));

        // The checkbox starts ticked; its label comes from the HIDE_NOTIFICATION resource.
        mshowNtCKB = new JCheckBox(mI18NMgr.getString("HIDE_NOTIFICATION"), true);
        mshowNtCKB.addKeyListener(keyListener);
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.gridx = 0;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.anchor = GridBagConstraints.LINE_START;
        constraint.fill = GridBagConstraints.NONE;
        constraint.weightx = 1.0;
        constraint.insets = new Insets(10, 0, 0, 0);
        gb.setConstraints(mshowNtCKB, constraint);
        btnPanel.add(mshowNtCKB, constraint);

        // An empty label in the middle column shares the spare width. With equal weights in all
        // three cells, the checkbox sits at the left edge and the button at the right.
        JLabel dummy = new JLabel();
        constraint = new GridBagConstraints();
        constraint.gridx = 1;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.anchor = GridBagConstraints.WEST;
        constraint.fill = -1;
        constraint.weightx = 1.0;
        constraint.insets = new Insets(10, 0, 0, 0);
        gb.setConstraints(dummy, constraint);
        btnPanel.add(dummy, constraint);

        mdisBtn = new JButton(mI18NMgr.getString("Common.DISMISS"));
        mdisBtn.addActionListener(this);
        mdisBtn.addKeyListener(keyListener);
        constraint = new GridBagConstraints();
        constraint.gridx = 2;
        constraint.gridy = 0;
        constraint.gridwidth = 1;
        constraint.anchor = GridBagConstraints.LINE_END;
        constraint.fill = GridBagConstraints.NONE;
        constraint.weightx = 1.0;
        constraint.insets = new Insets(10, 0, 0, 0);
        gb.setConstraints(mdisBtn, constraint);
        btnPanel.add(mdisBtn, constraint);

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(mlblNotice, BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);

        this.getContentPane().add(mainPanel);
    }

    /**
     * Only button events act. The inverted checkbox state goes to the service manager (for
     * example, leaving the box ticked sends false), and then the dialog is disposed.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if(ae.getSource() instanceof JButton){
            mListener.updateNotificationStatus(!mshowNtCKB.isSelected());
            this.dispose();
        }
    }

    private class KeyHandler extends KeyAdapter{
        @Override
        public void keyPressed(KeyEvent ke){
            // Enter on the button clicks it and Enter on the checkbox toggles it; from any other
            // source it clicks Dismiss. Escape always clicks Dismiss, so both ways of closing the
            // dialog still report the checkbox through actionPerformed.
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_ENTER:
                    Object source = ke.getSource();
                    if(source instanceof JButton){
                        ((JButton)source).doClick();
                    }else if(ke.getSource() instanceof JCheckBox){
                        ((JCheckBox)ke.getSource()).doClick();
                    }else{
                        mdisBtn.doClick();
                    }
                    break;
                case KeyEvent.VK_ESCAPE:
                    mdisBtn.doClick();
                    break;
            };
        };
    }
}
