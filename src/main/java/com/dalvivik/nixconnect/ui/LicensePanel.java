/*
 * Shows the bundled attributions file as read-only HTML in a scrolling text pane of preferred size
 * 555x350, scrolled to its top. If the resource is missing or cannot be read, the pane stays
 * empty. The caller's key listener is attached to the panel itself.
 */
package com.dalvivik.nixconnect.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class LicensePanel extends JPanel
{

	private JTextPane mMsgTP = null;
	private KeyListener mKeyListener = null;
	
	public LicensePanel(KeyListener keyListener)
	{
		mKeyListener = keyListener;
		buildUI();
	}


	private void buildUI()
	{
		setLayout(new BorderLayout());
		add(buildRootPanel(), BorderLayout.WEST);
		setMessage();
	}
	
	
	private Container buildRootPanel()
	{
		addKeyListener(mKeyListener);
		mMsgTP = new JTextPane();
		mMsgTP.setEditable(false);
		JPanel innerRootPanel = new JPanel(new BorderLayout());
		innerRootPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		innerRootPanel.setPreferredSize(new Dimension(555, 350));
		JScrollPane sp = new JScrollPane(mMsgTP);
		sp.setBorder(BorderFactory.createEmptyBorder());
		innerRootPanel.add(sp, BorderLayout.CENTER);
		
		return innerRootPanel;
	}
	
	
	private void setMessage()
	{
		try {
			URL licURL = ClassLoader.getSystemClassLoader().getResource("resources/attributions.txt");
			if(licURL != null) {
				// The content type is set before setPage so the .txt resource is parsed as HTML.
				mMsgTP.setContentType("text/html");
				mMsgTP.setPage(licURL);
				// Moves the caret to offset 0 so the view starts at the top of the text.
				mMsgTP.setCaretPosition(0);
			}
		}
		catch(IOException ex) {
			;
		}
	}


}
