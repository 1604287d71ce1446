/*
 * Immutable holder of a profile's two username and password pairs; every field is final and set
 * once in the constructor.
 */
package com.dalvivik.nixconnect.dao;

import java.io.Serializable;

/**
 * Credentials of one profile, kept in the helper's key chain.
 */
public class AuthItem implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable across compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private final String username;
	private final String password;
	private final String username2;
	private final String password2;

	public AuthItem(String username, String password, String username2, String password2) {
		this.username = username;
		this.password = password;
		this.username2 = username2;
		this.password2 = password2;
	}

	public String getUsername() { return username; }
	public String getPassword() { return password; }
	public String getUsername2() { return username2; }
	public String getPassword2() { return password2; }
}
