/*
 * Holds the API versions read from JSON: the versions the other side offers and the one it uses by
 * default. Unknown keys are skipped, and null or empty values are dropped when the object is
 * written back.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class APIVersion implements Serializable {
    private float[] availableVersions;
    /**
     * This is a primitive, so a missing defaultVersion key leaves 0.0.
     */
    private float defaultVersion;

    public float[] getAvailableVersions ()
    {
        return availableVersions;
    }

    public void setAvailableVersions (float[] availableVersions)
    {
        this.availableVersions = availableVersions;
    }

    public float getDefaultVersion ()
    {
        return defaultVersion;
    }

    public void setDefaultVersion (float defaultVersion)
    {
        this.defaultVersion = defaultVersion;
    }

    /**
     * Prints only defaultVersion, so a default of 2.5 logs as Version:[2.5] whatever the array
     * holds.
     */
    @Override
    public String toString() {
        return "Version:"
                + "[" + defaultVersion + "]";
    }
}
