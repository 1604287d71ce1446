/*
 * Holds the result of an interrogation as sent in JSON: the device registration state, zone name,
 * type, command and message, timing values, a session id, flags and remediation links. Jackson
 * binds each field through its getter and setter. It maps is_ct_allow by an explicit name and the
 * registration state by enum constant name. toString writes all fields as one labelled line,
 * starting with registerDeviceState.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class InterrogationResult implements Serializable  {
    private String dataPrivacyWarning;
    /**
     * These are ints with no unit stated here. A missing key leaves 0, and a JSON number too large
     * for an int makes Jackson fail the read.
     */
    private int epcUpdateInterval;
    private int inactivityTimeout;
    /**
     * Bound to is_ct_allow through the annotated pair below; a missing key reads as false.
     */
    private boolean is_ct_allow;
    /**
     * Read from a JSON string that must match one of the RegisterDeviceState constant names, such
     * as PDA_MUST_REGISTER; it is null when the key is absent.
     */
    private RegisterDeviceState registerDeviceState;
    /**
     * Null when absent. NON_EMPTY also drops an empty array on write, so a round trip turns []
     * into a missing key and then into null.
     */
    private RemediationResourceLink[] remediationResourceLinks;
    private int sessionContextId;
    private boolean tunnelClientsDisabled;
    private boolean zoneChanged;
    private String zoneCommand;
    private String zoneMessage;
    private String zoneName;
    private String zoneType;

    public String getDataPrivacyWarning ()
    {
        return dataPrivacyWarning;
    }

    public void setDataPrivacyWarning (String dataPrivacyWarning)
    {
        this.dataPrivacyWarning = dataPrivacyWarning;
    }

    public int getEpcUpdateInterval() { return this.epcUpdateInterval; }
    public void setEpcUpdateInterval(int epcUpdateInterval) { this.epcUpdateInterval = epcUpdateInterval; }

    public int getInactivityTimeout() { return this.inactivityTimeout; }
    public void setInactivityTimeout(int inactivityTimeout) { this.inactivityTimeout = inactivityTimeout; }

    /**
     * Without this name, the is-getter isCTAllow would give Jackson a different key.
     */
    @JsonProperty("is_ct_allow")
    public boolean isCTAllow ()
    {
        return is_ct_allow;
    }

    @JsonProperty("is_ct_allow")
    public void setCTAllow (boolean is_ct_allow)
    {
        this.is_ct_allow = is_ct_allow;
    }

    public RegisterDeviceState getRegisterDeviceState() { return this.registerDeviceState; }
    public void setRegisterDeviceState(RegisterDeviceState state) {
        this.registerDeviceState = state;
    }

    /**
     * Returns the stored array, not a copy, so writing into it changes this result.
     */
    public RemediationResourceLink[] getRemediationResourceLinks ()
    {
        return remediationResourceLinks;
    }

    public void setRemediationResourceLinks (RemediationResourceLink[] remediationResourceLinks)
    {
        this.remediationResourceLinks = remediationResourceLinks;
    }

    public int getSessionContextId ()
    {
        return sessionContextId;
    }

    public void setSessionContextId (int sessionContextId)
    {
        this.sessionContextId = sessionContextId;
    }

    public boolean isTunnelClientsDisabled ()
    {
        return tunnelClientsDisabled;
    }

    public void setTunnelClientsDisabled (boolean tunnelClientsDisabled)
    {
        this.tunnelClientsDisabled = tunnelClientsDisabled;
    }

    public boolean isZoneChanged ()
    {
        return zoneChanged;
    }

    public void setZoneChanged (boolean zoneChanged)
    {
        this.zoneChanged = zoneChanged;
    }

    public String getZoneCommand() { return this.zoneCommand; }

    public void setZoneCommand(String zoneCommand)
    {
        this.zoneCommand = zoneCommand;
    }

    public String getZoneMessage() { return this.zoneMessage; }

    public void setZoneMessage(String zoneMessage) { this.zoneMessage = zoneMessage; }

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
     * Arrays.toString shows the links element by element, and a null array prints as [null]. The
     * order of the fields here differs from their declarations.
     */
    @Override
    public String toString() {
        return "registerDeviceState:"
                + "[" + registerDeviceState + "] "
                + "dataPrivacyWarning:"
                + "[" + dataPrivacyWarning + "] "
                + "epcUpdateInterval:"
                + "[" + epcUpdateInterval + "] "
                + "inactivityTimeout:"
                + "[" + inactivityTimeout + "] "
                + "is_ct_allow:"
                + "[" + is_ct_allow + "] "
                + "tunnelClientsDisabled:"
                + "[" + tunnelClientsDisabled + "] "
                + "remediationResourceLinks:"
                + "[" + Arrays.toString(remediationResourceLinks) + "] "
                + "zoneChanged:"
                + "[" + zoneChanged + "] "
                + "zoneCommand:"
                + "[" + zoneCommand + "] "
                + "zoneMessage:"
                + "[" + zoneMessage + "] "
                + "zoneName:"
                + "[" + zoneName + "] "
                + "zoneType:"
                + "[" + zoneType + "]";
    }
}
