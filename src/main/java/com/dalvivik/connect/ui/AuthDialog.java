/*
 * Builds a modal, undecorated Swing dialog that collects a user name and password. showDialog()
 * can swap the header to the proxy title, then blocks until OK or Cancel hides and disposes the
 * dialog. The caller then reads isCanceled(), getUserName() and getPassword(). One shared key
 * handler maps Enter and Escape to the buttons and re-checks after each key release whether OK may
 * be enabled. The window handler makes the same check on activation and moves focus to the first
 * empty field.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class AuthDialog extends JDialog implements IAuth
{
    private I18NResourceManager   mI18nMgr         = null;
    private JLabel mHeaderLabel;
    private JTextField            userNameText     = null;
    private JPasswordField        passwordText     = null;

    private JButton               okButton         = null;
    private JButton               cancelButton     = null;

    /**
     * Defaults to false and only CancelHandler sets it, so OK, or any other way the dialog closes,
     * reports not canceled.
     */
    private boolean               canceled;

    public AuthDialog(JFrame owner)
    {
        // Modal, so setVisible(true) in showDialog() does not return until the dialog is hidden.
        super(owner, true);

        mI18nMgr = I18NResourceManager.getInstance();

        buildUI();

        setResizable(false);
        // Must come before pack(), since Swing rejects setUndecorated once the dialog is
        // displayable.
        setUndecorated(true);
        pack();
        setLocationRelativeTo(owner);
        addWindowListener(new WindowHandler());
    }

    private void buildUI()
    {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        KeyListener keyHandler = new KeyHandler();
        // The same handler is also added to both fields and both buttons, so Enter and Escape work
        // whichever of them has focus.
        addKeyListener(keyHandler);

        // -- Main Panel --

        JPanel contentPane = new JPanel();
        contentPane.setBorder(BorderFactory.createEtchedBorder());

        contentPane.setLayout(new BorderLayout());

        // -- Info Panel --

        JPanel infoPanel = new JPanel();
        infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 20, 5, 20));

        infoPanel.setLayout(new BorderLayout());

        StringBuffer str = new StringBuffer();
        // HTML text lets the label wrap within the 350-pixel preferred width set below, instead of
        // staying on one line.
        str.append("<html>");
        str.append(mI18nMgr.getString("AuthDialog.LABEL.MESSAGE.Text"));
        str.append("</html>");

        mHeaderLabel = new JLabel(str.toString());
        mHeaderLabel.setPreferredSize(new Dimension(350, 50));
        mHeaderLabel.setMinimumSize(new Dimension(300, 50));
        infoPanel.add(mHeaderLabel, "Center");

        // -- Login Panel --

        JPanel loginPanel = new JPanel();
        loginPanel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));

        loginPanel.setLayout(new BoxLayout(loginPanel, BoxLayout.Y_AXIS));

        // -- UserName Panel --

        JPanel userNamePanel = new JPanel();

        JLabel userNameLabel = new JLabel(mI18nMgr.getString("Common.USERNAME"));
        userNameText = new JTextField(20);
        // When this default is non-empty, activation enables OK and focus goes to the empty
        // password field.
        userNameText.setText(getUserDefault());
        userNameText.addKeyListener(keyHandler);
        userNameText.getAccessibleContext().setAccessibleName(
                userNameLabel.getText());
        userNameText.getAccessibleContext().setAccessibleDescription(
                "Enter the Username");

        userNamePanel.add(userNameLabel);
        userNamePanel.add(userNameText);

        // -- Password Panel --

        JPanel passwordPanel = new JPanel();

        JLabel passwordLabel = new JLabel(mI18nMgr.getString("Common.PASSWORD"));
        passwordText = new JPasswordField(20);
        passwordText.addKeyListener(keyHandler);
        passwordText.getAccessibleContext().setAccessibleName(
                passwordLabel.getText());
        passwordText.getAccessibleContext().setAccessibleDescription(
                "Enter the Password");

        passwordPanel.add(passwordLabel);
        passwordPanel.add(passwordText);

        loginPanel.add(userNamePanel);
        loginPanel.add(passwordPanel);

        // -- Buttons Panel --

        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(new EmptyBorder(5, 15, 5, 15));
        buttonPanel.setLayout(new BorderLayout());

        cancelButton = new JButton(mI18nMgr.getString("Common.CANCEL"));
        cancelButton.addActionListener(new CancelHandler());
        cancelButton.addKeyListener(keyHandler);

        okButton = new JButton(mI18nMgr.getString("Common.OK"));
        // Disabled at first; it is enabled on window activation or typing only if a user name is present.
        okButton.setEnabled(false);
        okButton.addActionListener(new OkHandler());
        okButton.addKeyListener(keyHandler);

        JPanel innerRightButtonPanel = new JPanel();
        innerRightButtonPanel.add(cancelButton);
        innerRightButtonPanel.add(okButton);

        buttonPanel.add(innerRightButtonPanel, "East");

        // -- Add Panels to Main Panel

        contentPane.add(infoPanel, "North");
        contentPane.add(loginPanel, "Center");
        contentPane.add(buttonPanel, "South");

        getContentPane().add(contentPane);
    }

    private String getUserDefault()
    {
        // Falls back to "root" only when the user.name property is absent.
        String user = System.getProperty("user.name");

        if (user != null)
            return user;

        return "root";
    }

    @Override
    public void setUserName(String user)
    {
        if (userNameText != null)
            userNameText.setText(user);
    }

    @Override
    public void showDialog(boolean isProxy)
    {
        // Only the proxy case rewrites the header; otherwise the label keeps whatever text it
        // already holds.
        if (isProxy)
        {
            StringBuffer str = new StringBuffer();
            str.append("<html>");
            str.append(mI18nMgr.getString("ProxyAuthDialog.TITLE.Text"));
            str.append("</html>");
            mHeaderLabel.setText(str.toString());
        }

        setVisible(true);
    }

    @Override
    public boolean isCanceled()
    {
        return canceled;
    }

    @Override
    public String getUserName()
    {
        return userNameText.getText();
    }

    @Override
    public String getPassword()
    {
        // Builds a new String from the field's char array on every call.
        return new String(passwordText.getPassword());
    }

    private class OkHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // OK stores nothing itself. The typed values stay in the fields for the getters to
            // read after showDialog() returns.
            setVisible(false);
            dispose();
        }
    }

    private class CancelHandler implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            // Set before hiding, so the flag is already true when the blocked setVisible(true) in
            // showDialog() returns.
            canceled = true;
            setVisible(false);
            dispose();
        }
    }

    private class KeyHandler extends KeyAdapter
    {
        public void keyPressed(KeyEvent ke)
        {
            switch (ke.getKeyCode())
            {
            case KeyEvent.VK_ENTER:
                Object source = ke.getSource();

                // Enter on a focused button clicks that button, so Enter on Cancel cancels. From
                // anywhere else Enter clicks OK, which does nothing while OK is disabled.
                if (source instanceof JButton)
                    ((JButton) source).doClick();
                else
                    okButton.doClick();

                break;
            case KeyEvent.VK_ESCAPE:
                cancelButton.doClick();

                break;
            default:
                // nothing
                break;
            }
        }

        public void keyReleased(KeyEvent ke)
        {
            // Runs after the key has changed the text, so deleting the last character of the user
            // name disables OK at once.
            okButton.setEnabled(getUserName().length() != 0);
        }
    }

    private class WindowHandler extends WindowAdapter
    {
        /**
         * The OK state is checked on activation, and again as keys are released in the fields.
         */
        public void windowActivated(WindowEvent we)
        {
            // Sets the OK state first, because setFocus() moves focus to OK only if OK is enabled.
            setConnectButtonStatus();
            setFocus();
        }

        // -- OK is enabled only when a user name is given

        private void setConnectButtonStatus()
        {
            okButton.setEnabled(getUserName().length() != 0);
        }

        private void setFocus()
        {
            // Focus goes to the first empty field, user name before password, and to OK only when
            // both are filled and OK is enabled.
            if (getUserName().length() == 0)
                userNameText.requestFocus();
            else if (getPassword().length() == 0)
                passwordText.requestFocus();
            else if (okButton.isEnabled())
                okButton.requestFocus();
        }
    }
}
