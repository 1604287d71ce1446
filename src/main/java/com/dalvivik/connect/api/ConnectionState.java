/*
 * Carries the state of a connection as JSON supplies it: feature flags, logon and update settings,
 * a privacy warning, the secure network detection block, and the realm, community, user and zone
 * names. Jackson fills it through the setters and builds a nested SecureNetworkDetection object
 * for its block. toString flattens every field into one labelled line for logging. Keys not listed
 * here are ignored, and null or empty strings are omitted on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class ConnectionState implements Serializable {
    /**
     * These are primitive flags, so a key missing from the JSON leaves them false, and absent
     * cannot be told apart from false.
     */
    private boolean ALPNSupported;
    private boolean alwaysOnEnabled;
    /**
     * Both are strings, so the value is stored exactly as the JSON text gives it, with no parsing
     * or checking.
     */
    private String autoCredentialLogon;
    private String autoUpdateConnectTunnel;
    private boolean showDataPrivacyWarning;
    private String dataPrivacyWarning;
    /**
     * Jackson builds this nested object from its own JSON block; it stays null when the key is
     * absent, and toString then prints null for it.
     */
    private SecureNetworkDetection secureNetworkDetection;
    private String realmName;
    private String userCommunityName;
    private String username;
    private String zoneName;
    private String zoneType;

    /**
     * Pins the key to ALPNSupported; the is-getter name alone would make Jackson derive a
     * lowercased key instead.
     */
    @JsonProperty("ALPNSupported")
    public boolean isALPNSupported ()
    {
        return ALPNSupported;
    }

    @JsonProperty("ALPNSupported")
    public void setALPNSupported (boolean ALPNSupported)
    {
        this.ALPNSupported = ALPNSupported;
    }

    public boolean isAlwaysOnEnabled ()
    {
        return alwaysOnEnabled;
    }

    public void setAlwaysOnEnabled (boolean alwaysOnEnabled)
    {
        this.alwaysOnEnabled = alwaysOnEnabled;
    }

    public String getAutoCredentialLogon ()
    {
        return autoCredentialLogon;
    }

    public void setAutoCredentialLogon (String autoCredentialLogon)
    {
        this.autoCredentialLogon = autoCredentialLogon;
    }

    public String getAutoUpdateConnectTunnel ()
    {
        return autoUpdateConnectTunnel;
    }

    public void setAutoUpdateConnectTunnel (String autoUpdateConnectTunnel)
    {
        this.autoUpdateConnectTunnel = autoUpdateConnectTunnel;
    }

    public boolean isShowDataPrivacyWarning ()
    {
        return showDataPrivacyWarning;
    }

    public void setShowDataPrivacyWarning (boolean showDataPrivacyWarning)
    {
        this.showDataPrivacyWarning = showDataPrivacyWarning;
    }

    /**
     * Holds the warning text, separate from the showDataPrivacyWarning flag; nothing here ties the
     * two together.
     */
    public String getDataPrivacyWarning()
    {
        return dataPrivacyWarning;
    }
    public void setDataPrivacyWarning(String dataPrivacyWarning)
    {
        this.dataPrivacyWarning = dataPrivacyWarning;
    }

    /**
     * Returns the nested object itself, so changes made through it show up in this state.
     */
    public SecureNetworkDetection getSecureNetworkDetection ()
    {
        return secureNetworkDetection;
    }

    public void setSecureNetworkDetection (SecureNetworkDetection secureNetworkDetection)
    {
        this.secureNetworkDetection = secureNetworkDetection;
    }

    public String getRealmName ()
    {
        return realmName;
    }

    public void setRealmName (String realmName)
    {
        this.realmName = realmName;
    }

    public String getUserCommunityName ()
    {
        return userCommunityName;
    }

    public void setUserCommunityName (String userCommunityName)
    {
        this.userCommunityName = userCommunityName;
    }

    public String getUsername ()
    {
        return username;
    }

    public void setUsername (String username)
    {
        this.username = username;
    }

    public String getZoneName ()
    {
        return zoneName;
    }

    public void setZoneName (String zoneName)
    {
        this.zoneName = zoneName;
    }

    public String getZoneType ()
    {
        return zoneType;
    }

    public void setZoneType (String zoneType)
    {
        this.zoneType = zoneType;
    }

    /**
     * Joins every field as name:[value] with a space between pairs. Nulls print as null, and the
     * nested detection object prints through its own toString, so an empty state ends with
     * zoneName:[null] zoneType:[null].
     */
    @Override
    public String toString() {
        return "ALPNSupported:"
                + "[" + ALPNSupported + "] "
                + "alwaysOnEnabled:"
                + "[" + alwaysOnEnabled + "] "
                + "autoCredentialLogon:"
                + "[" + autoCredentialLogon + "] "
                + "autoUpdateConnectTunnel:"
                + "[" + autoUpdateConnectTunnel + "] "
                + "showDataPrivacyWarning:"
                + "[" + showDataPrivacyWarning + "] "
                + "dataPrivacyWarning:"
                + "[" + dataPrivacyWarning + "] "
                + "secureNetworkDetection:"
                + "[" + secureNetworkDetection + "] "
                + "realmName:"
                + "[" + realmName + "] "
                + "userCommunityName:"
                + "[" + userCommunityName + "] "
                + "username:"
                + "[" + username + "] "
                + "zoneName:"
                + "[" + zoneName + "] "
                + "zoneType:"
                + "[" + zoneType + "]";
    }
}
