/*
 * Asks the user on the console to pick a client certificate and reports the pick, or a failure, to
 * the listener. The constructor runs buildUI at once, so it blocks until the user chooses. The
 * names come either from the system certificates carried in the IPC message (cert type 2) or from
 * the local key repository. The same type check is repeated after the choice, so the index is
 * applied to the list it was built from.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.connect.net.messages.IPC_ClientCert_Msg;
import com.dalvivik.connect.net.messages.common.IpcSystemClientCertItem;
import com.dalvivik.connect.ui.ClientCertListener;
import com.dalvivik.connect.util.BuiltinClientCertItem;
import com.dalvivik.connect.util.KeyChain;
import com.dalvivik.nixconnect.i18n.I18NResourceManager;

import java.util.ArrayList;

public class ClientCertConsole
{
	// constants
	public static final String TAG = "ClientCertConsole";

	// Instance Vars
	private I18NResourceManager mI18NMgr = null;
	private ClientCertListener mListener = null;
	private IPC_ClientCert_Msg mClientCertMsg = null;
	/**
	 * Filled only on the repository path; the display names in mCertListModel share its indexes.
	 */
	private ArrayList<BuiltinClientCertItem> mClientCertList = null;
	private ArrayList<String> mCertListModel = null;

	public ClientCertConsole(ClientCertListener listener, IPC_ClientCert_Msg ipcMsg, boolean isEpc)
	{
		mI18NMgr = I18NResourceManager.getInstance();
		mListener = listener;
		mClientCertMsg = ipcMsg;

		buildUI(isEpc);
	}

	private void buildUI(boolean isEpc)
	{
    	CLIUtil.emptyLine();

		mCertListModel = new ArrayList<String>();

		// cert type 2: certificates supplied by the system in the message
		if ((mClientCertMsg != null) && (mClientCertMsg.getCertType() == 2))
		{
			IpcSystemClientCertItem[] certArr = mClientCertMsg.getSystemClientCertList();
			if (certArr != null)
			{
				for (int i = 0; i < certArr.length; i++)
	    		{
					mCertListModel.add(certArr[i].getName());
				}
			}
		}
		else
		{
			// Any other cert type, or a null message, lists the local repository instead.
			updateClientCertificateList();
		}
		
		StringBuffer title = new StringBuffer();
		if (isEpc)
		{
			title.append(mI18NMgr.getString("SELECT_EPC_CERT"));
		}
		else
		{
			title.append(mI18NMgr.getString("SELECT_AUTH_CERT"));
		}
		CLIUtil.displayText(title.toString());
		
		int nOptions = 0;
		for (String cert : mCertListModel)
		{
			nOptions++;
			CLIUtil.displayText(nOptions + "." + cert);
		}

		// Reads until a valid 1-based index is entered: empty input means 1, 0 or null input
		// cancels, and any other value prompts again. With two certificates, "3" or "abc" prints
		// an error and asks again, while "" selects the first.
		int choice = -1;
		do
		{
			String option = CLIUtil.readInput("Enter your choice (0 to cancel) [1]:");
			if (option == null) break;
			try
			{
				choice = Integer.parseInt(option);
			}
			catch (Exception ex)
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

		// After a cancel, choice lies outside 1..nOptions, so this test tells a selection from a
		// cancel. With an empty list no number is valid, so only 0 or null input leaves the loop.
		if (choice >= 1 && choice <= nOptions)
		{
			if ((mClientCertMsg != null) && (mClientCertMsg.getCertType() == 2))
			{
				mListener.notifyOnCertificateAlias(mClientCertMsg.getSystemClientCertList()[choice-1].getName(), false);
			}
			else
			{
				mListener.notifyOnCertificateAlias(mClientCertList.get(choice-1).getAlias(), false);
			}
		}
		else
		{
			// Reached on 0 or null input.
			mListener.notifyOnClientCertFailed(false);
		}
	}

	private void updateClientCertificateList()
	{
		// Cleared first so the display list matches mClientCertList index for index.
		mCertListModel.clear();
		mClientCertList = KeyChain.getCertListFromRepository();
		for (int i = 0; i < mClientCertList.size(); i++)
		{
            mCertListModel.add(mClientCertList.get(i).getName());
		}
	}
}
