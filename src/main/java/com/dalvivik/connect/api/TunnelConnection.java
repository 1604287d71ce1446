package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Class for representing Tunnel Connection Object.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class TunnelConnection implements Serializable
{
	/**
	 * Unknown JSON properties are ignored on read, and on write NON_EMPTY drops null or empty
	 * strings and false flags.
	 */
	private String title;
	private String appliance;
	private String realmName;
	private boolean displayNotifications;
	/**
	 * Both flags default to false when absent from the input, and a false value is not written
	 * back out.
	 */
	private boolean promptForReconnect;

	/**
	 * @return the title
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	/**
	 * @return the appliance
	 */
	public String getAppliance()
	{
		return appliance;
	}

	/**
	 * @param appliance
	 *            the appliance to set
	 */
	public void setAppliance(String appliance)
	{
		this.appliance = appliance;
	}

	/**
	 * @return the realmName
	 */
	public String getRealmName()
	{
		return realmName;
	}

	/**
	 * @param realmName
	 *            the realmName to set
	 */
	public void setRealmName(String realmName)
	{
		this.realmName = realmName;
	}

	/**
	 * @return the displayNotifications
	 */
	public boolean isDisplayNotifications()
	{
		return displayNotifications;
	}

	/**
	 * @param displayNotifications
	 *            the displayNotifications to set
	 */
	public void setDisplayNotifications(boolean displayNotifications)
	{
		this.displayNotifications = displayNotifications;
	}

	/**
	 * @return the promptForReconnect
	 */
	public boolean isPromptForReconnect()
	{
		return promptForReconnect;
	}

	/**
	 * @param promptForReconnect
	 *            the promptForReconnect to set
	 */
	public void setPromptForReconnect(boolean promptForReconnect)
	{
		this.promptForReconnect = promptForReconnect;
	}

	/**
	 * Only title, appliance and realm are printed, under the labels Server and Login Group; the
	 * two flags are left out of the text.
	 */
	@Override
	public String toString()
	{
		return "Title:[" + title + "] Server:[" + appliance + "] Login Group:[" + realmName + "]";
	}
};
