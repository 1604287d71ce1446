/*
 * Jackson-bound record naming a host, the certificate fingerprint expected from it, and the
 * algorithm that fingerprint was computed with. The three strings are stored unchecked; unknown
 * properties are skipped on read, and null or empty ones are dropped on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A host whose certificate, matched by fingerprint, tells that the device is on a secure network.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SecureHost implements Serializable {
    private String host;
    private String fingerprint;
    /**
     * Names the digest behind fingerprint, so a comparison has to hash the host's certificate with
     * this same algorithm.
     */
    private String algorithm;

    public String getHost ()
    {
        return host;
    }

    public void setHost (String host)
    {
        this.host = host;
    }

    public String getFingerprint ()
    {
        return fingerprint;
    }

    public void setFingerprint (String fingerprint)
    {
        this.fingerprint = fingerprint;
    }

    public String getAlgorithm ()
    {
        return algorithm;
    }

    public void setAlgorithm (String algorithm)
    {
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        return "Host:[" + host + "] Fingerprint:[" + fingerprint + "] Algorithm:[" + algorithm + "]";
    }
}
