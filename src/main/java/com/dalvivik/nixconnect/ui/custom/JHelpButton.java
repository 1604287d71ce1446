/*
 * Shows a help icon as a button wrapped in a panel, with a second icon shown only while the mouse
 * is pressed on it. Action listeners, key listeners and the action command given to the panel are
 * forwarded to the inner button, which is the component that receives clicks and key presses.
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

public class JHelpButton extends JPanel 
{
 
    private JButton mHelpBtn = null;
    private ImageIcon mIcon = null;
    /**
     * Shown only between press and release; no state icon is kept, so release always returns to
     * mIcon.
     */
    private ImageIcon mClickIcon = null;
    private String mText = null;
    
	// ~ ======================================================================
    // ~ 	Public Methods
    // ~ ======================================================================

    
    public JHelpButton(
    		final String text)
    {
    	this.mText = text;
    	this.buildUI();
    }
    
    
    public void addActionListener(
		ActionListener actionLstnr)
	{
		this.mHelpBtn.addActionListener(actionLstnr);
	}

	
	/**
	 * Key events go to the focused component, which is the inner button, so the listener is
	 * attached there.
	 */
	@Override
	public void addKeyListener(
		KeyListener keyListener)
	{
		this.mHelpBtn.addKeyListener(keyListener);
	}
	
	
	public void setActionCommand(
		final String actCmd)
	{
		this.mHelpBtn.setActionCommand(actCmd);
	}

	
    // ~ ======================================================================
    // ~ 	Private Methods
    // ~ ======================================================================

    
	/**
     * Loads the icons and builds the borderless icon button; the border
     * is shown only while the button has focus.
     */
    private void buildUI()
    {
    	ClassLoader cl = ClassLoader.getSystemClassLoader();
    	this.mIcon = new ImageIcon(cl.getSystemResource("resources/images/Help.png"));
    	this.mClickIcon = new ImageIcon(cl.getSystemResource("resources/images/HelpClick.png"));
    	
    	this.mHelpBtn = new JButton(this.mIcon);
    	// A zero margin keeps the button close to the size of its icon.
    	this.mHelpBtn.setMargin(new Insets(0, 0, 0, 0));
    	this.mHelpBtn.setBorderPainted(false);
    	this.mHelpBtn.setToolTipText(this.mText);
    	this.mHelpBtn.getAccessibleContext().setAccessibleName("Help");
    	this.mHelpBtn.addFocusListener(new FocusListener()
    	{
			public void focusGained(FocusEvent e) { mHelpBtn.setBorderPainted(true); }
			public void focusLost(FocusEvent e) { mHelpBtn.setBorderPainted(false); }
		});
    	this.mHelpBtn.addMouseListener(new MouseListener()
    	{
			public void mouseClicked(MouseEvent e) {}
			// Hovering leaves the icon unchanged, unlike the connection button.
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {} 
			public void mousePressed(MouseEvent e) { mHelpBtn.setIcon(mClickIcon); } 
			// Release restores the normal icon even if the pointer left the button while it was
			// pressed.
			public void mouseReleased(MouseEvent e) { mHelpBtn.setIcon(mIcon); }
		});
    	
    	this.add(this.mHelpBtn);
    }
	// E N D   buildUI
    
}
// E N D   C L A S S
