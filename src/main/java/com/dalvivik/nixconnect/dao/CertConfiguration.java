package com.dalvivik.nixconnect.dao;

/**
 * Plain holder linking a certificate alias and key to a VPN profile by its ID. A value of -1 for
 * the ID or the type means it has not been set.
 */
public class CertConfiguration {

	private int mVpnID = -1;

	private String mKey = null;

	/*
	 * Certificate Alias
	 */
	private String mAlias = null;

	private boolean mEpc = false;

	/*
	 * Certificate Type 
	 */
	private int mCertType = -1;
	
	public int getVpnID() {
		return mVpnID;
	}

	public void setVpnID(int vpnID) {
		this.mVpnID = vpnID;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return mKey;
	}

	/**
	 * @param key the key to set
	 */
	public void setKey(String key) {
		this.mKey = key;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return mAlias;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.mAlias = alias;
	}

	/**
	 * @return the epc
	 */
	public boolean isEpc() {
		return mEpc;
	}

	/**
	 * @param epc the epc to set
	 */
	public void setEpc(boolean epc) {
		this.mEpc = epc;
	}

	public int getCertType() {
		return mCertType;
	}

	public void setCertType(int certType) {
		this.mCertType = certType;
	}
}
