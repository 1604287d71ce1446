package com.dalvivik.nixconnect.ui.mac;

import java.awt.Window;
import java.lang.reflect.Method;

/*
 * This class is used by reflection to load and unload the OSXAppReOpenAdapter. This will
 * allow the library to be compiled on platforms other than OSX.
 */
public class OSXWrapper {
	
	private static final String ADAPTER_NAME = "com.dalvivik.nixconnect.ui.mac.OSXAppReOpenAdapter";
	
	/**
	 * Returns false instead of throwing when any reflective step fails, such as when the adapter
	 * classes cannot be loaded.
	 */
	public static boolean load(Window window) {
        // Register the reopen adapter with the given window as its target
        boolean success = false;
        try
        {
        	OSXWrapper.doRegister(ADAPTER_NAME, window);
        	success = true;
        }
        catch( Exception e )
        {
        	success = false;
        }
        
        return success;
	}
	
	
	/**
	 * Clears the target window; it also builds and registers another handler, which adds the same
	 * adapter as a listener again.
	 */
	public static boolean unload() {
        // Register the reopen adapter again without a target window
        boolean success = false;
        try
        {
        	OSXWrapper.doRegister(ADAPTER_NAME, null);
        	success = true;
        }
        catch( Exception e )
        {
        	success = false;
        }
        
        return success;
	}
	
	
	private static void doRegister(
		final String adapterName, 
		Window window) throws Exception 
	{
		Class osxAdapterClass = null;
		Method getInstMethod = null;
		Object osxAdapterObj = null;
		Class[] classParams = null;
		Object[] objParams = null;
		
		// Classes are looked up by name so this file has no compile-time reference to the Apple
		// classes.
		osxAdapterClass = Class.forName(adapterName);
		getInstMethod = osxAdapterClass.getMethod("getInstance", (Class[]) null);
		osxAdapterObj = getInstMethod.invoke((Object) null, (Object[]) null);
		classParams = new Class[] { Window.class };
		objParams = new Object[] { window };
		// The target must be set on the singleton before the handler is created, so the registered
		// adapter already points at the window.
		osxAdapterClass.getMethod("setTargetWindow", classParams).invoke(osxAdapterObj, objParams);
		
		// Create the OSXHandler object instance, which registers the adapter as an
		// application listener.
		Class osxHandlerClass = Class.forName("com.dalvivik.nixconnect.ui.mac.OSXHandler");
		classParams = new Class[] {Object.class};
		objParams = new Object[] {osxAdapterObj};
		// The constructor takes Object, which is why the parameter type here is Object rather than
		// the adapter type.
		osxHandlerClass.getConstructor(classParams).newInstance(objParams);
	}

}
