/*
 * Wraps one JButton, labelled with an icon-font glyph string, inside a panel, using the text as
 * both tooltip and accessible name. Listener registration, focus requests, action command, enabled
 * state and foreground colour are forwarded to the inner button. The button's border is painted
 * only while it holds focus, and its background changes on hover when enabled.
 */
package com.dalvivik.nixconnect.ui.custom;

import com.dalvivik.nixconnect.ui.util.IconColor;
import com.dalvivik.nixconnect.ui.util.IconFont;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An image button (JButton implementation) supporting Application font icon.
 *
 */
public class JIconButton extends JPanel 
{     
    /**
     * Created once in buildUI during construction; the forwarding methods rely on it being set by
     * then.
     */
    private JButton mBtn   = null;
    private String  mIcon  = null;
    private String  mText  = null;

    /**
     * Class constructor 
     *
     */
    public JIconButton(String icon, String text)
    {
        mIcon = icon;
        mText = text;
        buildUI();
    }

    public void addActionListener(ActionListener actionLstnr)
    {
    	mBtn.addActionListener(actionLstnr);
    }
    
    public void addKeyListener(KeyListener keyListener)
    {
    	mBtn.addKeyListener(keyListener);
    }
    
    /**
     * Sends focus to the inner button, since it is the component that receives keys and fires
     * actions.
     */
    public boolean requestFocusInWindow()
    {
    	return mBtn.requestFocusInWindow();
    }
    
    public void setActionCommand(String actCmd)
    {
        mBtn.setActionCommand(actCmd);
    }
    
    /**
     * The null check matters because the JPanel superclass constructor may call this override
     * before mBtn is assigned.
     */
    public void setEnabled(boolean b)
    {
        if (mBtn != null)
        {
            mBtn.setEnabled(b);
        }
    }

    public void setForeground(Color fg)
    {
        if (mBtn != null)
        {
            mBtn.setForeground(fg);
        }
    }
    
    private void buildUI()
    {
        // The icon string becomes the button's label and is drawn with the icon font set on the
        // next line.
        mBtn = new JButton(mIcon);
        mBtn.setFont(IconFont.DalviVikIconFont16);
        mBtn.setForeground(IconColor.active);
        mBtn.setMargin(new Insets(3, 3, 3, 3));
        mBtn.setBorderPainted(false);
        mBtn.setToolTipText(mText);
        mBtn.getAccessibleContext().setAccessibleName(mText);

        // Hiding the border except on focus leaves keyboard focus as the only time an outline
        // shows.
        mBtn.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                mBtn.setBorderPainted(true);
            }

            public void focusLost(FocusEvent e)
            {
                mBtn.setBorderPainted(false);
            }
        });  

        mBtn.addMouseListener(new MouseListener()
        {
            public void mouseClicked(MouseEvent e)  {}
            public void mousePressed(MouseEvent e)  {}
            public void mouseReleased(MouseEvent e) {}

            public void mouseEntered(MouseEvent e)
            {
                if (mBtn.isEnabled())
                {
                    mBtn.setBackground(Color.LIGHT_GRAY);
                }
            }

            // Restores white rather than the prior background, so any other background set on the
            // button is lost after a hover.
            public void mouseExited(MouseEvent e)
            {
                if (mBtn.isEnabled())
                {
                    mBtn.setBackground(Color.WHITE);
                }
            }
        });

        // Uses the panel's default layout to hold the single button.
        add(mBtn);
    }
}
