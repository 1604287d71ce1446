/*
 * Builds the system-interrogation answer: a response whose type depends on whether the check is
 * recurring, carrying a client-info record filled from fixed strings and the user's home
 * directory.
 */
package com.dalvivik.connect.epc;

import com.dalvivik.connect.api.Client_Info;
import com.dalvivik.connect.api.Interrogation;
import com.dalvivik.connect.api.InterrogationResponse;
import com.dalvivik.nixconnect.logging.Logger;

import org.apache.commons.lang3.SystemUtils;

public class SystemInterrogator {
	private static final String TAG = "SystemInterrogator";
	private final Logger mLogger = Logger.getInstance();
	
	// Runs on EPC responsiveness to system interrogations
	private Interrogation interrogation = null;

	public SystemInterrogator(Interrogation interrogation) {
		this.interrogation = interrogation;
	}

	/**
	 * isRecur picks the type, RECURRING_EPC when true and EPC otherwise. Both directory fields
	 * take SystemUtils.USER_HOME, and each call builds a new response.
	 */
	public InterrogationResponse Run(boolean isRecur) {
		InterrogationResponse siResponse = new InterrogationResponse();
		siResponse.setType(isRecur ? "RECURRING_EPC" : "EPC");
		Client_Info client_info = new Client_Info();
		client_info.setClientType("CT");
		client_info.setEquipmentID("TBD");
		client_info.setDeviceSerialNumber("TBD");
		client_info.setUserHomeDirectory(SystemUtils.USER_HOME);
		client_info.setSystemDirectory(SystemUtils.USER_HOME);
		client_info.setUser("restricted");

		siResponse.setClientInfo(client_info);

		return siResponse;
	}
	
	
}
