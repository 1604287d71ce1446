/*
 * Describes one saved VPN connection: name, host, login group, two credential sets, certificate
 * and CA settings, last IP data and a notification flag. Appliance and config types are enums
 * carrying int codes, and their lookups turn a stored int back into a constant. Saved-credential
 * behaviour is packed into one int bitmask of CredentialType values, changed through
 * setRememberCreds and the two credential setters and read through the is...Creds tests. Equality
 * uses display name plus config type, ordering uses display name alone, and clone copies every
 * field.
 */
package com.dalvivik.nixconnect.dao;

import com.dalvivik.nixconnect.util.Util;

import java.io.Serializable;

public class VPNConfiguration implements Comparable<VPNConfiguration>,
		Serializable, Cloneable {
	private static final long serialVersionUID = 1L;

	/**
	 * Values are bit flags OR'd together in mAutoCredType: ALWAYS 1, OPTIONAL 2, BIOMETRIC 4 and
	 * DISABLE 128, while NEVER 0 is the empty mask.
	 */
	public enum CredentialType {
		NEVER(0), ALWAYS(1), OPTIONAL(2), BIOMETRIC(4), DISABLE(128);

		private final int value;

		private CredentialType(int val) {
			this.value = val;
		}

		public int value() {
			return this.value;
		}
	}

	public enum AppType {
		UNKNOWN(-1), SMA1000(0), SMA100(1), UTM(2);

		private final int value;

		private AppType(int val) {
			this.value = val;
		}

		public int value() {
			return this.value;
		}

		/**
		 * Searches the constants in order; an int with no matching code returns null, which
		 * setType(int) then stores.
		 */
		public static AppType valueOf(int value) {
			for (AppType type : values())
				if (type.value == value)
					return type;
			return null;
		}
	}

	public enum ConfigType {
		INTERNAL(-1), USER(0), ADMIN(1);

		private final int value;

		private ConfigType(int val) {
			this.value = val;
		}

		public int value() {
			return this.value;
		}

		/**
		 * An unmatched code such as 5 returns null, so setConfigType(5) leaves a null config type,
		 * and equals will then match only other null config types.
		 */
		public static ConfigType valueOf(int value) {
			for (ConfigType type : values())
				if (type.value == value)
					return type;
			return null;
		}
	}

	private int mID = -1;

	private AppType mAppType = AppType.UNKNOWN;

	private ConfigType mConfigType = ConfigType.USER;

	private String mDisplayName = null;

	private String mHostAddress = null;

	private String mLoginGroup = null;

	private String mUsername = null;

	private String mPassword = null;

	private String mDomain = null;

	private String mUsername2 = null;

	private String mPassword2 = null;

	private String mDomain2 = null;

	private int mAutoCredType = CredentialType.NEVER.value();

	private String mCaList = null;

	private String mCertAlias = null;

	private byte mVPNLastIpType = 0;

	private String mVPNLastIp = null;

	private String mVPNGuid = null;

	private String mVPNAmid = null;

	private boolean mDisplayNotification = true;

	public VPNConfiguration() {

	}

	public VPNConfiguration(String displayName) {
		this.mDisplayName = displayName;
	}

	public int getID() {
		return mID;
	}

	public void setID(int mID) {
		this.mID = mID;
	}

	public AppType getType() {
		return mAppType;
	}

	public void setType(int appType) {
		this.mAppType = AppType.valueOf(appType);
	}

	public void setType(AppType appType) {
		this.mAppType = appType;
	}

	public ConfigType getConfigType() {
		return mConfigType;
	}

	public void setConfigType(int configType) {
		this.mConfigType = ConfigType.valueOf(configType);
	}

	public void setConfigType(ConfigType configType) {
		this.mConfigType = configType;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String mDisplayName) {
		this.mDisplayName = mDisplayName;
	}

	public String getHostAddress() {
		return mHostAddress;
	}

	public void setHostAddress(String mHostAddress) {
		this.mHostAddress = mHostAddress;
	}

	public String getLoginGroup() {
		return mLoginGroup;
	}

	public void setLoginGroup(String mLoginGroup) {
		this.mLoginGroup = mLoginGroup;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String mUserName) {
		this.mUsername = mUserName;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	public String getDomain() {
		return mDomain;
	}

	public void setDomain(String mDomain) {
		this.mDomain = mDomain;
	}

	public String getUsername2() {
		return mUsername2;
	}

	public void setUsername2(String mUserName2) {
		this.mUsername2 = mUserName2;
	}

	public String getPassword2() {
		return mPassword2;
	}

	public void setPassword2(String mPassword2) {
		this.mPassword2 = mPassword2;
	}

	public String getDomain2() {
		return mDomain2;
	}

	public void setDomain2(String mDomain2) {
		this.mDomain2 = mDomain2;
	}

	public int getAutoCredType() {
		return mAutoCredType;
	}

	public void setAutoCredType(int autoCredType) {
		this.mAutoCredType = autoCredType;
	}

	/**
	 * True whenever bit 1 is set, alone or with others, so masks 1, 3 and 5 all count.
	 */
	public boolean isRememberCreds() {
		return ((mAutoCredType & CredentialType.ALWAYS.value()) == CredentialType.ALWAYS
				.value());
	}

	/**
	 * NEVER, ALWAYS and DISABLE overwrite the whole mask. OPTIONAL on a mask without bit 2 sets it
	 * to 2, then adds ALWAYS and, with biometric support, BIOMETRIC, giving 7 with support and 3
	 * without. If bit 2 is already set, OPTIONAL only syncs the BIOMETRIC bit with device support.
	 * BIOMETRIC sets 4, which becomes 5 with support and 0 without.
	 */
	public void setRememberCreds(CredentialType type) {
		switch (type) {
		case NEVER:
		case ALWAYS:
		case DISABLE:
			mAutoCredType = type.value();
			break;
		case OPTIONAL:
			if (!isOptionalCreds()) {
				mAutoCredType = type.value();
				setOptionalCreds(true);
			} else {
				setBiometricCreds(Util.isBiometricSupported());
			}
			break;
		case BIOMETRIC:
			mAutoCredType = type.value();
			setBiometricCreds(Util.isBiometricSupported());
			break;
		default:
			break;
		}
	}

	public boolean isOptionalCreds() {
		return ((mAutoCredType & CredentialType.OPTIONAL.value()) == CredentialType.OPTIONAL
				.value());

	}

	/**
	 * Does nothing unless bit 2 is set. Enabling adds ALWAYS and sets or clears BIOMETRIC by
	 * device support, so 2 becomes 3 or 7; disabling keeps only bit 2, so 7 becomes 2.
	 */
	public void setOptionalCreds(boolean enabled) {
		if (isOptionalCreds()) {
			if (enabled) {
				mAutoCredType |= CredentialType.ALWAYS.value();
				if (Util.isBiometricSupported()) {
					mAutoCredType |= CredentialType.BIOMETRIC.value();
				} else {
					mAutoCredType &= ~CredentialType.BIOMETRIC.value();
				}
			} else {
				mAutoCredType &= CredentialType.OPTIONAL.value();
			}
		}
	}

	public boolean isBiometricCreds() {
		return ((mAutoCredType & CredentialType.BIOMETRIC.value()) == CredentialType.BIOMETRIC
				.value());
	}

	/**
	 * With bit 2 set, only the BIOMETRIC bit follows the flag. With bit 4 but not bit 2, the mask
	 * is cleared to 0 when the device lacks support, and otherwise the flag sets or clears ALWAYS,
	 * so 4 becomes 5. A mask with neither bit is left alone.
	 */
	private void setBiometricCreds(boolean enabled) {
		if (isOptionalCreds()) {
			if (enabled) {
				mAutoCredType |= CredentialType.BIOMETRIC.value();
			} else {
				mAutoCredType &= ~CredentialType.BIOMETRIC.value();
			}
		} else if (isBiometricCreds()) {
			if (!Util.isBiometricSupported()) {
				mAutoCredType &= CredentialType.NEVER.value();
			} else if (enabled) {
				mAutoCredType |= CredentialType.ALWAYS.value();
			} else {
				mAutoCredType &= ~CredentialType.ALWAYS.value();
			}
		}
	}

	public boolean isDisableCreds() {
		return ((mAutoCredType & CredentialType.DISABLE.value()) == CredentialType.DISABLE
				.value());
	}

	public String getCaList() {
		return mCaList;
	}

	public void setCaList(String mCaList) {
		this.mCaList = mCaList;
	}

	public String getCertificateAlias() {
		return mCertAlias;
	}

	public void setCertificateAlias(String certAlias) {
		this.mCertAlias = certAlias;
	}

	public byte getVPNLastIpType() {
		return mVPNLastIpType;
	}

	public void setVPNLastIpType(byte vpnLastIpType) {
		this.mVPNLastIpType = vpnLastIpType;
	}

	public String getVPNLastIp() {
		return mVPNLastIp;
	}

	public void setVPNLastIp(String vpnLastIp) {
		this.mVPNLastIp = vpnLastIp;
	}

	public String getVPNGuid() {
		return mVPNGuid;
	}

	public void setVPNGuid(String vpnGuid) {
		this.mVPNGuid = vpnGuid;
	}

	public String getVPNAmid() {
		return mVPNAmid;
	}

	public void setVPNAmid(String vpnAmid) {
		this.mVPNAmid = vpnAmid;
	}

	public boolean isDisplayNotification() {
		return mDisplayNotification;
	}

	public void setDisplayNotification(boolean mDisplayNotification) {
		this.mDisplayNotification = mDisplayNotification;
	}

	public String toString() {
		return mDisplayName;
	}

	/**
	 * Needs both display names non-null and equal (case-sensitive) and the same config type. A
	 * null display name gives false, even when an object is compared with itself.
	 */
	@Override
	public boolean equals(Object compareObj) {
		if (null == mDisplayName)
			return false;

		if (compareObj != null) {

			if (compareObj instanceof VPNConfiguration) {
				String compDisName = ((VPNConfiguration) compareObj)
						.getDisplayName();
				ConfigType compConfigType = ((VPNConfiguration) compareObj)
						.getConfigType();

				if (null == compDisName)
					return false;
				else if (compDisName.equals(mDisplayName)
						&& (compConfigType == mConfigType)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Both display names must be non-null. The comparison ignores case, so "Office" and "office"
	 * compare as 0 even though equals treats them as different.
	 */
	@Override
	public int compareTo(VPNConfiguration compareConfig) {

		String actDisName = this.mDisplayName;
		String compDisName = compareConfig.getDisplayName();

		return (actDisName.compareToIgnoreCase(compDisName));
	}

	/**
	 * Object.clone copies each field, so the string and enum references are shared. If
	 * CloneNotSupportedException is thrown, it prints the stack trace and returns null.
	 */
	public VPNConfiguration clone() {
		try {
			return ((VPNConfiguration) super.clone());
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
