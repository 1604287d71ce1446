/*
 * Lets the user pick a login realm on the console and passes its name to the service manager, or
 * stops the session on cancel. The constructor filters the realm list, then buildUI shows the
 * numbered names and reads a choice. For a trailing "Other..." entry, it asks for a realm name
 * typed by hand.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.api.Realm;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * RealmsConsole - CLI based GUI Realms feature
 */
public class RealmsConsole
{
	// constants
	public static final String TAG = "RealmsConsole";
	
	private I18NResourceManager mI18NMgr = null;
	private AvVpnServiceManager mListener = null;
	private ArrayList<String> mRealmList = null;
	private int defaultRealm = 0;
	
	public RealmsConsole(AvVpnServiceManager listener, List<Realm> realmList)
	{
		mI18NMgr = I18NResourceManager.getInstance();
		mListener = listener;
		
		mRealmList = new ArrayList<>();

		boolean hiddenRealm = false;
		
		for (Realm realm : realmList)
		{
			// Device VPN realms are never listed.
			if (!realm.isDeviceVpn())
			{
				// Realms with method 0 or a blank name are not shown by name; any number of them
				// adds a single shared "Other..." entry at the end.
				if (realm.getMethod() == 0 || realm.getName().isBlank())
				{
					hiddenRealm = true; // hide realm if empty name or hidden
				}
				else 
				{
					mRealmList.add(realm.getName());
				}

				if (realm.isDefault())
				{
					defaultRealm = mRealmList.size()-1;
				}
			}
		}
		
		if (hiddenRealm)
			mRealmList.add("Other...");
		
		if (defaultRealm >= mRealmList.size())
			defaultRealm = mRealmList.size()-1;
	
		buildUI();
	}

	private void buildUI()
	{
    	CLIUtil.emptyLine();
    	CLIUtil.displayText(mI18NMgr.getString("PropertiesPanel.GENERALTAB.LABEL.LOGINGROUP.Text") + ":");
    	CLIUtil.emptyLine();

    	int nOptions = 0;
		for (String realm : mRealmList)
		{
			nOptions++;
			CLIUtil.displayText(nOptions + "." + realm);
		}

		// Same input rules as the other menus: empty input means 1, 0 or null cancels, and
		// out-of-range numbers prompt again.
		int choice = -1;
		do
		{
			String option = CLIUtil.readInput("Enter your choice (0 to cancel) [1]:");
			if (option == null) break;
			try
			{
				choice = Integer.parseInt(option);
			}
			catch (NumberFormatException ex)
			{
				choice = option.isEmpty() ? 1 : -1;
			}

			if (choice == 0)
			{
				break;
			}
			else if (choice < 1 || choice > nOptions)
			{
				CLIUtil.showErrorDialog("Invalid input, please try again.");
				CLIUtil.sleep(200);
			}
		} while (choice < 1 || choice > nOptions);	

		if (choice >= 1 && choice <= nOptions)
		{
			String selectedRealm = mRealmList.get(choice - 1);
			// The typed name is passed on as entered, so the user can reach a hidden realm by
			// name.
			if (choice == mRealmList.size() && selectedRealm.equals("Other...") ) {
				selectedRealm = CLIUtil.readInput("Enter Realm name:");
			}
			mListener.notifyOnLoginGroupSelected(selectedRealm);
		}
		else
		{
			// Cancelling the realm choice ends the session rather than continuing without a realm.
			mListener.stopSession();
		}
	}
}
