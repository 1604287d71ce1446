package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * Class for representing Versions object.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Versions implements Serializable
{
	/**
	 * Each field holds a string per platform, and any may stay null when the input lacks it;
	 * NON_EMPTY then omits it on write.
	 */
	private String darwin;
	private String linux;
	private String linux64;
	private String windows;

	/**
	 * @return the darwin
	 */
	public String getDarwin()
	{
		return darwin;
	}

	/**
	 * @param darwin
	 *            the darwin to set
	 */
	public void setDarwin(String darwin)
	{
		this.darwin = darwin;
	}

	/**
	 * @return the linux
	 */
	public String getLinux()
	{
		return linux;
	}

	/**
	 * @param linux
	 *            the linux to set
	 */
	public void setLinux(String linux)
	{
		this.linux = linux;
	}

	/**
	 * @return the linux64
	 */
	public String getLinux64()
	{
		return linux64;
	}

	/**
	 * @param linux64
	 *            the linux64 to set
	 */
	public void setLinux64(String linux64)
	{
		this.linux64 = linux64;
	}

	/**
	 * @return the windows
	 */
	public String getWindows()
	{
		return windows;
	}

	/**
	 * @param windows
	 *            the windows to set
	 */
	public void setWindows(String windows)
	{
		this.windows = windows;
	}

	/**
	 * Field names map to display labels here: darwin prints as macOS, linux as Linux32.
	 */
	@Override
	public String toString()
	{
		return "Windows:[" + windows + "] macOS:[" + darwin + "] Linux32:[" + linux + "] Linux64:[" + linux64 + "]";
	}
}
