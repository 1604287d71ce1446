/*
 * Describes a realm read from JSON: a name, an int method, and default and device VPN flags under
 * snake case keys. Unlike the other classes it writes with NON_DEFAULT, so any field still at its
 * default value is left out.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class Realm implements Serializable  {
    private boolean is_default;
    private int method;
    private String name;
    private boolean is_device_vpn;

    /**
     * Maps the key is_default; without it the getter would give the key default.
     */
    @JsonProperty("is_default")
    public boolean isDefault ()
    {
        return is_default;
    }

    @JsonProperty("is_default")
    public void setDefault (boolean is_default)
    {
        this.is_default = is_default;
    }

    public int getMethod ()
    {
        return method;
    }

    public void setMethod (int method)
    {
        this.method = method;
    }

    public String getName ()
    {
        return name;
    }

    public void setName (String name)
    {
        this.name = name;
    }

    @JsonProperty("is_device_vpn")
    public boolean isDeviceVpn ()
    {
        return is_device_vpn;
    }

    @JsonProperty("is_device_vpn")
    public void setDeviceVpn (boolean is_device_vpn)
    {
        this.is_device_vpn = is_device_vpn;
    }

    @Override
    public String toString() {
        return "Name:"            + "["      + name        + "] "    +
               "Method:"          + "["      + method    + "] "    +
               "Default:"         + "["        + is_default        + "] "    +
               "Device VPN:"         + "["        + is_device_vpn        + "]";
    }
}
