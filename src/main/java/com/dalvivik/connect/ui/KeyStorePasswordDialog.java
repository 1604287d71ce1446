package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * This class represent password entry dialog which will be used to allow user
 * to enter new password to store Certificates and other VPN profile
 * information.
 */

public class KeyStorePasswordDialog extends JDialog
						implements IKeyStorePassword,
									ActionListener
{
	/**
	 * Resource manager which will be used by UI to look up localized strings.
	 */
	private I18NResourceManager mI18NMgr				= null;

	/**
	 * Label to show KeyStore title information.
	 */
	private JLabel mTitleLBL							= null;

	/**
	 * Label which will be used to display error messages.
	 */
	private JLabel mMsgLBL								= null;
	/**
	 * Label to show "Password" information.
	 */
	private JLabel mPasswordLBL							= null;
	/**
	 * PasswordField to which password information will be entered.
	 */
	private JPasswordField mPassFieldTF					= null;

	/**
	 * Label to show "Confirm" password information.
	 */
	private JLabel mConfirmPasswordLBL					= null;
	/**
	 * PasswordField to which password information will be entered.
	 */
	private JPasswordField mConfirmPassFieldTF			= null;

	/**
	 * Check box to record user action about whether to remember password or
	 * not
	 */
	private JCheckBox mRemPwdCKB						= null;

	/**
	 * OK button to close dialog and persist user entered information.
	 */
	private JButton mOKBTN								= null;
	/**
	 * Cancel button to close dialog without persisting user information.
	 */
	private JButton mCancelBTN							= null;

	/**
	 * Private variable to store user entered password.
	 */
	private char[] mValue								= null;

	/**
	 * Private variable to store "Remember Password" User option.
	 */
	private boolean mRemPwd								= false;

	/**
	 * Private variable to store "User Cancel Dialog" information.
	 */
	private boolean mUserCancelDlg						= false;

	/**
	 * Parameterized constructor which is used to pass JDialog as the parent
	 * dialog.
	 *
	 * @param parent
	 *            {@link JDialog} parent dialog on which this dialog will be
	 *            blocked.
	 */
	public KeyStorePasswordDialog(JDialog parent)
	{
		// Modal, so a caller's setVisible(true) in showDialog blocks until OK or Cancel disposes
		// the dialog, and the getters are read only after that.
		super(parent, true);
		init();
	}

	/**
	 * Parameterized constructor which is used to pass JFrame as the parent
	 * dialog.
	 *
	 * @param parent
	 *            {@link JFrame} parent dialog on which this dialog will be
	 *            blocked.
	 */
	public KeyStorePasswordDialog(JFrame parent)
	{
		super(parent, true);
		init();
	}

	/**
	 * This method will initialize type variables required by this dialog.
	 */
	private void init()
	{
		mI18NMgr = I18NResourceManager.getInstance();
		buildUI();

		// Closing the window through its frame runs the same path as Cancel, so mUserCancelDlg is
		// set and a caller can tell a close from a confirmed entry.
		addWindowListener(new WindowAdapter()
		{
			/** {@inheritDoc} */
			@Override public void windowClosing(WindowEvent winEv)
			{
				/** Simulate Cancel button click */
				mCancelBTN.doClick();
			}
		});

	}

	/**
	 * This method will build user interface for key store password entry
	 * dialog.
	 */
	private void buildUI()
	{
		setTitle(mI18NMgr.getString("PropertiesPanel.TAB.CERTS.Text"));
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);

		final JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());
		mRootPanel.setLayout(new BorderLayout());

		/*
		 * Construct Header panel which will have Title and message
		 * labels.
		 */
		final JPanel headerPanel = new JPanel();
		headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		headerPanel.setLayout(new javax.swing.BoxLayout(headerPanel, BoxLayout.Y_AXIS));

		mTitleLBL = new JLabel(mI18NMgr.getString("KEYSTORE_SAVE_PROMPT_PWD"));
		mTitleLBL.setAlignmentX(CENTER_ALIGNMENT);

		mMsgLBL = new JLabel();
		mMsgLBL.setAlignmentX(CENTER_ALIGNMENT);
		mMsgLBL.setForeground(Color.RED);

		headerPanel.add(mTitleLBL);
		headerPanel.add(mMsgLBL);

		/**
		 * Construct Content Panel which will have 2 columns layout to allow
		 * user to enter password information.
		 */
		final GridBagLayout gb = new GridBagLayout();
		final JPanel contentPanel = new JPanel(gb);
		contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 15));

		mPasswordLBL = new JLabel(mI18NMgr.getString("IDS_AUTHENTICATION_PROMPT_NEW_PASSWORD"));
		mPassFieldTF = new JPasswordField(20);
		mPassFieldTF.addKeyListener(keyListener);
		mPassFieldTF.getAccessibleContext().setAccessibleName(mPasswordLBL.getText());

		mConfirmPasswordLBL = new JLabel(mI18NMgr.getString("IDS_AUTHENTICATION_PROMPT_VERIFY_PASSWORD"));
		mConfirmPassFieldTF = new JPasswordField(20);
		mConfirmPassFieldTF.addKeyListener(keyListener);
		mConfirmPassFieldTF.getAccessibleContext().setAccessibleName(mConfirmPasswordLBL.getText());
		
		mRemPwdCKB = new JCheckBox(mI18NMgr.getString("REMEMBER_PWD"), true);
		mRemPwdCKB.addKeyListener(keyListener);

		/**
		 * Define constraints and add elements to panel
		 */
		GridBagConstraints constraint = new GridBagConstraints();
		constraint.gridx				= 0;
		constraint.gridy				= 0;
		constraint.gridwidth			= 1;
		constraint.anchor				= GridBagConstraints.EAST;
		constraint.fill					= GridBagConstraints.NONE;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(15, 0, 0, 0);

		gb.setConstraints(mPasswordLBL, constraint);
		contentPanel.add(mPasswordLBL, constraint);

		constraint						= new GridBagConstraints();
		constraint.gridx				= 1;
		constraint.gridy				= 0;
		constraint.gridwidth			= GridBagConstraints.REMAINDER;
		constraint.anchor				= GridBagConstraints.WEST;
		constraint.fill					= GridBagConstraints.HORIZONTAL;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(15, 10, 0, 0);

		gb.setConstraints(mPassFieldTF, constraint);
		contentPanel.add(mPassFieldTF, constraint);

		constraint						= new GridBagConstraints();
		constraint.gridx				= 0;
		constraint.gridy				= 1;
		constraint.gridwidth			= 1;
		constraint.anchor				= GridBagConstraints.EAST;
		constraint.fill					= GridBagConstraints.NONE;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(5, 0, 0, 0);

		gb.setConstraints(mConfirmPasswordLBL, constraint);
		contentPanel.add(mConfirmPasswordLBL, constraint);

		constraint						= new GridBagConstraints();
		constraint.gridx				= 1;
		constraint.gridy				= 1;
		constraint.gridwidth			= GridBagConstraints.REMAINDER;
		constraint.anchor				= GridBagConstraints.WEST;
		constraint.fill					= GridBagConstraints.HORIZONTAL;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(5, 10, 0, 0);

		gb.setConstraints(mConfirmPassFieldTF, constraint);
		contentPanel.add(mConfirmPassFieldTF, constraint);

		final GridBagLayout gbSysTray = new GridBagLayout();
		final JPanel sysTrayPanel = new JPanel(gbSysTray);

		// An empty label fills column 0 of row 2 so the checkbox panel lines up under the password
		// fields in column 1.
		final JLabel dummy = new JLabel();
		constraint						= new GridBagConstraints();
		constraint.gridx				= 0;
		constraint.gridy				= 2;
		constraint.gridwidth			= 1;
		constraint.anchor				= GridBagConstraints.EAST;
		constraint.fill					= GridBagConstraints.NONE;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(5, 0, 0, 0);

		gb.setConstraints(dummy, constraint);
		contentPanel.add(dummy, constraint);

		constraint						= new GridBagConstraints();
		constraint.gridx				= 0;
		// Row and column here are within sysTrayPanel's own grid, not the content panel's.
		constraint.gridy				= 0;
		constraint.gridwidth			= 1;
		constraint.anchor				= GridBagConstraints.WEST;
		constraint.fill					= GridBagConstraints.NONE;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(0, 0, 0, 0);
		
		gbSysTray.setConstraints(mRemPwdCKB, constraint);
		sysTrayPanel.add(mRemPwdCKB, constraint);

		constraint						= new GridBagConstraints();
		constraint.gridx				= 1;
		constraint.gridy				= 2;
		constraint.gridwidth			= GridBagConstraints.REMAINDER;
		constraint.anchor				= GridBagConstraints.WEST;
		constraint.fill					= GridBagConstraints.HORIZONTAL;
		constraint.weightx				= 1;
		constraint.insets				= new Insets(5, 10, 0, 0);

		gb.setConstraints(sysTrayPanel, constraint);
		contentPanel.add(sysTrayPanel, constraint);

		/**
		 * Define elements in Button panel.
		 */
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		mOKBTN = new JButton(mI18NMgr.getString("Common.OK"));
		mOKBTN.addActionListener(this);
		mOKBTN.addKeyListener(keyListener);

		mCancelBTN = new JButton(mI18NMgr.getString("Common.CANCEL"));
		mCancelBTN.addActionListener(this);
		mCancelBTN.addKeyListener(keyListener);

		buttonPanel.add(mCancelBTN);
		buttonPanel.add(mOKBTN);

		/**
		 * Grouping 3 panels under Rootpanel.
		 */
		mRootPanel.add(headerPanel, BorderLayout.NORTH);
		mRootPanel.add(contentPanel, BorderLayout.CENTER);
		mRootPanel.add(buttonPanel, BorderLayout.SOUTH);

		getContentPane().add(mRootPanel);
	}

	/**
	 * Private class to handle the key events for this dialog.
	 */
	private class KeyHandler extends KeyAdapter
	{
		@Override
		public void keyPressed(KeyEvent ke)
		{
			switch (ke.getKeyCode())
			{
				case KeyEvent.VK_ENTER:
					Object source = ke.getSource();
					if (source instanceof JButton)
					{
						((JButton) source).doClick();
					}
					else if(ke.getSource() instanceof JCheckBox)
					{
						((JCheckBox)ke.getSource()).doClick();
					}
					else if (source instanceof JTextField)
					{
						// Enter in the first field only moves focus when the confirm field is
						// shown; in access mode it submits straight away, because there is nothing
						// to confirm.
						if (((JTextField) source) == mPassFieldTF && (mConfirmPassFieldTF.isVisible()) )
						{
							((JTextField) source).transferFocus();
						}
						else
							mOKBTN.doClick();
					}
					else
					{
						// Enter on any other source, such as the dialog itself, submits as OK.
						mOKBTN.doClick();
					}
					break;
				case KeyEvent.VK_ESCAPE:
					mCancelBTN.doClick();
					break;

			}
		}

	}
	
	/** {@inheritDoc} */
	@Override
	public void showDialog(boolean noConfirmPassword)
	{
		// Access mode hides the confirm row and unticks "remember"; the save-mode labels and
		// checkbox default come from buildUI, and this method never restores them.
		if(noConfirmPassword)
		{
			mTitleLBL.setText(mI18NMgr.getString("KEYSTORE_ACCESS_PROMPT_PWD"));
			mPasswordLBL.setText(mI18NMgr.getString("Common.PASSWORD"));
			mConfirmPasswordLBL.setVisible(false);
			mConfirmPassFieldTF.setVisible(false);
			mRemPwdCKB.setSelected(false);
		}
		setResizable(false);
		// Packing after the visibility changes sizes the window to the rows actually shown.
		pack();
		setLocationRelativeTo(getParent());
		setVisible(true);
	}

	/** {@inheritDoc} */
	@Override
	public char[] getResult()
	{
		// Null until OK is accepted; after Cancel or a window close it stays null unless an
		// earlier OK attempt had set it.
		return mValue;
	}

	@Override
	public boolean isRememberPassword()
	{
		return mRemPwd;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDlgCanceled()
	{
		return mUserCancelDlg;
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == mOKBTN)
		{
			// mValue is stored before the match check, so after a mismatch it already holds the
			// unconfirmed first entry.
			mValue = mPassFieldTF.getPassword();

			if (mConfirmPassFieldTF.isVisible())
			{
				char[] mConfirmValue = mConfirmPassFieldTF.getPassword();

				// Arrays.equals compares the two char arrays by content, so two empty fields count
				// as a match and an empty password is accepted.
				if (!Arrays.equals(mValue, mConfirmValue))
				{
					mMsgLBL.setText(mI18NMgr.getString("IDS_AUTHENTICATION_MESSAGE_PASSWORD_NEW_PASSWORD_MISMATCHED"));
					mConfirmPassFieldTF.requestFocusInWindow();
					// Returning here keeps the modal dialog open so the user can correct the
					// confirm field; mRemPwd is not updated.
					return;
				}
			}
			// The checkbox is read only on an accepted OK, so Cancel leaves mRemPwd at false.
			mRemPwd = mRemPwdCKB.isSelected();

			/** Close this dialog */
			this.dispose();
		}
		else if (ae.getSource() == mCancelBTN)
		{
			// Cancel leaves mValue and mRemPwd as they are; callers should check isDlgCanceled
			// first.
			mUserCancelDlg = true;

			/** Close this dialog */
			this.dispose();
		}
	}
}
