/*
 * Describes the client machine and its user as a flat set of strings, filled from JSON or by
 * setters and sent back as JSON. Jackson reads and writes each value through its getter and setter
 * pair. The four pairs tagged with JsonProperty keep their snake case or upper case keys exactly,
 * where the method name alone would give a different key. Unknown keys are ignored on read, and
 * null or empty strings are left out on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Client_Info implements Serializable {
    private String client_type;
    private String equipmentID;
    private String DEVICE_MACAddress;
    private String DEVICE_SerialNumber;
    private String DEVICE_UDID;
    private String userHomeDirectory;
    private String systemDirectory;
    private String user;

    /**
     * The name must be on both the getter and the setter; otherwise Jackson derives the key
     * clientType from the method names and stops matching client_type.
     */
    @JsonProperty("client_type")
    public String getClientType ()
    {
        return client_type;
    }

    @JsonProperty("client_type")
    public void setClientType (String client_type)
    {
        this.client_type = client_type;
    }

    public String getEquipmentID ()
    {
        return equipmentID;
    }

    public void setEquipmentID (String equipmentID)
    {
        this.equipmentID = equipmentID;
    }

    /**
     * The key must stay DEVICE_MACAddress exactly; the same holds for the serial number and UDID
     * pairs below.
     */
    @JsonProperty("DEVICE_MACAddress")
    public String getDeviceMACAddress ()
    {
        return DEVICE_MACAddress;
    }

    @JsonProperty("DEVICE_MACAddress")
    public void setDeviceMACAddress (String DEVICE_MACAddress)
    {
        this.DEVICE_MACAddress = DEVICE_MACAddress;
    }

    @JsonProperty("DEVICE_SerialNumber")
    public String getDeviceSerialNumber ()
    {
        return DEVICE_SerialNumber;
    }

    @JsonProperty("DEVICE_SerialNumber")
    public void setDeviceSerialNumber (String DEVICE_SerialNumber)
    {
        this.DEVICE_SerialNumber = DEVICE_SerialNumber;
    }

    @JsonProperty("DEVICE_UDID")
    public String getDeviceUDID ()
    {
        return DEVICE_UDID;
    }

    @JsonProperty("DEVICE_UDID")
    public void setDeviceUDID (String DEVICE_UDID)
    {
        this.DEVICE_UDID = DEVICE_UDID;
    }

    public String getUserHomeDirectory ()
    {
        return userHomeDirectory;
    }

    public void setUserHomeDirectory (String userHomeDirectory)
    {
        this.userHomeDirectory = userHomeDirectory;
    }

    public String getSystemDirectory ()
    {
        return systemDirectory;
    }

    public void setSystemDirectory (String systemDirectory)
    {
        this.systemDirectory = systemDirectory;
    }

    public String getUser ()
    {
        return user;
    }

    public void setUser (String user)
    {
        this.user = user;
    }
}
