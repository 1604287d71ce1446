/*
 * Prompts on the console for the key store password as soon as it is constructed, then serves the
 * answer through the IKeyStorePassword getters. Only the reply "Yes", in any case, sets the
 * remember flag; "y", empty input or null leave it false. showDialog does nothing because all
 * input happens in the constructor, and the dialog never reports a cancel.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.ui.IKeyStorePassword;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;

public class KeyStorePasswordConsole implements IKeyStorePassword
{
	private I18NResourceManager mI18NMgr = null;
	private char[] mValue = null;
	private boolean mRemPwd = false;

	public KeyStorePasswordConsole()
	{
		mI18NMgr = I18NResourceManager.getInstance();
		buildUI();
	}

	private void buildUI()
	{
    	CLIUtil.emptyLine();
    	CLIUtil.displayText(mI18NMgr.getString("PropertiesPanel.TAB.CERTS.Text"));
    	CLIUtil.displayText(mI18NMgr.getString("KEYSTORE_ACCESS_PROMPT_PWD"));
    	
		mValue = CLIUtil.readPassword(mI18NMgr.getString("Common.PASSWORD"));    	
		
		String option = CLIUtil.readInput("Do you want to remember this password (Yes/No)? [No]:");
		if (option != null)
		{
			if (option.equalsIgnoreCase("Yes"))
			{
				mRemPwd = true;
			}
		}
	}

	@Override
	public void showDialog(boolean noConfirmPassword)
	{
		// Implemented for Interface Only
	}
	
	@Override
	public char[] getResult()
	{
		// Returns the array read by CLIUtil.readPassword itself, so the caller shares it with this
		// object.
		return mValue;
	}

	@Override
	public boolean isRememberPassword()
	{
		return mRemPwd;
	}

	@Override
	public boolean isDlgCanceled()
	{
		return false;
	}
}
