/*
 * Modal prompt for the password of a named file, with OK and Cancel buttons. The caller opens it
 * with showDialog(true), which blocks until a button disposes the dialog, and then reads
 * isDlgCanceled and getResult. OK stores the field's characters as the result. Cancel, Escape and
 * closing the window all mark the dialog canceled and leave the result null.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

@SuppressWarnings("serial")
public class JPasswordDialog extends JDialog implements ActionListener {
	private I18NResourceManager mI18NMgr = null;	
	
	private JPasswordField mPassFieldTF = null;
	private JButton mOKBTN = null;
	private JButton mCancelBTN = null;
	
	private String mFileName = null;
	/**
	 * Stays null unless OK was pressed.
	 */
	private char[] mValue = null;
	
	/**
	 * Only Cancel sets this, so it reads false after OK.
	 */
	private boolean mUserCancelDlg = false;
	
	public JPasswordDialog(JDialog parent, String fileName) {
		super(parent, true);
		
		mI18NMgr = I18NResourceManager.getInstance();
		
		mFileName = fileName;
		buildUI();	
		setResizable(false);
		pack();
		
		// Closing the window goes through the Cancel button, so the cancel flag is set the same
		// way.
		this.addWindowListener(new WindowAdapter() {			
			@Override
			public void windowClosing(WindowEvent winEv) {
				mCancelBTN.doClick();
			}
		});
	}
	
	private void buildUI() {
		this.setTitle(mI18NMgr.getString("ENTERIMPORTPASSWD"));
		
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
				
		JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());
		mRootPanel.setLayout(new BorderLayout());
		
		JPanel headerPanel = new JPanel();
		headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    // The localized message is a format string that receives the file name.
	    JLabel titleLBL = new JLabel(String.format(mI18NMgr.getString("CERT_PASSWD_MESSAGE"), mFileName));
	    headerPanel.add(titleLBL);
	    
	    JPanel contentPanel = new JPanel();	    
	    contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
	    JLabel importLBL = new JLabel(mI18NMgr.getString("Common.PASSWORD"));       
		mPassFieldTF = new JPasswordField(20);
		mPassFieldTF.addKeyListener(keyListener);
		mPassFieldTF.getAccessibleContext().setAccessibleName(importLBL.getText());
		mPassFieldTF.getAccessibleContext().setAccessibleDescription("Enter the Password");						
		contentPanel.add(importLBL);
		contentPanel.add(mPassFieldTF);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mOKBTN = new JButton(mI18NMgr.getString("Common.OK"));
		mOKBTN.addActionListener(this);
		mOKBTN.addKeyListener(keyListener);
		mCancelBTN = new JButton(mI18NMgr.getString("Common.CANCEL"));
		mCancelBTN.addActionListener(this);
		mCancelBTN.addKeyListener(keyListener);
		buttonPanel.add(mCancelBTN);
		buttonPanel.add(mOKBTN);
		
		mRootPanel.add(headerPanel, BorderLayout.NORTH);
		mRootPanel.add(contentPanel, BorderLayout.CENTER);
		mRootPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		this.getContentPane().add(mRootPanel);
	}
	
	/**
	 * Passing true blocks, because the dialog is modal, until OK or Cancel disposes it.
	 */
	public void showDialog(boolean b) {
		setVisible(b);
	}

	public char[] getResult() {
		return mValue;
	}
	
	public boolean isDlgCanceled() {
		return mUserCancelDlg;
	}

	/**
	 * One listener serves both buttons, told apart by event source; any other source is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == mOKBTN) {
			mValue = mPassFieldTF.getPassword();			
			dispose();
		} else if (ae.getSource() == mCancelBTN) {
			mUserCancelDlg = true;
			dispose();
		}
	}
	
	/**
	 * Enter on a focused button clicks that button, so Enter on Cancel cancels; Enter anywhere
	 * else, such as the password field, clicks OK. Escape clicks Cancel.
	 */
	private class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent ke) {			
			switch (ke.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				Object source = ke.getSource();
				if (source instanceof JButton) {
					((JButton) source).doClick();
				} else {
					mOKBTN.doClick();
				}
				break;
				
			case KeyEvent.VK_ESCAPE:
				mCancelBTN.doClick();
				break;
			}
		}
	}
}
