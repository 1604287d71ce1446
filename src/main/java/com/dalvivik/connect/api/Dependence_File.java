/*
 * Holds the settings of a dependence file read from JSON: two flags, a threshold version string
 * and an opswat_agent value, plus a labelled toString for logs. Unknown keys are skipped, and null
 * or empty strings are left off on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Dependence_File implements Serializable  {
    /**
     * These primitive flags default to false when their keys are missing.
     */
    private boolean semUpdateAlways;
    private boolean semNotifyUser;
    /**
     * This is a plain string; no version parsing or comparison happens here.
     */
    private String semThresholdVersion;
    private String opswat_agent;

    public boolean isSemUpdateAlways ()
    {
        return semUpdateAlways;
    }

    public void setSemUpdateAlways (boolean semUpdateAlways)
    {
        this.semUpdateAlways = semUpdateAlways;
    }

    public boolean isSemNotifyUser ()
    {
        return semNotifyUser;
    }

    public void setSemNotifyUser (boolean semNotifyUser)
    {
        this.semNotifyUser = semNotifyUser;
    }

    public String getSemThresholdVersion ()
    {
        return semThresholdVersion;
    }

    public void setSemThresholdVersion (String semThresholdVersion)
    {
        this.semThresholdVersion = semThresholdVersion;
    }

    /**
     * Keeps the key opswat_agent, which Jackson would otherwise derive from the method name as
     * opswatAgent.
     */
    @JsonProperty("opswat_agent")
    public String getOpswatAgent ()
    {
        return opswat_agent;
    }

    @JsonProperty("opswat_agent")
    public void setOpswatAgent (String opswat_agent)
    {
        this.opswat_agent = opswat_agent;
    }

    /**
     * Shows each value in brackets; a missing string shows as [null].
     */
    @Override
    public String toString() {
        return "semUpdateAlways:"
                + "[" + semUpdateAlways + "] "
                + "semNotifyUser:"
                + "[" + semNotifyUser + "] "
                + "semThresholdVersion:"
                + "[" + semThresholdVersion + "] "
                + "opswat_agent:"
                + "[" + opswat_agent + "]";
    }
}
