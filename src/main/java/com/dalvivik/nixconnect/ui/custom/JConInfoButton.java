/*
 * Shows connection state as an icon-only button wrapped in a panel. The three set methods record a
 * state icon in mIconCurr and display it. The mouse listener swaps in the click icon on hover or
 * press and puts mIconCurr back on exit or release, so the shown state survives pointer activity.
 * Listener, action command and focus calls on the panel are forwarded to the inner button, which
 * is the component that actually takes clicks, keys and focus.
 */
package com.dalvivik.nixconnect.ui.custom;

import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class JConInfoButton extends JPanel 
{

    private JButton mConInfoBtn = null;
    private ImageIcon mIconCn = null;
    private ImageIcon mIconDisc = null;
    private ImageIcon mIconReCn = null;
    private ImageIcon mIconClick = null;
    /**
     * Icon for the latest connection state; the mouse exit and release handlers restore this
     * rather than a fixed icon.
     */
    private ImageIcon mIconCurr = null;
    private String mText = null;
    
	// ~ ======================================================================
    // ~ 	Public Methods
    // ~ ======================================================================

    
    public JConInfoButton(
    		final String text)
    {
    	this.mText = text;
    	this.buildUI();
    }
    
    
	public void setConnecting()
	{
		// Stored before it is displayed so that a later mouse exit or release shows this state and
		// not an older one.
		this.mIconCurr = this.mIconReCn;
		this.mConInfoBtn.setIcon(this.mIconCurr);
	}
	
	
	public void setConnected()
	{
		this.mIconCurr = this.mIconCn;
		this.mConInfoBtn.setIcon(this.mIconCurr);
	}
	
	
	public void setDisconnected()
	{
		this.mIconCurr = this.mIconDisc;
		this.mConInfoBtn.setIcon(this.mIconCurr);
	}
	
	
	/**
	 * Registered on the inner button because it, not the panel, fires the action when clicked.
	 */
	public void addActionListener(
		ActionListener actionLstnr)
	{
		this.mConInfoBtn.addActionListener(actionLstnr);
	}

	
	/**
	 * Key events reach the focused component, which is the inner button, so the listener is
	 * attached there instead of on the panel.
	 */
	@Override
	public void addKeyListener(
		KeyListener keyListener)
	{
		this.mConInfoBtn.addKeyListener(keyListener);
	}
	
	
	public void setActionCommand(
		final String actCmd)
	{
		this.mConInfoBtn.setActionCommand(actCmd);
	}

	
	/**
	 * Delegates so focus lands on the inner button, whose focus listener then paints its border.
	 */
	@Override
	public boolean requestFocusInWindow()
	{
		return this.mConInfoBtn.requestFocusInWindow();
	}
	
    
    // ~ ======================================================================
    // ~ 	Private Methods
    // ~ ======================================================================

    
	/**
     * Loads the state icons and builds the borderless icon button; the border
     * is shown only while the button has focus.
     */
    private void buildUI()
    {
    	ClassLoader cl = ClassLoader.getSystemClassLoader();
    	this.mIconCn = new ImageIcon(cl.getSystemResource("resources/images/ConInfoCon.png"));
    	this.mIconDisc = new ImageIcon(cl.getSystemResource("resources/images/ConInfoDisc.png"));
    	this.mIconReCn = new ImageIcon(cl.getSystemResource("resources/images/ConInfoRecon.png"));
    	this.mIconClick = new ImageIcon(cl.getSystemResource("resources/images/ConInfoClick.png"));
    	
    	
    	// Starts in the disconnected state until one of the set methods is called.
    	this.mIconCurr = this.mIconDisc;
    	this.mConInfoBtn = new JButton(this.mIconCurr);
    	this.mConInfoBtn.setMargin(new Insets(0, 0, 0, 0));
    	this.mConInfoBtn.setBorderPainted(false);
    	this.mConInfoBtn.setToolTipText(this.mText);
    	this.mConInfoBtn.getAccessibleContext().setAccessibleName("Connection Information");
    	this.mConInfoBtn.addFocusListener(new FocusListener()
    	{
			public void focusGained(FocusEvent e) { mConInfoBtn.setBorderPainted(true); }
			public void focusLost(FocusEvent e) { mConInfoBtn.setBorderPainted(false); }
		});
    	this.mConInfoBtn.addMouseListener(new MouseListener()
    	{
			public void mouseClicked(MouseEvent e) {}
			// Hover and press both show the click icon; exit and release return to the state icon,
			// so leaving while still pressed also restores it.
			public void mouseEntered(MouseEvent e) { mConInfoBtn.setIcon(mIconClick); }
			public void mouseExited(MouseEvent e) { mConInfoBtn.setIcon(mIconCurr); } 
			public void mousePressed(MouseEvent e) { mConInfoBtn.setIcon(mIconClick); } 
			public void mouseReleased(MouseEvent e) { mConInfoBtn.setIcon(mIconCurr); }
		});
    	
    	this.add(this.mConInfoBtn);
    }
	// E N D   buildUI
    
}
// E N D   C L A S S
