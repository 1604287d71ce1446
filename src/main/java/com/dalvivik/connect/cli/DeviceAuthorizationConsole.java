/*
 * Shows the device authorization privacy notice on the console and reports accept or decline to
 * the service manager. The constructor runs buildUI immediately. buildUI prints the title, the
 * warning text and, when requested, a note that the warning changed, then reads a numbered choice.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.nixconnect.i18n.XmlResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;

/**
 * DeviceAuthorizationConsole - Console based ui for Device authorization feature
 */
public class DeviceAuthorizationConsole
{
	public static final String TAG = "DeviceAuthorizationConsole";

	private XmlResourceManager mI18nMgr = null;
	private AvVpnServiceManager mVpnManager = null;		
	private String mDataPrivacyWarning = null;
	/**
	 * When true, an extra line marked (i) says the privacy warning has changed.
	 */
	private boolean mShowBalloonTip = false;

	public DeviceAuthorizationConsole(AvVpnServiceManager vpnManager, String dataPrivacyWarning, boolean showBalloonTip)
	{
		mI18nMgr = XmlResourceManager.getInstance();

		mVpnManager = vpnManager;
		mDataPrivacyWarning = dataPrivacyWarning;
		mShowBalloonTip = showBalloonTip;
		
		buildUI();
	}

	private void buildUI()
	{
    	CLIUtil.emptyLine();
    	CLIUtil.displayText(mI18nMgr.getString("pda_title"));
    	CLIUtil.emptyLine();

    	CLIUtil.displayText(mDataPrivacyWarning);
    	CLIUtil.emptyLine();
    	if (mShowBalloonTip) {
    		CLIUtil.displayText("(i) " + mI18nMgr.getString("dpw_changed"));
    		CLIUtil.emptyLine();
    	}

    	int nOptions = 0;
    	CLIUtil.displayText((++nOptions) + "." + mI18nMgr.getString("common_accept"));
    	CLIUtil.displayText((++nOptions) + "." + mI18nMgr.getString("common_decline"));

		// Loops until 1 or 2 is entered, with empty input counting as 1 (accept). There is no 0 to
		// cancel here, so 0 prompts again; only null input leaves the loop early.
		int choice = -1;
		do
		{
			String option = CLIUtil.readInput("Enter your choice [1]:");
			if (option == null) break;
			try
			{
				choice = Integer.parseInt(option);
			}
			catch (Exception ex)
			{
				choice = option.isEmpty() ? 1 : -1;
			}

			if (choice < 1 || choice > nOptions)
			{
				CLIUtil.showErrorDialog("Invalid input, please try again.");
				CLIUtil.sleep(200);
			}
		} while (choice < 1 || choice > nOptions);	

		// Only choice 1 accepts; null input ends the loop with choice still invalid, which is
		// reported as a decline.
		if (choice == 1) 
		{
			mVpnManager.notifyOnDeviceAuthorization(true);
		}
		else
		{
			mVpnManager.notifyOnDeviceAuthorization(false);
		} 
	}
}
