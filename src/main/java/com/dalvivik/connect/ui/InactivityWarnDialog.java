/*
 * Shows a modal, undecorated warning whose label counts down once per second from 60. It closes
 * when the user presses OK, Enter or Escape, or when cancel is called from outside. The message is
 * a format string that gets the idle time and the remaining ticks. A java.util.Timer started in
 * the constructor updates the label, and cancel stops that timer and disposes the dialog.
 */
package com.dalvivik.connect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class InactivityWarnDialog extends JDialog implements IInactivityWarn {
	public static final String TAG = "InactivityWarnDialog";
	
	private I18NResourceManager mI18NMgr = null;
	
	private String mMessage = null;
	private String mIdleTime = null;
	private long mInactivityTimeout = 0;
	/**
	 * Seconds left in the countdown; a byte holds the starting value of 60.
	 */
	private byte mCountDownTicks = 0;
	private Timer mCountDownTimer = null;
	
	private JButton mOKBTN = null;
	private JLabel mMessageLBL;
	
	public InactivityWarnDialog(JFrame owner, String message, long inactivityTimeout) {
		super(owner, true);
		
		mI18NMgr = I18NResourceManager.getInstance();
		
		mMessage = message;		
		mInactivityTimeout = inactivityTimeout;
		mCountDownTicks = 60;		
		// The idle time shown is the timeout minus the 60 countdown ticks, e.g. 900 passes 840 to
		// GUIUtil for formatting.
		mIdleTime = GUIUtil.getPlainTextTime(mInactivityTimeout - mCountDownTicks);
			
		buildUI();
		
		/* set count down timer */
		mCountDownTimer = new Timer();		
		// The first tick comes after one second, then one every second. Ticks 59 down to 1 rewrite
		// the label. At 0, cancel() inside the task resolves to TimerTask.cancel, so it stops only
		// this task and leaves the dialog open, still showing 1.
		mCountDownTimer.scheduleAtFixedRate(new TimerTask() {			
			@Override
			public void run() {
				--mCountDownTicks;
				if (mCountDownTicks > 0) {					
					mMessageLBL.setText(String.format(mMessage, mIdleTime, mCountDownTicks));
				} else {
					cancel();
				}				
			}
		}, 1000, 1000);			
		
		setResizable(false);
		setUndecorated(true);
	    pack();
	    setLocationRelativeTo(owner);
	}
	
	private void buildUI() {
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
		
		JPanel mRootPanel = new JPanel();
		mRootPanel.setBorder(BorderFactory.createEtchedBorder());
		mRootPanel.setLayout(new BorderLayout());
		
		/* message pane */
		JPanel msgPanel = new JPanel();
		msgPanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		msgPanel.setLayout(new BorderLayout());
	    
	    // The label starts at the full count of 60, before any tick.
	    mMessageLBL = new JLabel(String.format(mMessage, mIdleTime, mCountDownTicks));
	    msgPanel.add(mMessageLBL, BorderLayout.CENTER);
		
		/* button panel */
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mOKBTN = new JButton(mI18NMgr.getString("Common.OK"));
		mOKBTN.addActionListener(okClickListener);
		mOKBTN.addKeyListener(keyListener);
		buttonPanel.add(mOKBTN);
		
		mRootPanel.add(msgPanel, BorderLayout.CENTER);
		mRootPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		this.getContentPane().add(mRootPanel);
	}
	
	/**
	 * The null check lets a second call skip the timer and only dispose again.
	 */
	@Override
	public void cancel() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		dispose();
	}
	
	private final ActionListener okClickListener = new ActionListener() {		
		@Override
		public void actionPerformed(ActionEvent e) {
			cancel();
		}
	};
	
	/**
	 * OK is the only button, so Enter and Escape both click it.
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
				mOKBTN.doClick();
				break;
			}
		}
	}
	
}
