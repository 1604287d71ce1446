package com.dalvivik.nixconnect.ui;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class AboutPanel extends JPanel {
	private JTextPane				mMsgTP = null;
	private JLabel					mHeaderLBL = null;
	private I18NResourceManager		mI18NMgr = null;
	private KeyListener				mKeyListener = null;
	
	public AboutPanel(KeyListener keyListener) {
		mI18NMgr = I18NResourceManager.getInstance();
		mKeyListener = keyListener;
		buildUI();
	}
	
	private void buildUI() {
		setLayout( new BorderLayout() );
		// Placed on the WEST edge so the content keeps its preferred width instead of stretching
		// with the panel.
		add(buildRootPanel(), BorderLayout.WEST);
		setMessage();
	}
	
	private Container buildRootPanel() {
		// The caller's key listener is attached to this panel itself, not to the child components.
		addKeyListener(mKeyListener);
		
		// Message text pane
		mMsgTP = new JTextPane();
		mMsgTP.setEditable( false );
		
		// Label Banner
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		mHeaderLBL = new JLabel();
		mHeaderLBL.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JLabel imgLBL = new JLabel();
		imgLBL.setIcon(GUIUtil.getImageIcon("resources/images/app.png"));
		imgLBL.setOpaque(false);
		
		topPanel.add(imgLBL);
		topPanel.add(mHeaderLBL);
		
		JPanel innerRootPanel = new JPanel( new BorderLayout() );
		innerRootPanel.setBorder( BorderFactory.createEmptyBorder(2, 2, 2, 2) );
		// Fixed 555 by 350 preferred size keeps the layout constant whatever the text length; the
		// scroll pane absorbs overflow.
		innerRootPanel.setPreferredSize( new Dimension(555, 350) );
		
		JScrollPane sp = new JScrollPane(mMsgTP);
		sp.setBorder(BorderFactory.createEmptyBorder());
		
		innerRootPanel.add(sp, BorderLayout.CENTER );
		innerRootPanel.add(topPanel, BorderLayout.NORTH);

		return innerRootPanel;
	}
	
	private void setMessage() {
		String companyText = "<b>Connect Tunnel</b>";
		String ver = mI18NMgr.getString( "MainWindow.APPVERSION.TEXT" );
		String copyright = XmlResourceManager.getInstance().getString( "about_copyright_statement" );
		
		mHeaderLBL.setText("<html>" + companyText + "<br>" + ver + "</html>");
		mMsgTP.setContentType("text/html");
		mMsgTP.setText(copyright);
		// Moves the caret back to the start so the pane opens scrolled to the top rather than at
		// the end of the inserted text.
		mMsgTP.setCaretPosition(0);
	}
}
