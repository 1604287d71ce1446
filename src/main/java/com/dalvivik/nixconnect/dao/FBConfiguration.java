/*
 * Holds one fallback setup as three mutable strings: the primary server, the fallback server and
 * the login group. None of them is checked, and each stays null until the constructor or its
 * setter assigns it.
 */
package com.dalvivik.nixconnect.dao;

public class FBConfiguration {
	private String mPrimaryServer = null;
	private String mFallbackServer = null;
	private String mLoginGroup = null;

	/**
	 * Leaves all three fields null, so FallbackTable.getFbConfig can fill them one by one through
	 * the setters.
	 */
	public FBConfiguration() {

	}

	public FBConfiguration(String primaryServer, String fallbackServer,
			String loginGroup) {
		this.mPrimaryServer = primaryServer;
		this.mFallbackServer = fallbackServer;
		this.mLoginGroup = loginGroup;
	}

	
	public String getPrimaryServer() {
		return this.mPrimaryServer;
	}

	public void setPrimaryServer(String primaryServer) {
		this.mPrimaryServer = primaryServer;
	}

	public String getFallbackServer() {
		return this.mFallbackServer;
	}

	public void setFallbackServer(String fallbackServer) {
		this.mFallbackServer = fallbackServer;
	}

	public String getLoginGroup() {
		return this.mLoginGroup;
	}

	public void setLoginGroup(String loginGroup) {
		this.mLoginGroup = loginGroup;
	}
}
