/*
 * Reaches the AWT system tray only through reflection, so the class works even when
 * java.awt.SystemTray cannot be loaded. The static block resolves the class once, and isSupported
 * and getSystemTray invoke its static methods. getSystemTray stores the tray object in a static
 * field that add and remove then invoke on, so getSystemTray must run before either. Tray icons
 * are passed as the reflective objects that TrayIcon wraps.
 */
package com.dalvivik.nixconnect.ui.custom;

import java.lang.reflect.Method;

public class SystemTray 
{
	private static boolean mIsSupported = false;
	/**
	 * Shared by every wrapper returned from getSystemTray; each call overwrites it.
	 */
	private static Object mSystemTrayInstance = null;
	private static Class mSystemTrayCls = null;
	
	static
	{
		try 
		{
	    	mSystemTrayCls = Class.forName("java.awt.SystemTray");		
	    }
	    catch (ClassNotFoundException classNFE)
	    {
	    	mSystemTrayCls = null;
	    }
	    catch (Exception ex)
	    {
	    	mSystemTrayCls = null;
	    }
	}

	private SystemTray()
	{
		
	}
	
	public static boolean isSupported()
	{
		if (mSystemTrayCls == null)
			return false;
		
	    try
	    {
	    	Method method = mSystemTrayCls.getMethod("isSupported", new Class[] {});
	    	if (method != null)
	    	{
	    		Object obj = method.invoke(null, new Object[] {});
	    		// A null result also falls through to the instanceof test below, which yields
	    		// false for it.
	    		if (obj == null)
	    			mIsSupported = false;
	    		
	    		if (obj instanceof Boolean)
	    			mIsSupported = (Boolean)obj;
	    		
	    		else
	    		    mIsSupported = false;
	    	}
	    }
	    catch (Exception ex)
	    {
	    	mIsSupported = false;
	    }
		
		return mIsSupported;
	}
	
	public static SystemTray getSystemTray()
	{
		if (mSystemTrayCls == null)
			return null;
		
	    try
	    {
	    	Method method = mSystemTrayCls.getMethod("getSystemTray", new Class[] {});
	    	if (method != null)
	    	{
	    		Object obj = method.invoke(null, new Object[] {});
	    		if (obj == null)
	    			mSystemTrayInstance = null;
	    		
	    		else
	    		    mSystemTrayInstance = obj;
	    	}
	    }
	    catch (Exception ex)
	    {
	    	mSystemTrayInstance = null;
	    }		
		
		// A wrapper is returned even when the lookup failed, in which case the stored tray is
		// null.
		return new SystemTray();
	}
	
	/**
	 * Unlike remove, reflective failures here propagate to the caller instead of being printed.
	 */
	public void add(TrayIcon trayIcon) throws Exception
	{
		if (trayIcon != null)
		{
			Class trayIconCls = TrayIcon.getTrayIconClass();
			Method method = mSystemTrayCls.getMethod("add", new Class[]{ trayIconCls } );
			if (method != null)
				method.invoke(mSystemTrayInstance, new Object[]{ trayIcon.getTrayIconInstance() } );
				
		}
	}
	
	public void remove(TrayIcon trayIcon)
	{
		if (trayIcon != null)
		{
		    try
		    {
				Class trayIconCls = TrayIcon.getTrayIconClass();
				Method method = mSystemTrayCls.getMethod("remove", new Class[]{ trayIconCls } );
				if (method != null)
					method.invoke(mSystemTrayInstance, new Object[]{ trayIcon.getTrayIconInstance() } );
		    }
		    catch (Exception ex)
		    {
		    	ex.printStackTrace();
		    }
		}
	}
}
