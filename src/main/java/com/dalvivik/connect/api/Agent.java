/*
 * Jackson-bound holder for one agent's versions object: unknown JSON properties are skipped on
 * read, and a null or empty versions is left out on write.
 */
package com.dalvivik.connect.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * An agent the appliance offers for download, with its version per platform.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class Agent implements Serializable {
    private Versions versions;

    public Versions getVersions ()
    {
        return versions;
    }

    public void setVersions (Versions versions)
    {
        this.versions = versions;
    }

    @Override
    public String toString() {
        // With no versions set, string concatenation prints "Versions:[null]".
        return "Versions:[" + versions + "]";
    }
}
