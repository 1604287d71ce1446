package com.dalvivik.nixconnect.ui.mac;

import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.util.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;

public class AboutDialog extends JDialog 
{
	private JTextPane mMsgTP = null;
	private JLabel mHeaderLBL = null;
	private I18NResourceManager mI18NMgr = null;
	private final SimpleAttributeSet mTextAS = null;

	public AboutDialog(String title, boolean modal)
	{
		// The cast selects the Frame-owner constructor, since a bare null would be ambiguous among
		// JDialog's owner overloads.
		super((Frame)null, title, modal);
		
		mI18NMgr = I18NResourceManager.getInstance();
		
		setUndecorated(true);
		buildUI();
	}
	
	public void showDialog(boolean flag) 
	{
		setVisible(flag);
	}

	public void closeDialog() 
	{
		dispose();
	}

	private void buildUI() 
	{
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buildRootPanel(), BorderLayout.WEST);
		
		// The text is set before pack, so the packed size accounts for the header's final
		// contents.
		setMessage();
		
		pack();
		
		setLocationByPlatform(true);
		setResizable(false);
	}

	private Container buildRootPanel() 
	{
		// The same listener is attached to the dialog and to the close button, so the keys work
		// whichever of them has focus.
		KeyListener keyListener = new KeyHandler();
		addKeyListener(keyListener);
		
		JPanel rootPanel = new JPanel();
		rootPanel.setLayout(new GridLayout(1, 1));
		rootPanel.setBorder(BorderFactory.createEtchedBorder());
		// With a 1x1 grid, the inner panel fills this fixed preferred size of 450 by 290 pixels.
		rootPanel.setPreferredSize(new Dimension(450, 290));
		
		mMsgTP = new JTextPane();
		mMsgTP.setEditable(false);
		
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		
		mHeaderLBL = new JLabel();
		mHeaderLBL.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JLabel imgLBL = new JLabel();
		imgLBL.setIcon(GUIUtil.getImageIcon("resources/images/AboutAventail.png"));
		imgLBL.setOpaque(false);
		
		topPanel.add(imgLBL);
		topPanel.add(mHeaderLBL);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		JButton closeButton = new JButton(mI18NMgr.getString("Common.CLOSE"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actEv) {
				closeDialog();
			}
		});
		
		closeButton.addKeyListener(keyListener);
		
		buttonPanel.add(closeButton, BorderLayout.EAST);

		JPanel innerRootPanel = new JPanel(new BorderLayout());
		innerRootPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		
		innerRootPanel.add(mMsgTP, BorderLayout.CENTER);
		innerRootPanel.add(buttonPanel, BorderLayout.SOUTH);
		innerRootPanel.add(topPanel, BorderLayout.NORTH);
		
		rootPanel.add(innerRootPanel);
		
		return rootPanel;
	}
	
	private void setMessage() 
	{
		String companyText = "<b>Connect Tunnel</b>";
		String ver = mI18NMgr.getString("MainWindow.APPVERSION.TEXT");
		String copyright = mI18NMgr.getString("MainWindow.COPYRIGHT.TEXT");
		
		// The html prefix makes the label render markup, putting the bold name above the version
		// line.
		mHeaderLBL.setText("<html>" + companyText + "<br>" + ver + "</html>");
		
		appendText(mMsgTP, copyright, mTextAS);
	}
	
	private void appendText(JTextPane msgTP, String text, AttributeSet style) 
	{
		Document doc = msgTP.getDocument();
		// Moves the caret to the current end of the document before inserting there.
		msgTP.setSelectionStart(doc.getLength());
		msgTP.setSelectionEnd(doc.getLength());
		
		try
		{
			doc.insertString(doc.getLength(), text, style);
		}
		
		catch (Exception e) 
		{
			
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
        	   // Enter on the close button clicks it, which reaches closeDialog through its action
        	   // listener; Enter anywhere else closes directly.
        	   if (source instanceof JButton)
        	   {
        		   ((JButton)source).doClick();
        	   }
        	   else
        	   {
        		   closeDialog();
        	   }
        	   break;
           case KeyEvent.VK_ESCAPE:
        	   closeDialog();
        	   break;
           }
        }
	}
}
