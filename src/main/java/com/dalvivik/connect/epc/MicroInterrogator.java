/*
 * Answers a micro-interrogation by mapping each requested capability key to a value taken from
 * constants, the host OS or the console mode. The request map is kept as given at construction and
 * only its keys are read. Run builds a fresh answer map on each call.
 */
package com.dalvivik.connect.epc;

import com.dalvivik.connect.util.SysInfo;

import java.util.HashMap;

import org.apache.commons.lang3.SystemUtils;

public class MicroInterrogator {
	// Runs on EPC responsiveness to micro-interrogations
	private HashMap<String, Object> micro_interrogation_list = null;


	public MicroInterrogator(HashMap<String, Object> mi) {
		micro_interrogation_list = mi;
	}

	/**
	 * Keys outside the switch leave value null and are dropped, so the answer holds only known
	 * keys. Example: keys linux and foo on a Linux host give {linux=true}, and qrcodeCapable gives
	 * false when consoleMode is true.
	 */
	public HashMap<String, Object> Run(boolean consoleMode) {
		HashMap<String, Object> miResponse = new HashMap<String, Object>();

		for (String literal : this.micro_interrogation_list.keySet()) {
			Object value = null;
			switch (literal) {
				case "android":
					value = false;
					break;
				case "arm64":
					value = SysInfo.isArm64();
					break;
				case "captchaCapable":
					value = false;
					break;
				case "chromeos":
					value = false;
					break;
				case "dynamicExclusions":
					value = true;
					break;
				case "ios":
					value = false;
					break;
				case "linux":
					value = SystemUtils.IS_OS_LINUX;
					break;
				case "mac":
					value = SystemUtils.IS_OS_MAC;
					break;
				case "mobileConnect":
					value = false;
					break;
				case "modernTunnelClient":
					value = true;
					break;
				case "osxlion":
					value = false;
					break;
				case "pda":
					value = false;
					break;
				case "platform":
					value = SystemUtils.OS_NAME;
					break;
				case "qrcodeCapable":
					value = !consoleMode;
					break;
				case "userAgent":
					value = "DalviVik Connect Tunnel";
					break;
				case "userLocale":
					value = SystemUtils.USER_LANGUAGE;
					break;
				case "win":
					value = false;
					break;
				case "x64":
					value = SysInfo.isX64();
					break;
				default:
					break;
			}
			if (value != null)
				miResponse.put(literal, value);
		}
		
		return miResponse;
	}
	
}
