/*
 * Holds the secure network detection settings: an enabled flag, lists of DNS servers and search
 * domains, and an array of secure hosts. Jackson fills it, and ConnectionState holds it as a
 * nested object. toString prints the flag and each array through Arrays.toString.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SecureNetworkDetection implements Serializable  {
    private boolean enabled;
    /**
     * The arrays stay null when their keys are missing, and an empty array is dropped on write.
     */
    private String[] dnsServers;
    private String[] dnsSearchDomains;
    private SecureHost[] secureHosts;

    public boolean isEnabled ()
    {
        return enabled;
    }

    public void setEnabled (boolean enabled)
    {
        this.enabled = enabled;
    }

    public String[] getDnsServers ()
    {
        return dnsServers;
    }

    public void setDnsServers (String[] dnsServers)
    {
        this.dnsServers = dnsServers;
    }

    public String[] getDnsSearchDomains ()
    {
        return dnsSearchDomains;
    }

    public void setDnsSearchDomains (String[] dnsSearchDomains)
    {
        this.dnsSearchDomains = dnsSearchDomains;
    }

    /**
     * Returns the stored array itself, so edits by the caller change this object.
     */
    public SecureHost[] getSecureHosts ()
    {
        return secureHosts;
    }

    public void setSecureHosts (SecureHost[] secureHosts)
    {
        this.secureHosts = secureHosts;
    }

    /**
     * Secure hosts print before the DNS data, and a null array prints as [null].
     */
    @Override
    public String toString() {
        return "Enabled:"                  + "["      + enabled                   + "] "      +
                "Secure Hosts:"              + "["      + Arrays.toString(secureHosts)  + "] "    +
                "DNS Servers:"               + "["      + Arrays.toString(dnsServers)   + "] "    +
                "DNS Search Domains:"        + "["      + Arrays.toString(dnsSearchDomains)   + "]";
    }
}
