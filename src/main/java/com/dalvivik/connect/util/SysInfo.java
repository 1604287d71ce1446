/*
 * Reads OS and VM system properties once at class load and exposes them and flags derived from
 * them through static getters. Field initializers run in order before the static block, which then
 * adjusts the flags. Dalvik reports an os.name containing linux, so on it the block moves the flag
 * from linux to android. It also sets the CPU architecture flags from os.arch.
 */
package com.dalvivik.connect.util;

/**
 * Provides static access to frequently used system-information
 */
public class SysInfo {
	// TODO: This class should use builder-pattern.
	
	// OS/VM Info 
	private static String os = System.getProperty("os.name").toLowerCase();
	/**
	 * Not lowercased, so the architecture checks below compare exact strings.
	 */
	private static String osArch = System.getProperty("os.arch");
	private static String javaVersion = System.getProperty("java.version").toLowerCase();
	private static String javaVendor = System.getProperty("java.vendor").toLowerCase();
	private static String userName = System.getProperty("user.name");
	private static String userHome = System.getProperty("user.home");

	// Shorthand --
	private static boolean mac = os.indexOf("mac") != -1;
	/**
	 * Substring tests on the lowercased name: "mac os x" sets mac and "windows 10" sets windows.
	 */
	private static boolean linux = os.indexOf("linux") != -1;
	private static boolean windows = os.indexOf("windows") != -1;

	private static boolean android = false;
	public static boolean isAndroid() { return android; }

	private static boolean appleVM = javaVendor.indexOf("apple") >= 0;
	private static boolean sunVM = javaVendor.indexOf("sun") >= 0;
	/**
	 * A vendor such as "The Android Project" contains android and marks a Dalvik VM.
	 */
	private static boolean dalvikVM = javaVendor.indexOf("android") >= 0;

	/**
	 * Left false when os.arch is absent or not one of the listed names.
	 */
	private static boolean x64 = false;
	private static boolean arm64 = false;

	public static boolean isMac() { return mac; }
	public static boolean isLinux() { return linux; }
	public static boolean isWindows() { return windows; }

	public static boolean isAppleVM() { return appleVM; }
	public static boolean isSunVM() { return sunVM; }
	public static boolean isDalvikVM() { return dalvikVM; }

    public static boolean isX64() { return x64; }

    public static boolean isArm64() { return arm64; }

	public static String getOSName() { return os; }
	public static String getOSArch() { return osArch; }
	public static String getJavaVersion() { return javaVersion; }
	public static String getJavaVendor() { return javaVendor; }
	public static String getUserName() { return userName; }
	public static String getUserHome() { return userHome; }

	static {
		// Example: os.name "Linux" with an Android vendor gives android true and linux false.
		if ((linux) && (dalvikVM)) {
			android = true;
			linux = false;//For android vm, system property 'os.name' contains 'linux'
		}

		if(osArch != null) {
			// Only these exact names count, so "x86" or "i386" leave both flags false.
			x64 = osArch.equals("x86_64") || osArch.equals("amd64");
			arm64 = osArch.equals("arm64") || osArch.equals("aarch64");
		}
	}
}
