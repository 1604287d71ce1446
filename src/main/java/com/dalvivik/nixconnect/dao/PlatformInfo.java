/*
 * Lazily created singleton that records JVM, OS and user system properties once, when it is
 * constructed. It also checks for 64-bit x86 by running uname -m through /bin/bash. The getters
 * return this stored snapshot, so property changes made later are not seen. isX64 returns the
 * stored architecture result, while isOS_64bit runs the command again on every call.
 */
package com.dalvivik.nixconnect.dao;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PlatformInfo {

	private static PlatformInfo mInstance = null;
	
	private String mVMVersion = null;
	private String mVMVendor = null;
	private String mJavaHome = null;
	private String mVMClassPath = null;
	private String mVMLibPath = null;
	private String mVMTmpDirectory = null;
	private String mOSName = null;
	private String mOSArch = null;
	private String mOSVersion = null;
	private String mCurrentUserName = null;
	private String mUserHome = null;
	private boolean mIsOS_64bit = false;
	
	
	
	private PlatformInfo() {
		create();
	}
	
	public static PlatformInfo getInstance() {
		if (mInstance == null) {
			mInstance = new PlatformInfo();
		}
		
		return mInstance;
	}
	
	private void create() {
		mVMVersion 		= System.getProperty("java.version");
		mVMVendor   	= System.getProperty("java.vendor");
		mJavaHome   	= System.getProperty("java.home");
		mVMClassPath 	= System.getProperty("java.class.path");
		mVMLibPath 		= System.getProperty("java.library.path");
		mVMTmpDirectory = System.getProperty("java.io.tmpdir");
		mOSName 		= System.getProperty("os.name");
		mOSArch 		= System.getProperty("os.arch");
		mOSVersion 		= System.getProperty("os.version");
		mCurrentUserName = System.getProperty("user.name");
		mUserHome 		= System.getProperty("user.home");
		// Must run after mOSArch is assigned, because isOS_64bit falls back to that field when the
		// command gives no output.
		mIsOS_64bit		= isOS_64bit();
	}
	
	public boolean isOS_64bit() {
		String[] cmd = { "/bin/bash", "-c", "uname -m" }; //Running "uname -m" on bash to get OS architecture
	    final String charsetName = "UTF-8";
	    
	    try 
	    {
	    	Process process = Runtime.getRuntime().exec(cmd);
		    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), charsetName));
		    String line = null;
		    
		    // Only the first output line is checked, and only x86_64 or amd64 count as 64-bit. Any
		    // other architecture name returns false.
		    if((line = reader.readLine()) != null)
		    {
		    	line.trim();
		    	
		    	// x86_64 or amd64 for 64 bit otherwise 32 bit OS
		    	if(line.equals("x86_64") || line.equals("amd64")) {
		    		return true;
		    	}
		    }
		    else //If /bin/bash gives no output, check java's os.arch property for x64 architecture
		    {
		    	if(mOSArch != null && (mOSArch.equals("amd64") || mOSArch.equals("x86_64"))) {
		    		return true;
		    	}
		    }
		    
		    reader.close();
	        process.destroy();
	                    
	    } catch (Exception ex) {
	    	// If /bin/bash cannot be started or its output cannot be read, the stack trace is
	    	// printed and the method returns false.
	    	ex.printStackTrace();
	    }
		
	    return false;
	}

	public String getVMVersion() {
		return mVMVersion;
	}

	public String getVMVendor() {
		return mVMVendor;
	}

	public String getJavaHome() {
		return mJavaHome;
	}

	public String getVMClasspath() {
		return mVMClassPath;
	}

	public String getVMLibpath() {
		return mVMLibPath;
	}

	public String getVMTmpDirectory() {
		return mVMTmpDirectory;
	}

	public String getOSName() {
		return mOSName;
	}

	public String getOSArch() {
		return mOSArch;
	}

	public String getOSVersion() {
		return mOSVersion;
	}
	
	public String getCurrentUser() {
		return mCurrentUserName;
	}
	
	public String getUserHome() {
		return mUserHome;
	}
	
	public boolean isX64() {
		return mIsOS_64bit;
	}
}
