/*
 * Shows a modal, undecorated prompt with a scrollable privacy warning and, when asked, an info
 * note, and lets the user accept or decline it. The constructor stores its inputs, builds the
 * components, then packs the dialog and centres it on the owner. Either button queues a task on
 * the VPN service manager's executor that calls notifyOnDeviceAuthorization with the choice, then
 * closes the dialog without waiting for that task. One shared key handler is attached to the
 * dialog, the text, both scroll panes and both buttons, so Enter and Escape work wherever focus
 * is.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;
import com.dalvivik.nixconnect.ui.util.IconColor;
import com.dalvivik.nixconnect.ui.util.IconFont;

import java.awt.BorderLayout;
import java.awt.Color;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class DeviceAuthorizationDialog extends JDialog {
	public static final String TAG = "DeviceAuthorizationDialog";
	
	private XmlResourceManager mI18nMgr = null;
	private AvVpnServiceManager mVpnManager = null;	
	
	private String mDataPrivacyWarning = null;
	private boolean mShowBalloonTip = false;
	
	private JButton  mAccept_button=null;
	private JButton  mDecline_button=null;	
			
	public DeviceAuthorizationDialog(JFrame owner, AvVpnServiceManager vpnManager,
				String dataPrivacyWarning, boolean showBalloonTip) 
	{
		// Modal, so setVisible(true) on this dialog blocks the caller until a button disposes it.
		super(owner, true);
		
		mI18nMgr = XmlResourceManager.getInstance();
		mVpnManager = vpnManager;
		
		mDataPrivacyWarning = dataPrivacyWarning;
		mShowBalloonTip = showBalloonTip;
				
		buildUI();
		
		// With the system title bar removed, only the grey header label shows the title; pack must
		// come after buildUI so sizes reflect the finished components.
		setResizable(false);
		setUndecorated(true);
	    pack();
	    setLocationRelativeTo(owner);
	}
	
	private void buildUI() {
		setTitle(mI18nMgr.getString("pda_title"));
		
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
		
		JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());
		mRootPanel.setLayout(new BorderLayout());
		
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		headerPanel.setBackground(Color.LIGHT_GRAY);
		headerPanel.setBorder(BorderFactory.createEmptyBorder(1, 15, 1, 15));
	    JLabel titleLBL = new JLabel(mI18nMgr.getString("pda_title"));
	    headerPanel.add(titleLBL);
				
		JPanel mAuthPanel = new JPanel();	
		mAuthPanel.setLayout(new GridBagLayout());
		
		// Zero rows and 35 columns make the preferred width come from the column count; word wrap
		// with the horizontal bar turned off keeps long lines within that width.
		JTextArea textTA = new JTextArea(mDataPrivacyWarning, 0, 35);
		textTA.setEditable(false);
		textTA.setBorder(null);
		textTA.setBackground(mAuthPanel.getBackground());
		textTA.setWrapStyleWord(true);
		textTA.setLineWrap(true);
		textTA.addKeyListener(keyListener);
		
		
		JScrollPane jspDPW = new JScrollPane(textTA,
				                               JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				                               JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		jspDPW.setBorder(BorderFactory.createEmptyBorder());
		jspDPW.addKeyListener(keyListener);
		// A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the text takes all of row 1;
		// the optional note uses row 2, and the 10-pixel bottom inset separates them.
		mAuthPanel.add(jspDPW, new GridBagConstraints(0 ,1, 0, 1, 0.0 ,0.0,
				                                        GridBagConstraints.WEST, GridBagConstraints.BOTH,
				                                        new Insets(0, 0, 10, 0),1,0));
		
		if (mShowBalloonTip) {
			JPanel balloonTip = new JPanel();
			balloonTip.setBorder(new TitledBorder(""));
			JLabel iconLBL = new JLabel(IconFont.info);
			iconLBL.setFont(IconFont.DalviVikIconFont16);
			iconLBL.setForeground(IconColor.info);
			balloonTip.add(iconLBL);
			JLabel msgLBL = new JLabel(mI18nMgr.getString("dpw_changed"), SwingConstants.LEFT);			
			balloonTip.add(msgLBL);
			mAuthPanel.add(balloonTip, new GridBagConstraints(0 ,2, 0, 1, 0.0 ,0.0,
                                                                    GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                                                    new Insets(0, 0, 10, 0),1,0));			
		}		
														  			
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		mDecline_button = new JButton();
		mDecline_button.setText(mI18nMgr.getString("common_decline"));
		mDecline_button.addActionListener(declineButtonClick);
		mDecline_button.addKeyListener(keyListener);
		buttonPanel.add(mDecline_button);
		
		mAccept_button = new JButton();
		mAccept_button.setText(mI18nMgr.getString("common_accept"));
		mAccept_button.addActionListener(acceptButtonClick);
		mAccept_button.addKeyListener(keyListener);
		buttonPanel.add(mAccept_button);
		
		JScrollPane jsp = new JScrollPane(mAuthPanel);
		jsp.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));		
		// Read before the panel sits in the dialog, so the outer pane asks for the content size
		// plus 100 pixels each way, e.g. 400 by 150 becomes 500 by 250, which covers the 20-pixel
		// border on every side.
		Dimension d = mAuthPanel.getPreferredSize();
		jsp.setPreferredSize(new Dimension(d.width + 100, d.height + 100));
		jsp.addKeyListener(keyListener);
			
		mRootPanel.add(headerPanel, BorderLayout.NORTH);
		mRootPanel.add(jsp, BorderLayout.CENTER);
		mRootPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		this.getContentPane().add(mRootPanel);
	}
	
	private final ActionListener acceptButtonClick = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {			
			actionButtonClick(true);
		}
	};
	private final ActionListener declineButtonClick = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {			
			actionButtonClick(false);
		}
	};	
	/**
	 * The notification runs on the manager's executor, not the event thread, and the dialog
	 * disposes at once; status is true for Accept and false for Decline.
	 */
	private void actionButtonClick(final boolean status) {	
		mVpnManager.executeOnExecutor(new Runnable() {
			public void run() {			
				mVpnManager.notifyOnDeviceAuthorization(status);
			}
		});
		dispose();				
	}	
			
	/**
	 * Enter on a focused button clicks that button, so Enter on Decline declines; Enter anywhere
	 * else accepts, and Escape always declines.
	 */
	private class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent ke) {			
			switch (ke.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				Object source = ke.getSource();
				if (source instanceof JButton) {
					((JButton) source).doClick();
				} else {
					mAccept_button.doClick();
				}
				break;
				
			case KeyEvent.VK_ESCAPE:
				mDecline_button.doClick();
				break;
			}
		}
	}
}
