/*
 * Shows a prompt, then reports the entered characters, a remember flag and cancellation.
 */
package com.dalvivik.connect.ui;

public interface IKeyStorePassword {
	public void showDialog(boolean b);
	public char[] getResult();
	public boolean isRememberPassword();
	public boolean isDlgCanceled();	
}
