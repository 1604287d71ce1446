/*
 * Holds TOTP settings exchanged as JSON through Jackson: whether backup codes are in use, the list
 * of those codes, and a deregister flag. Unknown incoming properties are ignored, and a null or
 * empty code list is left out when writing.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Class for representing TOTP object.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Totp
{
	private boolean use_backup_codes;
	private List<String> backup_codes;
	private boolean deregister;

	@JsonProperty("use_backup_codes")
	public boolean isUseBackupCodes()
	{
		return use_backup_codes;
	}

	@JsonProperty("use_backup_codes")
	public void setUseBackupCodes(boolean use_backup_codes)
	{
		this.use_backup_codes = use_backup_codes;
	}

	@JsonProperty("backup_codes")
	public List<String> getBackupCodes()
	{
		return backup_codes;
	}

	@JsonProperty("backup_codes")
	public void setBackupCodes(List<String> backup_codes)
	{
		this.backup_codes = backup_codes;
	}

	/**
	 * @return the deregister
	 */
	public boolean isDeregister()
	{
		return deregister;
	}

	/**
	 * @param deregister
	 *            the deregister to set
	 */
	public void setDeregister(boolean deregister)
	{
		this.deregister = deregister;
	}

	@Override
	public String toString()
	{
		// Prints only the number of backup codes, never the codes themselves; a null list counts
		// as 0.
		return "Use Backup Codes:[" + use_backup_codes + "] " + 
				"Backup Codes:[" + (backup_codes != null ? backup_codes.size() : 0)+ "] " + 
				"Deregister:[" + deregister + "]";
	}
}
