/*
 * Runs an interactive command loop on its own thread while a VPN session is active. run prints
 * usage hints, then reads commands without regard to case. These show help, show tunnel status
 * from the shared AppState, request statistics, or, with one of four words, stop the session and
 * end the thread. The statistics request prints nothing itself; the tables appear when
 * onRecieveTunnelStats is called with the lists, each list becoming a titled two-column table.
 */
package com.dalvivik.connect.cli;

import com.dalvivik.nixconnect.Context;
import com.dalvivik.nixconnect.dao.AppState;
import com.dalvivik.nixconnect.dao.TunnelStat;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.ui.AvVpnServiceManager;

import java.util.ArrayList;

public class ConsolePrompt extends Thread
{
	private static final String TAG = "ConsolePrompt";
	private final Logger mLogger = Logger.getInstance();
	
	private static final String CMD_QUESTION = "?";
	private static final String CMD_HELP = "help";
	private static final String CMD_STATUS = "status";
	private static final String CMD_INFO = "info";
	private static final String CMD_EXIT = "exit";
	private static final String CMD_QUIT = "quit";
	private static final String CMD_BYE = "bye";
	private static final String CMD_DISCONNECT = "disconnect";

	private Context mAppContext = null;
	private AppState mAppState = null;
	private AvVpnServiceManager mAvVpnServiceManager = null;

	public ConsolePrompt(final Context context)
	{
		mAppContext = context;
		mAppState = context.getAppState();
		mAvVpnServiceManager = AvVpnServiceManager.getInstance();
	}

	/**
	 * Unrecognised input and null reads are ignored; the loop ends only through a disconnect
	 * command.
	 */
	@Override
	public void run()
	{
		printInfo();
		while (true)
		{
			// Input is compared exactly as readInput returns it, so it must match a command apart
			// from letter case.
			String input = CLIUtil.readInput("CONNECT CMD>");
			if (input != null)
			{
				if (input.equalsIgnoreCase(CMD_QUESTION) || input.equalsIgnoreCase(CMD_HELP))
				{
					showHelp();
				}
				else if (input.equalsIgnoreCase(CMD_STATUS))
				{
					CLIUtil.showStatus(mAppState.getMode(), mAppState.getTunnelStatus(), mAppState.getStatus());
				}
				else if (input.equalsIgnoreCase(CMD_INFO))
				{
					// Only asks the service manager for statistics; the output appears later
					// through onRecieveTunnelStats.
					requestStats();
				}
				else if (input.equalsIgnoreCase(CMD_EXIT) 
						|| input.equalsIgnoreCase(CMD_QUIT)
						|| input.equalsIgnoreCase(CMD_BYE) 
						|| input.equalsIgnoreCase(CMD_DISCONNECT))
				{
					mLogger.logDebug(TAG, "User sent DISCONNECT command");
					// The session is stopped before the break, so leaving the loop always comes
					// with a stop request.
					mAvVpnServiceManager.stopSession();
					break;
				}
			}
			CLIUtil.sleep(200);
		}
	}
	
	private void printInfo()
	{
		CLIUtil.emptyLine();
		CLIUtil.displayText("USE ? FOR HELP");
		CLIUtil.displayText("To send CONNECT to run in background, hit \"Ctrl-Z\", then type \"bg\"");
		CLIUtil.displayText("To get CONNECT back to foreground type \"fg\".");
		CLIUtil.emptyLine();
	}

	private void showHelp()
	{
		System.out.println("Commands");
		System.out.println("?|help\t\t- Show this help");
		System.out.println("status\t\t- Show tunnel status");
		System.out.println("info\t\t- Show tunnel statistics");	
		System.out.println("exit|quit|bye|disconnect - Disconnect tunnel");	
	}

	private void requestStats() {
		mAvVpnServiceManager.requestStats();
	}
	
	/**
	 * Prints each non-null list under a title looked up by key in the application context and
	 * skips null lists. Any exception ends printing silently, so the sections after the failing
	 * one are not shown.
	 */
	public void onRecieveTunnelStats(
			ArrayList<TunnelStat> generalInfoList,
			ArrayList<TunnelStat> sessionInfoList, 
			ArrayList<TunnelStat> networkInfoList, 
			ArrayList<TunnelStat> statsInfoList, 
			ArrayList<TunnelStat> cipherInfoList, 
			ArrayList<TunnelStat> espCipherInfoList)
	{
		try
		{
			if (generalInfoList != null)
			{
				printInfo(mAppContext.getString("generalInfo"), generalInfoList);
			}
	
			if (sessionInfoList != null)
			{
				printInfo(mAppContext.getString("sessionInfo"), sessionInfoList);
			}
	
			if (networkInfoList != null)
			{
				printInfo(mAppContext.getString("networkInfo"), networkInfoList);
			}

			if (statsInfoList != null)
			{
				printInfo(mAppContext.getString("statsInfo"), statsInfoList);
			}

			if (cipherInfoList != null)
			{
				printInfo(mAppContext.getString("cipherInfo"), cipherInfoList);
			}

			if (espCipherInfoList != null)
			{
				printInfo(mAppContext.getString("espCipherInfo"), espCipherInfoList);
			}
		}
		catch (Exception ex)
		{
			// Ignore...
		}
	}

	/**
	 * Prints a 50-dash rule, the title and another rule, then one line per stat with its name and
	 * value each left-aligned in 25 columns. Longer text is not cut and pushes the columns out.
	 */
	private void printInfo(String title, ArrayList<TunnelStat> infoList)
	{
		System.out.println("-".repeat(50));
		System.out.println(title);
		System.out.println("-".repeat(50));
		
		for (TunnelStat stat : infoList)
		{
			System.out.printf("%-25s %-25s\n",stat.getName(),stat.getValue());
		}
	 }
}
