package com.dalvivik.connect.net.util;

/**
 * Names of the IPC message types, indexed by the type byte of the header.
 */
public class MessageConstants {

	/**
	 * Each position equals the type byte, so entries must never be reordered. Types above 17, or
	 * negative ones, have no entry.
	 */
	public static final String[] MessageNames = {
		"UNKNOWN",          // 0
		"INIT",             // 1
		"ERROR",            // 2
		"CONNECT",          // 3
		"CERT_ALERT",       // 4
		"AUTH",             // 5
		"ALERT",            // 6
		"CLIENT_CERT",      // 7
		"SIGN_DATA",        // 8
		"DO_SI",            // 9
		"START_TUNNEL",     // 10
		"RESTART_TUNNEL",   // 11
		"TUNNEL_STATUS",    // 12
		"SYSTEM_EVENT",     // 13
		"SETTINGS",         // 14
		"TUNNEL_OFF",       // 15
		"DISCONNECT",       // 16
		"KEYCHAIN_OPERATION" // 17
	};
}
