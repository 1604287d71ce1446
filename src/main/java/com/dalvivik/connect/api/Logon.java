/*
 * Describes a logon step from JSON: a location, a logon id, a subauthenticate flag and a list of
 * certificate authority strings under the certificate_authorities key. Unknown keys are ignored,
 * and null or empty values are left out on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Logon implements Serializable  {
    private String location;
    private String logonid;
    private boolean subauthenticate;
    /**
     * Null, not empty, when the key is absent.
     */
    private List<String> certificate_authorities;

    public String getLocation ()
    {
        return location;
    }

    public void setLocation (String location)
    {
        this.location = location;
    }

    public String getLogonid ()
    {
        return logonid;
    }

    public void setLogonid (String logonid)
    {
        this.logonid = logonid;
    }

    public boolean isSubauthenticate() { return subauthenticate; }
    public void setSubauthenticate(boolean subauthenticate) { this.subauthenticate = subauthenticate; }

    /**
     * Returns the stored list itself, so changes by the caller alter this object.
     */
    @JsonProperty("certificate_authorities")
    public List<String> getCertificateAuthorities ()
    {
        return certificate_authorities;
    }

    @JsonProperty("certificate_authorities")
    public void setCertificateAuthorities (List<String> certificate_authorities)
    {
        this.certificate_authorities = certificate_authorities;
    }

    /**
     * Prints only subauthenticate and the authority list; location and logonid do not appear, e.g.
     * Subauthenticate:[true] Certificate Authorities:[a, b].
     */
    @Override
    public String toString() {
        return "Subauthenticate:"    + "["    + subauthenticate        + "] "    +
                "Certificate Authorities:"              + "["      + certificate_authorities   + "]";
    }
}
