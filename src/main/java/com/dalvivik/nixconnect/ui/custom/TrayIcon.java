/*
 * Wraps java.awt.TrayIcon through reflection, so callers can build and configure a tray icon
 * without a compile-time reference to that class. The static block loads the class once, and the
 * constructor builds the real icon and keeps it in a per-object field. Every setter looks up the
 * matching public method by name and parameter types and invokes it on that object. Failures are
 * printed and swallowed. SystemTray reads getTrayIconClass and getTrayIconInstance to pass the
 * real icon to the tray's add and remove.
 */
package com.dalvivik.nixconnect.ui.custom;

import java.awt.Image;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class TrayIcon 
{
	private static Class mTrayIconCls = null;
	/**
	 * Stays null when the class is absent or construction throws.
	 */
	private Object mTrayIconInstance = null;
	
	static
	{
		try 
		{
	    	mTrayIconCls = Class.forName("java.awt.TrayIcon");		
	    }
	    catch (ClassNotFoundException classNFE)
	    {
	    	mTrayIconCls = null;
	    }
	    catch (Exception ex)
	    {
	    	mTrayIconCls = null;
	    }
	}
	
	/**
	 * Null when java.awt.TrayIcon could not be loaded.
	 */
	public static Class getTrayIconClass()
	{
		return mTrayIconCls;
	}
	
	public Object getTrayIconInstance()
	{
		return mTrayIconInstance;
	}
	
	public TrayIcon(Image img, String tooltip, PopupMenu popmenu)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	// Needs an exact match on the three parameter types; a missing constructor raises
	        	// NoSuchMethodException, which is caught below.
	        	Constructor trayIconConstr = mTrayIconCls.getConstructor(new Class[] { Image.class, String.class, PopupMenu.class } );
			    mTrayIconInstance = trayIconConstr.newInstance(new Object[] { img, tooltip, popmenu } );
			}
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }
		}
	}
	
	public void setActionCommand(String actCmd)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	Method method = mTrayIconCls.getMethod("setActionCommand", new Class[] { String.class } );
	        	if (method != null)
	        		method.invoke(mTrayIconInstance, new Object[]{ actCmd } );
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}
	}

	public void addActionListener(ActionListener actListnr)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	Method method = mTrayIconCls.getMethod("addActionListener", new Class[] { ActionListener.class } );
	        	if (method != null)
	        		method.invoke(mTrayIconInstance, new Object[]{ actListnr } );
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}
	}
	
	public void setImage(Image img)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	Method method = mTrayIconCls.getMethod("setImage", new Class[] { Image.class } );
	        	if (method != null)
	        		method.invoke(mTrayIconInstance, new Object[]{ img } );
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}
	}
	
	public void setImageAutoSize(boolean autosize)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	// The primitive boolean.class is needed to match the signature, and invoke unboxes
	        	// the autoboxed argument.
	        	Method method = mTrayIconCls.getMethod("setImageAutoSize", new Class[] { boolean.class } );
	        	if (method != null)
	        		method.invoke(mTrayIconInstance, new Object[]{ autosize } );
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}
	}
	
	public void setToolTip(String tip)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	Method method = mTrayIconCls.getMethod("setToolTip", new Class[] { String.class } );
	        	if (method != null)
	        		method.invoke(mTrayIconInstance, new Object[]{ tip } );
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}
	}
	
	/*
	 * Maps MessageType onto java.awt.TrayIcon.MessageType by constant order
	 * and calls java.awt.TrayIcon.displayMessage via reflection.
	 */
	public void displayMessage(String title, String mesg, MessageType type)
	{
		if (mTrayIconCls != null)
		{
	        try
	        {
	        	// A nested enum class is loaded by its binary name, with a dollar sign between the
	        	// outer and inner names.
	        	Class trayIconMessageTypeCls = Class.forName("java.awt.TrayIcon$MessageType");
	        	if (trayIconMessageTypeCls != null)
	        	{
		        	Method method = mTrayIconCls.getMethod("displayMessage", new Class[] { String.class, String.class, trayIconMessageTypeCls } );
		        	if (method != null)
		        	{
		        		// getEnumConstants returns constants in declaration order, so WARNING
		        		// picks index 1, the second declared AWT constant.
		        		Object[] enumValues = trayIconMessageTypeCls.getEnumConstants();
		        		Object selMesgType = null;
		        		if (type == MessageType.ERROR)
		        			selMesgType = enumValues[0];
		        		else if (type == MessageType.WARNING)
		        			selMesgType = enumValues[1];
		        		else if (type == MessageType.INFO)
		        			selMesgType = enumValues[2];
		        		else if (type == MessageType.NONE)
		        			selMesgType = enumValues[3];		        		
		        		
		        		// A null type matches no branch and passes null as the message type.
		        		method.invoke(mTrayIconInstance, new Object[]{ title, mesg, selMesgType } );
		        	}
	        	}
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        }			
		}		
	}
	
    /**
     * The wrapper compares these by identity, not by ordinal, so their order here does not affect
     * the mapping.
     */
    public enum MessageType 
    {
        ERROR, WARNING, INFO, NONE
    }
}
