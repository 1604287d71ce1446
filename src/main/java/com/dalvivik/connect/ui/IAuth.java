/*
 * Shows a login prompt, presets and reads the user name, reads the password, reports cancellation.
 */
package com.dalvivik.connect.ui;

public interface IAuth {
	public void showDialog(boolean modal);
	public void setUserName(String username);
	public String getUserName();
	public String getPassword();
	public boolean isCanceled();
}
