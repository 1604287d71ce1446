package com.dalvivik.connect.util;

/**
 * Holds all OS specific/non/portable constants e.g. errno values etc.
 */
public class OSConstants {

	// Errno values --
	public static final byte ECONNRESET = (byte)(SysInfo.isMac() ? 54 : 104); // Connection reset by peer
	/**
	 * Values are the macOS and Linux errno numbers; any non-Mac system gets the Linux value.
	 */
	public static final byte ETIMEDOUT = (byte)(SysInfo.isMac() ? 60 : 110); // Connection timed out
	public static final byte ECONNREFUSED = (byte)(SysInfo.isMac() ? 61 : 111); // Connection refused
	public static final byte EHOSTUNREACH = (byte)(SysInfo.isMac() ? 65 : 113); // No route to host

} // End OSConstants
