/*
 * Carries one connection's proxy settings as plain strings. It holds a byte type code, host and
 * port pairs for SSL, HTTP, FTP and SOCKS, a no-proxy list and an auto-configuration URL. Nothing
 * in the class ties the type code to which fields are filled, and no field is checked or parsed.
 */
package com.dalvivik.nixconnect.dao;

public class ProxyInfo {

	/**
	 * The four codes run from 1 to 4; AUTO_DETECT_PROXY_CONNECTION has no fields of its own in
	 * this class.
	 */
	public final static byte MANUAL_DETECT_PROXY_CONNECTION = 1;

	public final static byte AUTO_CNFG_PROXY_CONNECTION = 2;
	
	public final static byte DIRECT_CONNECTION = 3;
	
	public final static byte AUTO_DETECT_PROXY_CONNECTION = 4;

	/*
	 * 1 -- Manually Detect Proxy Connectons
	 * 2 -- Automatic Configuration Proxy Connection
	 */
	private byte mConnectionType = 3;
	
	/*
	 * Manually Detect Proxy Connection
	 */
	
	private String mSSLProxyHost = null;
	
	/**
	 * Ports are kept as given text, so any conversion to a number, and handling of null or
	 * non-numeric values, happens outside this class.
	 */
	private String mSSLProxyPort = null;
	
	private String mHTTPProxyHost = null;
	
	private String mHTTPProxyPort = null;
	
	private String mFTPProxyHost = null;
	
	private String mFTPProxyPort = null;
	
	
	private String mSOCKSProxyHost = null;
	
	private String mSOCKSProxyPort = null;
	
	/**
	 * The no-proxy list is one string, stored without being split or checked.
	 */
	private String mNoProxyHostList = null;
	
	/*
	 * Automatic Configuration Proxy Connection 
	 */
	private String mAutoCnfgProxyURL = null;
	
	/**
	 * Leaves the type at its default of 3, DIRECT_CONNECTION, with every host, port, list and URL
	 * field null.
	 */
	public ProxyInfo() {

	}

	/**
	 * Accepts any byte without checking it against the four defined codes.
	 */
	public ProxyInfo(byte connectionType) {
		this.mConnectionType = connectionType;
	}

	public void setConnectionType(byte mConnectionType) {
		this.mConnectionType = mConnectionType;
	}

	public byte getConnectionType() {
		return mConnectionType;
	}

	public void setSSLProxyHost(String mSSLProxyHost) {
		this.mSSLProxyHost = mSSLProxyHost;
	}

	public void setSSLProxyPort(String mSSLProxyPort) {
		this.mSSLProxyPort = mSSLProxyPort;
	}
	
	public String getSSLProxyHost(){
		return mSSLProxyHost;
	}
	
	public String getSSLProxyPort(){
		return mSSLProxyPort;
	}

	public void setHTTPProxyHost(String mHTTPProxyHost) {
		this.mHTTPProxyHost = mHTTPProxyHost;
	}

	public void setHTTPProxyPort(String mHTTPProxyPort) {
		this.mHTTPProxyPort = mHTTPProxyPort;
	}

	public String getHTTPProxyHost(){
		return mHTTPProxyHost;
	}
	
	public String getHTTPProxyPort(){
		return mHTTPProxyPort;
	}
	
	public void setFTPProxyHost(String mFTPProxyHost) {
		this.mFTPProxyHost = mFTPProxyHost;
	}

	public void setFTPProxyPort(String mFTPProxyPort) {
		this.mFTPProxyPort = mFTPProxyPort;
	}
	
	public String getFTPProxyHost(){
		return mFTPProxyHost;
	}
	
	public String getFTPProxyPort(){
		return mFTPProxyPort;
	}

	public void setSOCKSProxyHost(String mSOCKSProxyHost) {
		this.mSOCKSProxyHost = mSOCKSProxyHost;
	}
	
	public void setSOCKSProxyPort(String mSOCKSProxyPort) {
		this.mSOCKSProxyPort = mSOCKSProxyPort;
	}

	public String getSOCKSProxyHost(){
		return mSOCKSProxyHost;
	}
	
	public String getSOCKSProxyPort(){
		return mSOCKSProxyPort;
	}
	
	public void setNoProxyList(String mNoProxyHostList) {
		this.mNoProxyHostList = mNoProxyHostList;
	}
	
	public String getNoProxyList(){
		return mNoProxyHostList;
	}
	
	public void setAutoCnfgProxyURL(String mAutoCnfgProxyURL) {
		this.mAutoCnfgProxyURL = mAutoCnfgProxyURL;
	}
	
	public String getAutoCnfgProxyURL(){
		return mAutoCnfgProxyURL;
	}

}
