/*
 * Turns a list of command-line tokens into an Options object, and prints the usage text and the
 * version. parseArguments searches the whole list once for each option with indexOf, so token
 * order mostly does not matter: the first occurrence of a flag wins, the long form is looked up
 * before the short form, and among the action flags the last one checked in the method replaces
 * earlier ones. Value options take the token right after the flag, while presence-only options set
 * a boolean. showHelp and showVersion write straight to standard output and never read the parsed
 * options.
 */
package com.dalvivik.nixconnect;

import com.dalvivik.nixconnect.dao.Options;
import com.dalvivik.nixconnect.dao.Options.Action;
import com.dalvivik.nixconnect.logging.Logger;
import com.dalvivik.nixconnect.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no parse state between calls, because each parseArguments call builds a fresh Options, so
 * one instance can parse several lists.
 */
public class CommandLineParser
{
	private static final String TAG = "CommandLineParser";
	
	/**
	 * Taken when the parser is built; parseArguments writes the masked token list and its original
	 * size through it.
	 */
	private final Logger mLogger = Logger.getInstance();
	
	/**
	 * Flags are matched by List.indexOf, which means an exact, case-sensitive match against a
	 * whole token, so "--Help" or "--help=x" is not recognized. PARAM_ names are the long forms,
	 * and SPARAM_ names are short aliases that are tried only when the long form is absent.
	 */
	public static final String PARAM_HELP               = "--help";
	public static final String SPARAM_HELP               = "-h";
	
	public static final String PARAM_VERSION            = "--version";
	public static final String SPARAM_VERSION            = "-v";
	
	public static final String PARAM_MODE               = "--mode"; 
	public static final String SPARAM_MODE               = "-m"; 
	
	/**
	 * The flags from here to PARAM_EXPORTLOGS each select one Action and take no value;
	 * parseArguments decides which one wins when several are given.
	 */
	public static final String PARAM_RESET              = "--reset"; 
	
	public static final String PARAM_ADDPROFILE         = "--addprofile"; 
	public static final String PARAM_EDITPROFILE        = "--editprofile"; 
	public static final String PARAM_DELETEPROFILE      = "--deleteprofile"; 
	public static final String PARAM_LISTPROFILES       = "--listprofiles"; 
	
	public static final String PARAM_CONNECT            = "--connect";
	public static final String PARAM_DISCONNECT         = "--disconnect";
	public static final String PARAM_STATUS             = "--status";
	
	public static final String PARAM_SETLOGLEVEL        = "--setloglevel";
	public static final String PARAM_CLEARLOGS          = "--clearlogs";
	public static final String PARAM_EXPORTLOGS         = "--exportlogs";
	
	/**
	 * From here on, most flags take the following token as their value; PARAM_TOKEN and
	 * PARAM_IGNORECERT are the exceptions and are presence-only.
	 */
	public static final String PARAM_NAME               = "--name";
	public static final String SPARAM_NAME               = "-n";
	
	public static final String PARAM_SERVER             = "--server";
	public static final String SPARAM_SERVER             = "-s";
	
	public static final String PARAM_LOGINGROUP         = "--realm";
	public static final String SPARAM_LOGINGROUP         = "-r";
	
	public static final String PARAM_USERNAME           = "--username";
	public static final String SPARAM_USERNAME           = "-u";
		
	public static final String PARAM_PASSWORD           = "--password";
	public static final String SPARAM_PASSWORD           = "-p";
	
	/**
	 * Domain, username2, password2 and domain2 are each stored as given, and nothing here checks
	 * that they appear together.
	 */
	public static final String PARAM_DOMAIN             = "--domain";/* " [WINDOWS TYPE AUTH PARAM 1] */
	public static final String SPARAM_DOMAIN             = "-d";  /* " [WINDOWS TYPE AUTH PARAM 1] */

	public static final String PARAM_USERNAME2          = "--username2"; /* " [WINDOWS TYPE AUTH PARAM 2] */
	public static final String PARAM_PASSWORD2          = "--password2"; /* " [WINDOWS TYPE AUTH PARAM 2] */
	public static final String PARAM_DOMAIN2            = "--domain2";   /* " [WINDOWS TYPE AUTH PARAM 2] */

	/**
	 * Presence-only: the token after --token is not consumed, so "--token 1234" sets the token
	 * flag and leaves "1234" unused.
	 */
	public static final String PARAM_TOKEN              = "--token";
	
	/* " [Additional Parameters] */
	public static final String PARAM_SESSIONID          = "--teamid";
	public static final String SPARAM_SESSIONID          = "-t";
	
	public static final String PARAM_IGNORECERT         = "--ignore-cert";
	public static final String SPARAM_IGNORECERT         = "-y";

	/* " [Logging Level] */
	public static final String PARAM_LOGLEVEL           = "--loglevel";
	
	/* " [Logging File] */
	public static final String PARAM_LOGFILE            = "--logfile";
	
	/* " [Proxy Configuration] */
	public static final String PARAM_PROXY_MODE         = "--proxy-mode";
	/**
	 * Proxy values are kept as raw strings; the port is not parsed to a number here, so
	 * "--proxy-port abc" is accepted as it stands.
	 */
	public static final String PARAM_PROXY_IP           = "--proxy-ip";
	public static final String PARAM_PROXY_PORT         = "--proxy-port";
	public static final String PARAM_PROXY_URL          = "--proxy-url";
	public static final String PARAM_PROXY_USERNAME     = "--proxy-username";
	public static final String PARAM_PROXY_PASSWORD     = "--proxy-password";
	
	/**
	 * Returns a new Options filled from params; a null or empty list gives an Options with nothing
	 * set. Each option is found on its own with indexOf, so for "--name a --name b" only "a" is
	 * used, and a value flag at the end of the list with nothing after it is ignored. The value is
	 * whatever token follows, even another flag: "--name --server x" sets the name to "--server"
	 * and the server to "x".
	 */
	public Options parseArguments(List<String> params)
	{
		Options mOptions = new Options();
		 
		if(params != null && !params.isEmpty())
		{
			// length comes from the original list and bounds every index + 1 lookup below.
			int length = params.size();
			int index = -1;
			
			/* Hide password values before logging the parameters */
			List<String> maskedParams = new ArrayList<>(params);
			// Works on a copy so the real secret values stay in params for parsing. The bound i +
			// 1 < size keeps set(i + 1) in range, which leaves a secret flag in the last position
			// with no value to hide. The token after any secret flag is replaced whatever it is:
			// "-p -u bob" is logged as "-p, ********, bob".
			for(int i = 0; i + 1 < maskedParams.size(); i++)
			{
				String param = maskedParams.get(i);
				if(PARAM_PASSWORD.equals(param) || SPARAM_PASSWORD.equals(param)
						|| PARAM_PASSWORD2.equals(param) || PARAM_PROXY_PASSWORD.equals(param))
				{
					maskedParams.set(i + 1, "********");
				}
			}
			
			// Only the masked copy is logged, because params itself still holds the plain password
			// values.
			mLogger.logInfo(TAG, "Params: "+maskedParams);
			mLogger.logInfo(TAG, "Params Length: "+length);
			
			/*------------------------------------------------------------
			 * Help 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_HELP);
			// The short alias is searched only when the long form is missing, so when both
			// spellings are given the long form's position is the one used.
			if(index == -1)
			{
				index = params.indexOf(SPARAM_HELP);
			}
			// Help is true if either spelling appears anywhere in the list.
			mOptions.setHelp(index != -1 ? true : false);
			
			/*------------------------------------------------------------
			 * Version
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_VERSION);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_VERSION);
			}
			mOptions.setVersion(index != -1 ? true : false);
			 
			/*------------------------------------------------------------
			 * Mode
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_MODE);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_MODE);
			}
			// Both checks are needed: index != -1 means the flag exists, and index + 1 < length
			// keeps get() from throwing IndexOutOfBoundsException when the flag is the last token.
			// The mode string is stored unchecked, and the caller interprets it.
			if((index != -1) && (index + 1 < length))
			{
				String level = params.get(index + 1);
				mOptions.setMode(level);
			}
			
			/*------------------------------------------------------------
			 * Reset 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_RESET);
			// The action checks run in a fixed order and each match overwrites the previous
			// action, so the last matching flag in this sequence wins regardless of command-line
			// order. For example, "--status --connect" yields Action.Status because Status is
			// checked after Connect. With no action flag at all, setAction is never called.
			if(index != -1)
			{
				mOptions.setAction(Action.Reset);
			}

			/*------------------------------------------------------------
			 * Add Profile
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_ADDPROFILE);
			if(index != -1)
			{
				mOptions.setAction(Action.AddProfile);
			}
			
			/*------------------------------------------------------------
			 * Edit Profile
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_EDITPROFILE);
			if(index != -1)
			{
				mOptions.setAction(Action.EditProfile);
			}
			
			/*------------------------------------------------------------
			 * Delete Profile
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_DELETEPROFILE);
			if(index != -1)
			{
				mOptions.setAction(Action.DeleteProfile);
			}

			/*------------------------------------------------------------
			 * List Profiles
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_LISTPROFILES);
			if(index != -1)
			{
				mOptions.setAction(Action.ListProfiles);
			}
			
			/*------------------------------------------------------------
			 * Connect 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_CONNECT);
			if(index != -1)
			{
				mOptions.setAction(Action.Connect);
			}
			
			/*------------------------------------------------------------
			 * Disconnect
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_DISCONNECT);
			if(index != -1)
			{
				mOptions.setAction(Action.Disconnect);
			}
            
            /*------------------------------------------------------------
             * Status 
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_STATUS);
            if(index != -1)
            {
                mOptions.setAction(Action.Status);
            }
			
			/*------------------------------------------------------------
			 * Set Log Level 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_SETLOGLEVEL);
			if(index != -1)
			{
				mOptions.setAction(Action.SetLogLevel);
			}
			
			/*------------------------------------------------------------
			 * Clear Logs 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_CLEARLOGS);
			if(index != -1)
			{
				mOptions.setAction(Action.ClearLogs);
			}
			
			/*------------------------------------------------------------
			 * Export Logs 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_EXPORTLOGS);
			if(index != -1)
			{
				mOptions.setAction(Action.ExportLogs);
			}
			
			/*------------------------------------------------------------
			 * Profile Name 
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_NAME);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_NAME);
			}
			// Same pattern as mode: long form first, then the short form, and the value is taken
			// only if a token follows.
			if((index != -1) && (index + 1 < length))
			{
				String name = params.get(index + 1);
				mOptions.setName(name);
			}
			
			/*------------------------------------------------------------
			 * Server / Host
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_SERVER);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_SERVER);
			}
			if((index != -1) && (index + 1 < length))
			{
				String server = params.get(index + 1);
				mOptions.setServer(server);
			}
			
			/*------------------------------------------------------------
			 * Realm / Group
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_LOGINGROUP);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_LOGINGROUP);
			}
			if((index != -1) && (index + 1 < length))
			{
				String realm = params.get(index + 1);
				mOptions.setRealm(realm);
			}
			
			/*------------------------------------------------------------
			 * Username
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_USERNAME);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_USERNAME);
			}
			if((index != -1) && (index + 1 < length))
			{
				String username = params.get(index + 1);
				mOptions.setUsername(username);
			}
			
			/*------------------------------------------------------------
			 * Password
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_PASSWORD);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_PASSWORD);
			}
			// The real password is read from params, not from the masked copy.
			if((index != -1) && (index + 1 < length))
			{
				String password = params.get(index + 1);
				mOptions.setPassword(password);
			}
			
			/*------------------------------------------------------------
			 * Domain
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_DOMAIN);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_DOMAIN);
			}
			if((index != -1) && (index + 1 < length))
			{
				String domain = params.get(index + 1);
				mOptions.setDomain(domain);
			}
			
			/*------------------------------------------------------------
			 * Username2
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_USERNAME2);
			// The second-credential options have no short alias, so only the long spelling is
			// searched.
			if((index != -1) && (index + 1 < length))
			{
				String username2 = params.get(index + 1);
				mOptions.setUsername2(username2);
			}
			
			/*------------------------------------------------------------
			 * Password2
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_PASSWORD2);
			if((index != -1) && (index + 1 < length))
			{
				String password2 = params.get(index + 1);
				mOptions.setPassword2(password2);
			}
			
			/*------------------------------------------------------------
			 * Domain2
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_DOMAIN2);
			if((index != -1) && (index + 1 < length))
			{
				String domain2 = params.get(index + 1);
				mOptions.setDomain2(domain2);
			}
			
			/*------------------------------------------------------------
			 * Token
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_TOKEN);
			mOptions.setToken(index != -1 ? true : false);
			
			/*------------------------------------------------------------
			 * TeamId / Session
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_SESSIONID);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_SESSIONID);
			}
			if((index != -1) && (index + 1 < length))
			{
				String teamId = params.get(index + 1);
				mOptions.setTeamId(teamId);
			}
			
			/*------------------------------------------------------------
             * Ignore Certificate
             *------------------------------------------------------------*/
			index = params.indexOf(PARAM_IGNORECERT);
			if(index == -1)
			{
				index = params.indexOf(SPARAM_IGNORECERT);
			}
			// The presence of --ignore-cert or -y sets the flag, and no value is read.
			mOptions.setIgnoreCert(index != -1 ? true : false);
			
			/*------------------------------------------------------------
			 *  Log Level
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_LOGLEVEL);
			if((index != -1) && (index + 1 < length))
			{
				// level starts at 0 and keeps it when parsing fails, so a present but bad value
				// still calls setLogLevel with 0. Byte.parseByte accepts only decimal values from
				// -128 to 127: "4" gives 4, while "debug" and "300" both throw
				// NumberFormatException and give 0.
				byte level = 0;
				
				try	{
					level = Byte.parseByte(params.get(index + 1));
				} catch(NumberFormatException e)
				{
				}
				
				// Reached only when the flag has a following token; without the flag, whatever the
				// Options constructor set is left as it is.
				mOptions.setLogLevel(level);
			}
			
			/*------------------------------------------------------------
			 * Log File
			 *------------------------------------------------------------*/
			index = params.indexOf(PARAM_LOGFILE);
			// The path is stored as given, and no file check happens here.
			if((index != -1) && (index + 1 < length))
			{
				String file = params.get(index + 1);
				mOptions.setLogFile(file);
			}

            /*------------------------------------------------------------
             * Proxy Mode 
             *------------------------------------------------------------*/     
            index = params.indexOf(PARAM_PROXY_MODE);
            if((index != -1) && (index + 1 < length))
            {
                String proxyMode = params.get(index + 1);
                mOptions.setProxyMode(proxyMode);
            }

            /*------------------------------------------------------------
             * Proxy IP Address
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_PROXY_IP);
            if((index != -1) && (index + 1 < length))
            {
                String proxyIP = params.get(index + 1);
                mOptions.setProxyAddress(proxyIP);
            }

            /*------------------------------------------------------------
             * Proxy Port Number
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_PROXY_PORT);
            if((index != -1) && (index + 1 < length))
            {
                String proxyPort = params.get(index + 1);
                mOptions.setProxyPort(proxyPort);
            }

            /*------------------------------------------------------------
             * Proxy URL
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_PROXY_URL);
            if((index != -1) && (index + 1 < length))
            {
                String proxyUrl = params.get(index + 1);
                mOptions.setProxyUrl(proxyUrl);
            }

            /*------------------------------------------------------------
             * Proxy Username 
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_PROXY_USERNAME);
            if((index != -1) && (index + 1 < length))
            {
                String proxyUserName = params.get(index + 1);
                mOptions.setProxyUsername(proxyUserName);
            }

            /*------------------------------------------------------------
             * Proxy Password
             *------------------------------------------------------------*/
            index = params.indexOf(PARAM_PROXY_PASSWORD);
            if((index != -1) && (index + 1 < length))
            {
                String proxyPassword = params.get(index + 1);
                mOptions.setProxyPassword(proxyPassword);
            }
		}
		else
		{
			// Reached for both a null and an empty list; the returned Options then carries only
			// what its constructor set.
			mLogger.logInfo(TAG, "Empty commandline arguments");
		}
		return mOptions;
	}
	
	/**
	 * Prints a fixed usage text to standard output. It is built from string literals, not from the
	 * PARAM_ constants, so renaming a flag constant needs a matching edit here.
	 */
	public void showHelp()
	{
		StringBuilder usageCmdLine = new StringBuilder()
			.append("Usage: startct [ OPTIONS ]\n")
			.append("\n")
			.append("OPTIONS include\n")
			.append("\t[-h, --help]\t\t- Show this help\n")
			.append("\t[-v, --version]\t\t- Show client version\n")
			.append("\t[-m, --mode]\t\t- Mode to launch the client in either gui or console mode, value: auto | gui | console\n")
			.append("\t[--reset]\t\t- Reset the client\n")
			.append("\t[--addprofile]\t\t- Add profile\n")
			.append("\t[--editprofile]\t\t- Edit profile\n")
			.append("\t[--deleteprofile]\t- Delete profile\n")
			.append("\t[--listprofiles]\t- List all profiles\n")
			.append("\t[--connect]\t\t- Connect VPN\n")
			.append("\t[--setloglevel]\t\t- Set log level\n")
			.append("\t[--clearlogs]\t\t- Clear logs\n")
			.append("\t[--exportlogs]\t\t- Export logs\n")
			.append("\t[-n, --name]\t\t- Profile name\n")
			.append("\t[-s, --server]\t\t- VPN server name or IP address\n")
			.append("\t[-r, --realm]\t\t- Realm name (login group)\n")
			.append("\t[-u, --username]\t- Username for authentication\n")
			.append("\t[-p, --password]\t- Password for authentication\n")
			.append("\t[-d, --domain]\t\t- Domain for authentication\n")
			.append("\t[--username2]\t\t- Username for 2nd authentication\n")
			.append("\t[--password2]\t\t- Password for 2nd authentication\n")
			.append("\t[--domain2]\t\t- Domain for 2nd authentication\n")
			.append("\t[--token]\t\t- Submit token password\n")
			.append("\t[-t, --teamid]\t\t- Session identifier\n")
			.append("\t[-y, --ignore-cert]\t- Ignore SSL cert warnings\n")
			.append("\t[--loglevel]\t\t- Log level, value: 3 | 4 | 5 -> info | debug | packet_capture\n")
			.append("\t[--logfile]\t\t- Path to export logs\n")
			.append("\n")
			.append("Proxy Configuration\n")
			.append("\t[--proxy-mode]\t\t- Mode of connection: takes 4 values\n")
			.append("\t\t\t\t1. Manual Proxy Configuration\n")
			.append("\t\t\t\t2. Automatic proxy configuration URL\n")
			.append("\t\t\t\t3. Direct Connection to the Internet\n")
			.append("\t\t\t\t4. Automatically Detect Proxy Settings\n")
			.append("\t[--proxy-ip]\t\t- Proxy IP\n")
			.append("\t[--proxy-port]\t\t- Proxy Port\n")
			.append("\t[--proxy-url]\t\t- Proxy URL\n")
			.append("\t[--proxy-username]\t- Proxy Username\n")
			.append("\t[--proxy-password]\t- Proxy Password\n")
			.append("\n")
			.append("Examples:\n")
			.append("startct --mode console --server 10.5.104.180\n")
			.append("startct --mode console --name testprofile --server 10.5.104.180 --realm \"Split Tunnel\" --username test --password test --loglevel 4");
		
		System.out.println(usageCmdLine.toString());
	}
	
	public void showVersion()
	{
		// Prints the value from Util.getAppVersion on its own line.
		System.out.println(Util.getAppVersion());
	}
}
