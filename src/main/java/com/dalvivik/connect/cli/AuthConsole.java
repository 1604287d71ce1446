/*
 * Collects a username and password from the console as soon as it is constructed, showing a proxy
 * or a normal login prompt first. The IAuth getters then return what was typed; the dialog and
 * username-setting methods do nothing, and cancel is never reported.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.ui.IAuth;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;

public class AuthConsole implements IAuth
{
	private I18NResourceManager mI18nMgr = null;

	private String mUsername = null;
	private char[] mPassword = null;

	public AuthConsole(boolean isProxy)
	{
		mI18nMgr = I18NResourceManager.getInstance();
		// Prompting happens here, so creating the object blocks until both entries are read.
		buildUI(isProxy);
	}

	private void buildUI(boolean isProxy)
	{
		CLIUtil.emptyLine();
		StringBuffer message = new StringBuffer();
		if (isProxy) {
			message.append(mI18nMgr.getString("ProxyAuthDialog.TITLE.Text"));
		} else {
			message.append(mI18nMgr.getString("AuthDialog.LABEL.MESSAGE.Text"));
		}
		CLIUtil.displayText(message.toString());
		mUsername = CLIUtil.readInput(mI18nMgr.getString("Common.USERNAME"));
		mPassword = CLIUtil.readPassword(mI18nMgr.getString("Common.PASSWORD"));
	}

	@Override
	public void showDialog(boolean isProxy)
	{

	}

	@Override
	public void setUserName(String user)
	{

	}

	@Override
	public boolean isCanceled()
	{
		return false;
	}

	@Override
	public String getUserName()
	{
		return mUsername;
	}

	@Override
	public String getPassword()
	{
		return new String(mPassword);
	}
}
