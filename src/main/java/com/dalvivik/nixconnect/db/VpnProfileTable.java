/*
 * Builds a VPNConfiguration from one indexed profiles.profile element of the profile XML
 * configuration. Its constants name the child keys that SimpleProvider also writes back. The read
 * side covers password and password2 keys, which SimpleProvider's writer does not emit.
 */
package com.dalvivik.nixconnect.db;

import com.dalvivik.nixconnect.dao.VPNConfiguration;
import com.dalvivik.nixconnect.dao.VPNConfiguration.AppType;
import com.dalvivik.nixconnect.dao.VPNConfiguration.ConfigType;
import com.dalvivik.nixconnect.dao.VPNConfiguration.CredentialType;

import java.util.NoSuchElementException;

import org.apache.commons.configuration2.XMLConfiguration;

public class VpnProfileTable {

    // This class defines the schema used to store vpn profile entries

    // This class cannot be instantiated
    private VpnProfileTable() {}

    public static final String TABLE_NAME = "profiles.xml";

    public static final String _ID = "id";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_CONFIGTYPE = "configtype";
    public static final String COLUMN_PROFILENAME = "name";
    public static final String COLUMN_HOSTADDRESS = "hostaddress";
    public static final String COLUMN_LOGINGROUP = "logingroup";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_PASSWORD = "password";
    public static final String COLUMN_DOMAIN = "domain";
    public static final String COLUMN_LASTIPTYPE = "lastiptype";
    public static final String COLUMN_LASTIP = "lastip";
    public static final String COLUMN_GUID = "guid";
    public static final String COLUMN_AMID = "amid";
    public static final String COLUMN_USERNAME2 = "username2";
    public static final String COLUMN_PASSWORD2 = "password2";
    public static final String COLUMN_DOMAIN2 = "domain2";
    public static final String COLUMN_AUTOCREDTYPE = "autocredtype";
    public static final String COLUMN_NOTIFICATION = "notification";

    /**
     * Reads profile n. id uses getInt with no default, so a missing id throws
     * NoSuchElementException, which SimpleProvider logs before skipping the element; name and host
     * address come back null when absent. Every other key has a default: type SMA1000, config type
     * USER, last IP type 0, auto-credential type NEVER, notification true, and null for the
     * remaining strings. Type, config type and auto-credential type are passed to the setters as
     * their stored int values.
     */
    public static VPNConfiguration getVPNConfiguration(XMLConfiguration config, byte n) throws NoSuchElementException {
        VPNConfiguration vpnCnfg = new VPNConfiguration();
        vpnCnfg.setID(config.getInt("profiles.profile("+n+")."+_ID));
        vpnCnfg.setType(config.getInt("profiles.profile("+n+")."+COLUMN_TYPE, AppType.SMA1000.value()));
        vpnCnfg.setConfigType(config.getInt("profiles.profile("+n+")."+COLUMN_CONFIGTYPE, ConfigType.USER.value()));
        vpnCnfg.setDisplayName (config.getString("profiles.profile("+n+")."+COLUMN_PROFILENAME));
        vpnCnfg.setHostAddress(config.getString("profiles.profile("+n+")."+COLUMN_HOSTADDRESS));
        vpnCnfg.setLoginGroup(config.getString("profiles.profile("+n+")."+COLUMN_LOGINGROUP, null));
        vpnCnfg.setUsername(config.getString("profiles.profile("+n+")."+COLUMN_USERNAME, null));
        vpnCnfg.setPassword(config.getString("profiles.profile("+n+")."+COLUMN_PASSWORD, null));
        vpnCnfg.setDomain(config.getString("profiles.profile("+n+")."+COLUMN_DOMAIN, null));
        vpnCnfg.setVPNLastIpType(config.getByte("profiles.profile("+n+")."+COLUMN_LASTIPTYPE, (byte) 0));
        vpnCnfg.setVPNLastIp(config.getString("profiles.profile("+n+")."+COLUMN_LASTIP, null));
        vpnCnfg.setVPNGuid(config.getString("profiles.profile("+n+")."+COLUMN_GUID, null));
        vpnCnfg.setVPNAmid(config.getString("profiles.profile("+n+")."+COLUMN_AMID, null));
        vpnCnfg.setUsername2(config.getString("profiles.profile("+n+")."+COLUMN_USERNAME2, null));
        vpnCnfg.setPassword2(config.getString("profiles.profile("+n+")."+COLUMN_PASSWORD2, null));
        vpnCnfg.setDomain2(config.getString("profiles.profile("+n+")."+COLUMN_DOMAIN2, null));
        vpnCnfg.setAutoCredType(config.getInt("profiles.profile("+n+")."+COLUMN_AUTOCREDTYPE, CredentialType.NEVER.value()));
        vpnCnfg.setDisplayNotification(config.getBoolean("profiles.profile("+n+")."+COLUMN_NOTIFICATION, true));

        return vpnCnfg;
    }
}
